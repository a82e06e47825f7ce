/*
 * Lets the user edit the notes of a GlassPad passed in the "glass" extra; each note is an English
 * sentence plus a translation. Each note gets an inflated row inserted above the add-more layout.
 * TextWatchers on the row write edits straight into the GlassNote, and each edit calls
 * supportInvalidateOptionsMenu so onPrepareOptionsMenu can re-check whether Next may be used. Next
 * cleans the sentences and runs the pad's obscene check. It then either saves the pad and returns
 * it with RESULT_OK, or opens SetPadLocationActivity and passes on that screen's OK result.
 * forEnglish, read from UserPref and re-read after the language chooser returns, decides whether
 * translations are required and editable, and isLoading blocks a second Next while a request is
 * running.
 */
package com.wellanex.onthego.glass.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddGlassNotesActivity extends BaseActivity {

    /**
     * The pad being edited. Its notes list is read by the menu checks and by Next, and it is
     * changed in place by adding, removing and the text watchers.
     */
    private GlassPad pad;

    private Location location;

    /**
     * True when the user's base language is "English". In that case a missing translation does not
     * block Next and the translation fields are disabled.
     */
    private boolean forEnglish;

    /**
     * Comes from the "translation" extra and defaults to true. When it is false, the text watchers
     * tint an empty field pink.
     */
    private boolean translationEnabled;

    @Bind(R.id.aagn_top)
    RelativeLayout topCt;

    @Bind(R.id.aagn_notes_scrollview)
    ScrollView notesSv;

    @Bind(R.id.aagn_notes_container_layout)
    LinearLayout notesCtLt;

    @Bind(R.id.cnam_add_more_layout)
    LinearLayout addMoreLt;

    @Bind(R.id.cnam_add_imageview)
    ImageView addMoreIv;

    @Bind(R.id.cnam_english_container)
    LinearLayout forEnglishCt;

    @Bind(R.id.aagn_add_progress_container)
    LinearLayout progressCt;

    @Bind(R.id.aagn_progress_imageview)
    ImageView progressIv;

    /**
     * Every header and note row inflated by addGlassNoteView, kept so refreshExpressionView can
     * remove them before rebuilding.
     */
    ArrayList<View> notesViews = new ArrayList<>();

    /**
     * True while the obscene check or the save is running. It makes Next taps return early and
     * keeps the Next item disabled in onPrepareOptionsMenu.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_glass_notes);

        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Binding must happen before the pad is handled below, because addGlassNote and
        // refreshExpressionView use the bound containers.
        ButterKnife.bind(this);

        forEnglish = new UserPref(this).getBaseLanguage().equals("English");

        // The caller must pass the pad as the "glass" extra; nothing here handles its absence.
        pad = getIntent().getParcelableExtra("glass");
        translationEnabled = getIntent().getBooleanExtra("translation", true);
        // An empty pad gets one blank note so there is a row to type into; otherwise the pad's
        // existing notes are rebuilt as rows.
        if (pad.getNotes().size() == 0) {
            addGlassNote();

            forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
        } else {
            refreshExpressionView();
        }

        // After the branch above the pad has at least one note, so get(0) has an element to read.
        // The blank-field alert only appears for a pad that already has content, e.g. one note
        // with a sentence but no translation when the base language is not English.
        if (pad.getNotes().size() > 1 ||
                !pad.getNotes().get(0).getNote().equals("") ||
                !pad.getNotes().get(0).getTranslation().equals("")) {
            boolean allFilled = true;
            for (GlassNote note : pad.getNotes()) {
                if (note.getNote().equals("") || (note.getTranslation().equals("") && !forEnglish)) {
                    allFilled = false;
                    break;
                }
            }
            if (!allFilled) {
                Utils.createAlert(this, "No field can be blank. When all fields are filled, the ’Next’ button appears.");
            }
        }

        addMoreIv.setColorFilter(Color.parseColor("#FFFFCF01"));

        if (getIntent().hasExtra("location")) {
            location = getIntent().getParcelableExtra("location");
        }

        // This is the default result, so leaving by Up or Back reports cancellation. Only the save
        // path or a forwarded location result replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_glass_note, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.magn_next) {
            // A Next tap while a request is still running does nothing.
            if(isLoading) return super.onOptionsItemSelected(item);

            boolean allEnglish = true;
            // Matches any character outside 7-bit ASCII. Only the first match in each sentence is
            // examined.
            Pattern p = Pattern.compile("[^\\p{ASCII}]");
            for (GlassNote note : pad.getNotes()) {
                Matcher m = p.matcher(note.getNote());
                if (m.find()) {
                    // If that first character is one of these full-width punctuation marks, every
                    // occurrence of it is stripped and the note passes; e.g. "Hi！" becomes "Hi".
                    // Any other non-ASCII character stops the loop and shows the alert.
                    List<String> excepts = Arrays.asList("＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？");
                    if (excepts.contains(m.group())) {
                        note.setNote(note.getNote().replaceAll(m.group(), ""));
                        // Both fields are trimmed in either branch, so leading and trailing spaces
                        // never reach the check or the save.
                        note.setNote(note.getNote().trim());
                        note.setTranslation(note.getTranslation().trim());
                        continue;
                    }
                    allEnglish = false;
                    break;
                } else {
                    note.setNote(note.getNote().trim());
                    note.setTranslation(note.getTranslation().trim());
                }
            }
            if (!allEnglish) {
                Utils.createAlert(this, "Please enter only English in the English text field.");
                return super.onOptionsItemSelected(item);
            }

            // Hides the soft keyboard before the progress overlay is shown.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            // The item is re-enabled as soon as the first callback arrives, while isLoading stays
            // true until the whole flow ends.
            item.setEnabled(false);

            progressCt.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.glass_progress).into(progressIv);

            isLoading = true;

            // In this callback, success=true means objectionable content was found and
            // network=true means the request failed. Only success=false with no network error
            // continues to saving or to the location screen.
            pad.obsceneCheck(this, new GlassPad.OnPadProcessListener() {
                @Override
                public void onDone(boolean success, boolean network) {
                    item.setEnabled(true);
                    // Both stopping outcomes end loading here; the clean outcome ends loading in
                    // whichever branch follows.
                    if (network || success) { isLoading = false; progressCt.setVisibility(View.GONE); }
                    if (network) {
                        showNetworkError();
                    } else {
                        hideNetworkError();
                        if (success) {
                            Utils.createAlert(AddGlassNotesActivity.this, "Objectional content is included in your notes. Please erase it and try again.");
                        } else {
                            // A pad whose isPublic() returns 2 is saved directly and returned to
                            // the caller. Any other pad goes to SetPadLocationActivity first, with
                            // request code 0.
                            if (pad.isPublic() == 2) {
                                pad.save(AddGlassNotesActivity.this, new GlassPad.OnPadProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean network) {
                                        isLoading = false;
                                        progressCt.setVisibility(View.GONE);
                                        if (network) {
                                            showNetworkError();
                                        } else {
                                            hideNetworkError();
                                            if (success) {
                                                Intent i = new Intent();
                                                i.putExtra("glass", pad);
                                                setResult(RESULT_OK, i);

                                                finish();
                                            } else {
                                                Utils.createAlert(AddGlassNotesActivity.this, "Your notes could not be saved. Please try again.");
                                            }
                                        }
                                    }
                                });
                            } else {
                                isLoading = false;
                                progressCt.setVisibility(View.GONE);

                                // The location extra is passed on only if this screen received
                                // one.
                                Intent i = new Intent(AddGlassNotesActivity.this, SetPadLocationActivity.class);
                                i.putExtra("glass", pad);
                                if (location != null) {
                                    i.putExtra("location", location);
                                }
                                startActivityForResult(i, 0);
                            }
                        }
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Next stays enabled only when every note has a sentence and, unless the base language is
        // English, a translation. For example, two notes where the second has no translation
        // disable it for a non-English user.
        boolean nextVisible = true;
        for (GlassNote note : pad.getNotes()) {
            // Reads the base language from UserPref on each pass instead of using the forEnglish
            // field.
            if (note.getNote().equals("") || (note.getTranslation().equals("") && !new UserPref(this).getBaseLanguage().equals("English"))) {
                nextVisible = false;
                break;
            }
        }

        // Loading also disables the item, so the menu refreshes caused by the text watchers during
        // a request cannot offer Next.
        if (!nextVisible || isLoading) {
            menu.getItem(0).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is SetPadLocationActivity: its OK data is passed through unchanged and this
        // screen closes. Request 1 is the language chooser: the base language may have changed, so
        // forEnglish is re-read and all rows are rebuilt.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            forEnglish = new UserPref(this).getBaseLanguage().equals("English");
            refreshExpressionView();
        }
    }

    /**
     * Adds the blank note to the pad's list and then its row, so notes and rows are appended in
     * the same order.
     */
    private void addGlassNote() {
        GlassNote note = new GlassNote();
        pad.getNotes().add(note);

        addGlassNoteView(note);
    }

    private void addGlassNoteView(final GlassNote note) {
        // New rows go directly above the add-more layout, so they appear in the order they were
        // added.
        int index = notesCtLt.indexOfChild(addMoreLt);

        LayoutInflater inflater = LayoutInflater.from(this);
        // When the container holds two or fewer children, no header is inserted and that row has
        // no remove button. Otherwise the row is preceded by a header whose remove icon deletes
        // this note, and index is increased so the row lands after its header.
        if (notesCtLt.getChildCount() > 2) {
            View header = inflater.inflate(R.layout.container_glass_header, notesCtLt, false);

            notesCtLt.addView(header, index);
            index++;

            notesViews.add(header);

            header.findViewById(R.id.cgh_remove_imageview).setOnClickListener(new OnRemoveNoteClickListener(this, note));
        }
        View v = inflater.inflate(R.layout.container_editable_glass_note, notesCtLt, false);

        notesCtLt.addView(v, index);
        notesViews.add(v);

        // The watchers are attached before the fields are filled, so the setText calls below run
        // them and copy the values, filtered for the sentence, back into the note.
        EditText sentenceEt = (EditText) v.findViewById(R.id.cegn_sentence_edittext);
        sentenceEt.addTextChangedListener(new OnSentenceEditTextChangeWatcher(this, sentenceEt, note));

        EditText translationEt = (EditText) v.findViewById(R.id.cegn_translation_edittext);
        translationEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, translationEt, note));

        DotProgressView progressView = (DotProgressView) v.findViewById(R.id.cegn_progress);

        final ImageView translateIv = (ImageView) v.findViewById(R.id.cegn_translate_imageview);

        translateIv.setOnClickListener(new OnTranslationClickListener(this, note, progressView, translationEt));

        sentenceEt.setText(note.getNote());
        translationEt.setText(note.getTranslation());

        // For English users the translation is not typed: the field is disabled and dimmed, and
        // the translate button is hidden.
        if (forEnglish) {
            translationEt.setHint("AI Translation will be added here.");
            translationEt.setEnabled(false);
            translationEt.setAlpha(0.3f);

            translateIv.setVisibility(View.GONE);
        } else {
            translationEt.setHint("Translation in your langauge");
            translationEt.setEnabled(true);
            translationEt.setAlpha(1.0f);

            translateIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every row from the pad's notes, e.g. after a language change switches how
     * translation fields behave.
     */
    private void refreshExpressionView() {
        for (View v : notesViews) {
            notesCtLt.removeView(v);
        }

        for (GlassNote note : pad.getNotes()) {
            addGlassNoteView(note);
        }

        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.cnam_add_container)
    void onAddMoreClick() {
        // Moves focus off any edit field before the new row is added.
        topCt.requestFocus();

        addGlassNote();
    }

    @OnClick(R.id.cnam_change_language_imageview)
    void onChangeLanguage() {
        topCt.requestFocus();

        Intent i = new Intent(this, ChooseBaseLanguageActivity.class);
        // Request code 1 sends the chooser's result to the language branch of onActivityResult.
        i.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
        startActivityForResult(i, 1);
    }

    class OnSentenceEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddGlassNotesActivity activity;
        private GlassNote note;

        private DotProgressView progressView;
        private EditText translationEt;

        public OnSentenceEditTextFocusChangeListener(AddGlassNotesActivity activity, GlassNote note, DotProgressView progressView, final EditText translationEt) {
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && !activity.forEnglish && activity.translationEnabled && note.getTranslation().equals("") && !note.getNote().equals("") && note.isEditted()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!note.isQuestionTranslationStarted()) {
                            progressView.setVisibility(View.VISIBLE);
                            progressView.animateProgress();

                            translationEt.setText("");

                            note.setQuestionTranslationStarted(true);
                            note.translate(activity, new GlassNote.OnGlassNoteTranslated() {
                                @Override
                                public void onDone(final boolean success, boolean network) {
                                    note.setQuestionTranslationStarted(false);
                                    progressView.setVisibility(View.GONE);
                                    if (network) {
                                        activity.showNetworkError();
                                    } else {
                                        activity.hideNetworkError();
                                        if (success) {
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    translationEt.append(note.getTranslation());

                                                    supportInvalidateOptionsMenu();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 150);
            }
        }
    }

    class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddGlassNotesActivity activity;
        private GlassNote note;

        private DotProgressView progressView;
        private EditText translationEt;

        public OnTranslationEditTextFocusChangeListener(AddGlassNotesActivity activity, GlassNote note, DotProgressView progressView, final EditText translationEt) {
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !activity.forEnglish) {
                if (note.isEditted() || (note.getTranslation().equals("") && !note.getNote().equals(""))) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.animateProgress();

                    translationEt.setText("");

                    note.setQuestionTranslationStarted(true);
                    note.translate(AddGlassNotesActivity.this, new GlassNote.OnGlassNoteTranslated() {
                        @Override
                        public void onDone(final boolean success, boolean network) {
                            note.setQuestionTranslationStarted(false);
                            progressView.setVisibility(View.GONE);
                            if (network) {
                                activity.showNetworkError();
                            } else {
                                activity.hideNetworkError();
                                if (success) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            translationEt.append(note.getTranslation());

                                            activity.supportInvalidateOptionsMenu();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the translate button of one row: it requests a translation of the row's sentence and
     * writes it into the translation field.
     */
    class OnTranslationClickListener implements View.OnClickListener {
        private AddGlassNotesActivity activity;
        private GlassNote note;

        private DotProgressView progressView;
        private EditText translationEt;

        public OnTranslationClickListener(AddGlassNotesActivity activity, GlassNote note, DotProgressView progressView, final EditText translationEt) {
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }

        @Override
        public void onClick(View view) {
            // Ignores taps while a translation for this note is already running.
            if (note.isQuestionTranslationStarted()) return;

            progressView.setVisibility(View.VISIBLE);
            progressView.animateProgress();

            // Clearing the field runs OnTranslationEditTextChangeWatcher, which empties the note's
            // translation and refreshes the menu, so Next is disabled until the result arrives.
            translationEt.setText("");

            // The started flag is set before the request so a second tap returns early. onDone
            // clears it whatever the outcome.
            note.setQuestionTranslationStarted(true);
            note.setEditted(true);
            note.translate(AddGlassNotesActivity.this, new GlassNote.OnGlassNoteTranslated() {
                @Override
                public void onDone(final boolean success, boolean network) {
                    note.setQuestionTranslationStarted(false);
                    progressView.setVisibility(View.GONE);
                    if (network) {
                        activity.showNetworkError();
                    } else {
                        activity.hideNetworkError();
                        if (success) {
                            // The translation is appended to the now empty field in a posted
                            // message. The append runs the text watcher again, which stores the
                            // text back in the note.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    translationEt.append(note.getTranslation());

                                    activity.supportInvalidateOptionsMenu();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps the sentence field to ASCII with single spaces and copies the result into the note.
     * When filtering changes the text, it rewrites the field, and that rewrite re-enters
     * afterTextChanged.
     */
    class OnSentenceEditTextChangeWatcher implements TextWatcher {

        private AddGlassNotesActivity activity;
        private EditText sentenceEt;
        private GlassNote note;

        /**
         * trigger is true from the moment filtering changed the text until the re-entrant call
         * caused by setText. cursorPosition is the caret saved just before that setText.
         */
        boolean trigger = false;
        int cursorPosition = 0;

        public OnSentenceEditTextChangeWatcher(AddGlassNotesActivity activity, EditText sentenceEt, GlassNote note) {
            this.activity = activity;
            this.sentenceEt = sentenceEt;
            this.note = note;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is the re-entrant pass after setText. It only restores the caret and clears the
            // flag; the caret restore is posted so it runs after the field finishes its own
            // update. The note was already updated in the first pass.
            if(trigger) {
                sentenceEt.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved caret is from the unfiltered text. For example, "a  b" with
                        // the caret at 4 becomes "a b" of length 3, so 4 is not less than 3 and
                        // the caret goes to the end, 3. On empty text no selection is set.
                        if (cursorPosition < sentenceEt.getText().length()) {
                            try {
                                sentenceEt.setSelection(cursorPosition);
                            } catch (Exception e) {
                                // A failing setSelection is logged to Crashlytics with the index
                                // and the text instead of propagating.
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, sentenceEt.getText().toString(), e.toString()));
                            }
                        } else if (sentenceEt.getText().length() > 0) {
                            try {
                                sentenceEt.setSelection(sentenceEt.getText().length());
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", sentenceEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });

                trigger = false;
                return;
            }

            // Removes character-styling spans, such as those carried by pasted text; spans of
            // other types are left in place.
            Object[] spans = s.getSpans(0, s.length(), Object.class);
            for (Object o : spans) {
                if (o instanceof CharacterStyle) {
                    s.removeSpan(o);
                }
            }

            StringBuilder sb = new StringBuilder();
            // Drops every char above 127 and sets trigger when any is dropped; e.g. "café" becomes
            // "caf".
            for (int i = 0; i < s.toString().length(); i++) {
                char c = s.charAt(i);
                if (c < 128) {
                    sb.append(c);
                } else {
                    trigger = true;
                }
            }

            String refined = sb.toString();
            // Collapses runs of spaces. The loop repeats because one replaceAll pass turns three
            // spaces into two: "a   b" becomes "a  b", then "a b".
            while (refined.contains("  ")) {
                trigger = true;

                refined = refined.replaceAll("  ", " ");
            }

            note.setNote(refined);

            // When translation is disabled, an empty sentence gets a pink background and a filled
            // one a white background.
            if (!translationEnabled) {
                if (refined.equals("")) {
                    sentenceEt.setBackgroundColor(Color.parseColor("#FFFFB8B4"));
                } else {
                    sentenceEt.setBackgroundColor(Color.WHITE);
                }
            }

            activity.supportInvalidateOptionsMenu();

            // The field is rewritten only when filtering changed something. Without this check,
            // the setText here would call this method again endlessly.
            if (trigger) {
                cursorPosition = sentenceEt.getSelectionStart();
                sentenceEt.setText(refined);
            }
        }
    }

    /**
     * Copies the translation field's text into the note on each change, without filtering or
     * trimming; trimming happens on Next.
     */
    class OnTranslationEditTextChangeWatcher implements TextWatcher {

        private AddGlassNotesActivity activity;
        private EditText translationEt;
        private GlassNote note;

        public OnTranslationEditTextChangeWatcher(AddGlassNotesActivity activity, EditText translationEt, GlassNote note) {
            this.activity = activity;
            this.translationEt = translationEt;
            this.note = note;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String refined = s.toString();

            note.setTranslation(refined);

            // Same tint rule as the sentence field: pink when empty, light grey when filled,
            // applied only when translation is disabled.
            if (!translationEnabled) {
                if (refined.equals("")) {
                    translationEt.setBackgroundColor(Color.parseColor("#FFFFB8B4"));
                } else {
                    translationEt.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
                }
            }

            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Handles the remove icon in a note's header: it removes the note and its views from the
     * container and from the pad.
     */
    class OnRemoveNoteClickListener implements View.OnClickListener {

        private AddGlassNotesActivity activity;
        private GlassNote note;

        public OnRemoveNoteClickListener(AddGlassNotesActivity activity, GlassNote note) {
            this.activity = activity;
            this.note = note;
        }

        @Override
        public void onClick(View view) {
            // The start index is twice the note's position in the list, e.g. the third note
            // (position 2) starts at child 4. removeViewAt shifts later children down, so calling
            // it twice at the same index removes two adjacent children. indexOf must run before
            // the note is removed from the list.
            int index = activity.pad.getNotes().indexOf(note) * 2;
            activity.notesCtLt.removeViewAt(index);
            activity.notesCtLt.removeViewAt(index);

            activity.pad.getNotes().remove(note);
            activity.supportInvalidateOptionsMenu();
        }
    }
}
