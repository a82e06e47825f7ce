/*
 * Lets the user edit the notes of a glass pad passed in as the "glass" extra, then save them.
 * onCreate builds one editable row per note inside notesCtLt. Text watchers on each row copy what
 * is typed into the GlassNote objects and ask for the options menu to be rebuilt. The done item
 * appears only while updatable() holds; tapping it cleans the sentences, runs the pad's obscene
 * check and then its update, and returns the updated pad with RESULT_OK. The language chooser can
 * switch the rows between English-base mode and translated mode.
 */
package com.wellanex.onthego.glass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main Responsibility: to view/edit glass notes
 */

public class EditGlassActivity extends BaseActivity {
    /**
     * Every header and note view added by addGlassNoteView, kept so refreshExpressionView can take
     * them out of notesCtLt before rebuilding.
     */
    ArrayList<View> notesViews = new ArrayList<>();
    @Bind(R.id.aeg_top) RelativeLayout topCt;
    @Bind(R.id.aeg_notes_scrollview) ScrollView notesSv;
    @Bind(R.id.aeg_notes_container_layout) LinearLayout notesCtLt;
    @Bind(R.id.cnam_add_more_layout) LinearLayout addMoreLt;
    @Bind(R.id.cnam_add_imageview) ImageView addMoreIv;
    @Bind(R.id.cnam_english_container) LinearLayout forEnglishCt;
    @Bind(R.id.aeg_add_progress_container) LinearLayout progressCt;
    @Bind(R.id.aeg_progress_imageview) ImageView progressIv;
    /**
     * The pad being edited; notes are added and removed in place, and this same object is returned
     * as the result.
     */
    private GlassPad pad;
    /**
     * True when the user's base language is "English"; translation fields are then cleared,
     * disabled and faded, and the translate button is hidden.
     */
    private boolean forEnglish;
    private boolean translationEnabled = true;
    /**
     * Set while the obscene check and update are in flight; a done tap during that time does
     * nothing.
     */
    private boolean isLoading = false;
    /**
     * Holder for one note row that binds its fields with ButterKnife and copies each edit into its
     * note. setNote must be called before the user types, since both watchers write into note.
     */
    public class NotesHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.cegn_sentence_edittext) EditText sentenceEt;
        @Bind(R.id.cegn_translation_edittext) EditText translationEt;
        @Bind(R.id.cegn_progress) DotProgressView progressView;
        private GlassNote note;
        public NotesHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Each change to the sentence is stored on the note and the menu is rebuilt, so the
            // done item can appear or vanish as fields fill.
            sentenceEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String msg = s.toString();
                    note.setNote(msg);
                    supportInvalidateOptionsMenu();
                }
            });
            translationEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String msg = s.toString();
                    note.setTranslation(msg);
                    supportInvalidateOptionsMenu();
                }
            });
            // An English base language disables and fades the translation field, matching the
            // English mode of addGlassNoteView.
            if(new UserPref(EditGlassActivity.this).getBaseLanguage().equals("English")){
                translationEt.setEnabled(false);
                translationEt.setAlpha(0.3f);
            }
        }
        /**
         * note is assigned first because the setText calls below fire the watchers, which write
         * straight back into it.
         */
        public void setNote(GlassNote note){
            this.note = note;
            sentenceEt.setText(note.getNote());
            translationEt.setText(note.getTranslation());
        }
        @OnFocusChange(R.id.cegn_sentence_edittext)
        void onQuestionEnglishTyped(boolean hasFocus){
            // Only losing focus starts a translation; gaining focus does nothing here.
            if(!hasFocus){
                progressView.setVisibility(View.VISIBLE);
                progressView.animateProgress();
                // The old translation is cleared because the result is appended to the field, not
                // set.
                translationEt.setText("");
                // onDone reports whether a translation is available and whether the network
                // failed; on success the note's translation is read and appended.
                note.translate(EditGlassActivity.this, new GlassNote.OnGlassNoteTranslated() {
                    @Override
                    public void onDone(boolean available, boolean networkError) {
                        progressView.setVisibility(View.GONE);
                        if(networkError){
                            showNetworkError();
                        }
                        else{
                            hideNetworkError();
                            if(available){
                                // The append runs later, through a Handler created in this
                                // callback, after onDone has returned.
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
        @OnFocusChange(R.id.cegn_translation_edittext)
        void onTranslationFocusChange(boolean hasFocus){
            // Translates only when the translation field gains focus while empty and the sentence
            // has text. For example, sentence "Hello" with translation "" sends a request, while
            // translation "Hola" sends none.
            if(hasFocus && translationEt.getText().toString().equals("") && !sentenceEt.getText().toString().equals("")){
                progressView.setVisibility(View.VISIBLE);
                progressView.animateProgress();
                note.translate(EditGlassActivity.this, new GlassNote.OnGlassNoteTranslated() {
                    @Override
                    public void onDone(boolean available, boolean networkError) {
                        progressView.setVisibility(View.GONE);
                        if(networkError){
                            showNetworkError();
                        }
                        else{
                            hideNetworkError();
                            if(available){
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
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_glass);
        setTitle("My Glass Notes");
        ButterKnife.bind(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        pad = getIntent().getParcelableExtra("glass");
        // A pad with no notes gets one blank note, so at least one row is shown on open.
        if(pad.getNotes().size() == 0){
            pad.getNotes().add(new GlassNote());
        }
        forEnglish = new UserPref(this).getBaseLanguage().equals("English");
        addMoreIv.setColorFilter(Color.parseColor("#FFFFCF01"));
        refreshExpressionView();
        // Canceled is the default result; only a successful update or a forwarded result replaces
        // it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The done item is inflated only when updatable() holds. The watchers call
        // supportInvalidateOptionsMenu, so this check runs again after each edit.
        if (updatable()) {
            inflater.inflate(R.menu.menu_class_edit, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.mce_done) {
            // Taps that arrive while a save is running are passed on without starting another
            // save.
            if(isLoading)
                return super.onOptionsItemSelected(item);
            // Matches any character outside ASCII. Only the first such character in each sentence
            // is examined. If it is one of the listed full-width marks, every occurrence of that
            // mark is removed and both texts are trimmed; any other character rejects the save.
            // Example: "Hi！" becomes "Hi", while "Hé" fails.
            Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
            boolean flag = true;
            for(GlassNote note : pad.getNotes()){
                Matcher matcher = pattern.matcher(note.getNote());
                if(matcher.find()){
                    if(!Arrays.asList(new String[]{"＂","”","！","＇","，","．","／","：","；","？"}).contains(matcher.group())){
                        flag = false;
                        break;
                    }
                    else{
                        // matcher.group() is used as a regex here; the listed marks carry no regex
                        // meaning, so they match literally.
                        note.setNote(note.getNote().replaceAll(matcher.group(), "").trim());
                        note.setTranslation(note.getTranslation().trim());
                    }
                }
                else{
                    note.setNote(note.getNote().trim());
                    note.setTranslation(note.getTranslation().trim());
                }
            }
            // The checks run in order: non-English text first, then empty fields, and only then
            // the network steps.
            if(!flag){
                Utils.createAlert(this, "Please enter only English in the English text field.");
            }
            else if(!updatable()){
                Utils.createAlert(this, "Please fill in every sentence before saving.");
            }
            else{
                // Shows the progress overlay with an animated image loaded by Glide.
                progressCt.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.glass_progress).into(progressIv);
                isLoading = true;
                // Obscene check
                pad.obsceneCheck(this, new GlassPad.OnPadProcessListener() {
                    @Override
                    public void onDone(boolean obscene, boolean networkError) {
                        // Each branch that ends the save resets isLoading and hides the overlay,
                        // so the done item works again.
                        if(networkError){
                            isLoading = false;
                            progressCt.setVisibility(View.GONE);
                            showNetworkError();
                        }
                        else{
                            hideNetworkError();
                            if(obscene){
                                isLoading = false;
                                progressCt.setVisibility(View.GONE);
                                Utils.createAlert(EditGlassActivity.this, "Objectional content is included in your notes. Please erase it and try again.");
                            }
                            else{
                                // Apply update
                                pad.applyUpdate(EditGlassActivity.this, new GlassPad.OnPadProcessListener() {
                                    @Override
                                    public void onDone(boolean done, boolean networkError) {
                                        // Loading state is cleared before the outcome is examined,
                                        // so it resets on success, failure and network error
                                        // alike.
                                        isLoading = false;
                                        progressCt.setVisibility(View.GONE);
                                        if(networkError)
                                            showNetworkError();
                                        else{
                                            hideNetworkError();
                                            if(done){
                                                Intent data = new Intent();
                                                // The updated pad goes back under the same "glass"
                                                // key it arrived with.
                                                data.putExtra("glass", pad);
                                                setResult(RESULT_OK, data);
                                                finish();
                                            }
                                            else{
                                                Utils.createAlert(EditGlassActivity.this, "Your notes could not be saved. Please try again.");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires a non-empty pad title and a non-empty sentence in every note. A translation is also
     * required unless the base language is "English". Example: title "Trip" with one note ("Hi",
     * "") gives false for a non-English base and true for English. The loop stops at the first
     * failing note.
     */
    private boolean updatable() {
        boolean isUpdatable = true;
        if (pad.getTitle().equals(""))
            isUpdatable = false;
        for(GlassNote note : pad.getNotes()){
            if(note.getNote().equals("") || (note.getTranslation().equals("") && !new UserPref(this).getBaseLanguage().equals("English")) ){
                isUpdatable = false;
                break;
            }
        }
        return isUpdatable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request 0 are passed straight through as this screen's result, and the
        // screen closes. Request 1 is the language chooser started by onChangeLanguage.
        if(requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
        else if(requestCode == 1 && resultCode == RESULT_OK){
            // The base language may have changed, so forEnglish is reread and every row is rebuilt
            // in the new mode.
            forEnglish = new UserPref(this).getBaseLanguage().equals("English");
            refreshExpressionView();
        }
    }

    /**
     * The note is added to the pad before its row is built, so the rows and the note list stay in
     * the same order.
     */
    private void addGlassNote(){
        GlassNote note = new GlassNote();
        pad.getNotes().add(note);
        addGlassNoteView(note);
    }
    /**
     * Inserts the row just above the add-more layout. When the container holds more than one
     * child, a header with a remove button goes in first and the note view follows it. A row added
     * while the container holds only one child gets no header. OnRemoveNoteClickListener relies on
     * this header-then-note pairing.
     */
    private void addGlassNoteView(GlassNote note){
        int index = notesCtLt.indexOfChild(addMoreLt);
        LayoutInflater inflater = LayoutInflater.from(this);
        if(notesCtLt.getChildCount() > 1){
            View headerView = inflater.inflate(R.layout.container_glass_header, notesCtLt, false);
            notesCtLt.addView(headerView, index);
            // The note view goes after its header, so the insertion point moves on by one.
            index++;
            notesViews.add(headerView);
            View removeIv = headerView.findViewById(R.id.cgh_remove_imageview);
            removeIv.setOnClickListener(new OnRemoveNoteClickListener(this, note));
        }
        View noteView = inflater.inflate(R.layout.container_editable_glass_note, notesCtLt, false);
        notesCtLt.addView(noteView, index);
        notesViews.add(noteView);
        EditText sentenceEt = (EditText) noteView.findViewById(R.id.cegn_sentence_edittext);
        sentenceEt.addTextChangedListener(new OnSentenceEditTextChangeWatcher(this, sentenceEt, note));
        EditText translationEt = (EditText) noteView.findViewById(R.id.cegn_translation_edittext);
        translationEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, translationEt, note));
        DotProgressView progressView = (DotProgressView) noteView.findViewById(R.id.cegn_progress);
        ImageView translateIv = (ImageView) noteView.findViewById(R.id.cegn_translate_imageview);
        translateIv.setOnClickListener(new OnTranslationClickListener(this, note, progressView, translationEt));
        // Setting the text fires the watcher just attached, which copies the text back into the
        // note after filtering.
        sentenceEt.setText(note.getNote());
        // In English mode the field is emptied; since the watcher is already attached, this also
        // clears the note's stored translation.
        if(forEnglish)
            translationEt.setText("");
        else
            translationEt.setText(note.getTranslation());
        translateIv.setVisibility(forEnglish ? View.GONE : View.VISIBLE);
        if(forEnglish){
            translationEt.setHint("AI Translation will be added here.");
            translationEt.setEnabled(false);
            translationEt.setAlpha(0.3f);
        }
        else{
            translationEt.setHint("Translation in your langauge");
            translationEt.setEnabled(true);
            translationEt.setAlpha(1f);
        }
    }


    /**
     * Removes every tracked view and re-adds a row for each note in pad order. It then shows the
     * English-mode container only when forEnglish is set. The add-more layout is never in
     * notesViews, so it stays in place.
     */
    private void refreshExpressionView(){
        for(View noteView : notesViews){
            notesCtLt.removeView(noteView);
        }
        for(GlassNote note : pad.getNotes()){
            addGlassNoteView(note);
        }
        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.cnam_add_container)
    void onAddMoreClick(){
        // Taking focus off the current note field first lets that field's focus-loss listener
        // fire, if it has one.
        topCt.requestFocus();
        addGlassNote();
    }

    // Change current language
    @OnClick(R.id.cnam_change_language_imageview)
    void onChangeLanguage(){
        topCt.requestFocus();
        // Go to choose base language activity
        Intent i = new Intent(this, ChooseBaseLanguageActivity.class);
        // The chooser's result comes back to onActivityResult with request code 1.
        i.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
        startActivityForResult(i, 1);
    }

    /*
    *   Custom edit text listeners
    */
    class OnSentenceEditTextFocusChangeListener implements View.OnFocusChangeListener{
        private GlassNote note;
        private DotProgressView progressView;
        private EditText translationEt;
        private EditGlassActivity activity;
        public OnSentenceEditTextFocusChangeListener(EditGlassActivity activity, GlassNote note, DotProgressView progressView, EditText translationEt){
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Starts a translation only when all of these hold: the sentence lost focus, English
            // mode is off, translation is enabled, the note has a sentence but no translation, and
            // the note has been edited.
            if(!hasFocus && !activity.forEnglish && activity.translationEnabled && note.getTranslation().equals("") && !note.getNote().equals("") && note.isEditted()){
                // After the 150 ms delay the note's in-progress flag is checked. A translation
                // already running for this note, for example one started by the translate button,
                // is therefore not started twice.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!note.isQuestionTranslationStarted()){
                            progressView.setVisibility(View.VISIBLE);
                            progressView.animateProgress();
                            translationEt.setText("");
                            // The flag is set before the request and cleared in onDone whatever
                            // the outcome, so the translate button ignores taps in between.
                            note.setQuestionTranslationStarted(true);
                            note.translate(activity, new GlassNote.OnGlassNoteTranslated() {
                                @Override
                                public void onDone(boolean available, boolean networkError) {
                                    note.setQuestionTranslationStarted(false);
                                    progressView.setVisibility(View.GONE);
                                    if(networkError){
                                        activity.showNetworkError();
                                    }
                                    else{
                                        activity.hideNetworkError();
                                        if(available){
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
    class OnSentenceEditTextChangeWatcher implements TextWatcher{
        /**
         * Marks that the text was altered and rewritten, so the next callback, which that rewrite
         * causes, only restores the cursor.
         */
        private boolean trigger = false;
        /**
         * Cursor offset saved before the rewrite, measured in the unfiltered text.
         */
        int cursorPosition = 0;
        private GlassNote note;
        private EditText sentenceEt;
        private EditGlassActivity activity;
        public OnSentenceEditTextChangeWatcher(EditGlassActivity activity, EditText sentenceEt, GlassNote note){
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
            // This pass was caused by the setText below. The cursor restore is posted to run after
            // this callback. If the saved offset lies past the new end, for example offset 5 in
            // text of length 3, the cursor goes to the end instead. Selection failures are only
            // logged to Crashlytics.
            if (trigger) {
                sentenceEt.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cursorPosition < sentenceEt.getText().length()) {
                            try {
                                sentenceEt.setSelection(cursorPosition);
                            }catch (Exception e){
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, sentenceEt.getText().toString(), e.toString()));
                            }
                        }
                        else if (sentenceEt.getText().length() > 0) {
                            try {
                                sentenceEt.setSelection(sentenceEt.getText().length());
                            }catch (Exception e){
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", sentenceEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                // Reset before returning, so the next user edit is filtered again.
                trigger = false;
                return;
            }
            // Only CharacterStyle spans are removed; spans of other types stay on the text.
            Object[] spans = s.getSpans(0, s.length(), Object.class);
            // Remove spans throughout the Editable
            for(Object span : spans)
                if(span instanceof CharacterStyle) s.removeSpan(span);
            StringBuilder ans = new StringBuilder();
            // Copies characters below 128 and drops the rest; any dropped character sets trigger.
            // Example: "héllo" becomes "hllo".
            for (int i=0; i < s.toString().length(); i++) {
                char c = s.charAt(i);
                if (c < (char)128){
                    ans.append(c);
                }
                else{
                    trigger = true;
                }
            }
            String ret = ans.toString();
            // The loop repeats because a single pass turns three spaces into two. Four spaces take
            // two passes: four become two, then two become one.
            while(ret.contains("  ")){
                trigger = true;
                ret = ret.replaceAll(" {2}", " ");
            }
            // The filtered text is stored even before the field itself is rewritten.
            note.setNote(ret);
            // When translation is off, an empty sentence gets a warning background and a filled
            // one gets a plain background.
            if(!translationEnabled){
                if (ret.equals("")) sentenceEt.setBackgroundColor(Color.parseColor("#FFFFB8B4"));
                else sentenceEt.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            }
            activity.supportInvalidateOptionsMenu();
            if (trigger) {
                // setText re-enters afterTextChanged with trigger still true, which takes the
                // cursor-restore branch above.
                cursorPosition = sentenceEt.getSelectionStart();
                sentenceEt.setText(ret);
            }
        }
    }
    class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener{
        private GlassNote note;
        private DotProgressView progressView;
        private EditText translationEt;
        private EditGlassActivity activity;
        public OnTranslationEditTextFocusChangeListener(EditGlassActivity activity, GlassNote note, DotProgressView progressView, EditText translationEt){
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Outside English mode, gaining focus translates when the note was edited, or when it
            // has a sentence but no translation.
            if(hasFocus && !activity.forEnglish && (note.isEditted() || (note.getTranslation().equals("") && !note.getNote().equals(""))) ){
                progressView.setVisibility(View.VISIBLE);
                progressView.animateProgress();
                translationEt.setText("");
                // Marks the translation as running, so the translate button ignores taps until
                // onDone clears the flag.
                note.setQuestionTranslationStarted(true);
                note.translate(EditGlassActivity.this, new GlassNote.OnGlassNoteTranslated() {
                    @Override
                    public void onDone(boolean available, boolean networkError) {
                        note.setQuestionTranslationStarted(false);
                        progressView.setVisibility(View.GONE);
                        if(networkError){
                            activity.showNetworkError();
                        }
                        else{
                            activity.hideNetworkError();
                            if(available){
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
    class OnTranslationEditTextChangeWatcher implements TextWatcher{
        private GlassNote note;
        private EditText translationEt;
        private EditGlassActivity activity;
        public OnTranslationEditTextChangeWatcher(EditGlassActivity activity, EditText translationEt, GlassNote note){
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
            // The raw text is stored as typed; unlike the sentence, the translation is not
            // filtered.
            String msg = s.toString();
            note.setTranslation(msg);
            // With translation off, an empty translation gets the warning background and a filled
            // one a light plain background.
            if(!translationEnabled){
                if (msg.equals("")) translationEt.setBackgroundColor(Color.parseColor("#FFFFB8B4"));
                else translationEt.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
            }
            activity.supportInvalidateOptionsMenu();
        }
    }
    class OnTranslationClickListener implements View.OnClickListener{
        private GlassNote note;
        private DotProgressView progressView;
        private EditText translationEt;
        private EditGlassActivity activity;
        public OnTranslationClickListener(EditGlassActivity activity, GlassNote note, DotProgressView progressView, EditText translationEt){
            this.activity = activity;
            this.note = note;
            this.progressView = progressView;
            this.translationEt = translationEt;
        }
        @Override
        public void onClick(View v) {
            // A tap while this note's translation is running is ignored. Otherwise the field and
            // stored translation are cleared, and the note is marked edited and in translation.
            // The result is appended when it returns.
            if(note.isQuestionTranslationStarted()) return;
            progressView.setVisibility(View.VISIBLE);
            progressView.animateProgress();
            translationEt.setText("");
            note.setQuestionTranslationStarted(true);
            // isEditted() is one of the conditions that both focus listeners check before
            // translating.
            note.setEditted(true);
            note.translate(EditGlassActivity.this, new GlassNote.OnGlassNoteTranslated() {
                @Override
                public void onDone(boolean available, boolean networkError) {
                    note.setQuestionTranslationStarted(false);
                    progressView.setVisibility(View.GONE);
                    if(networkError){
                        activity.showNetworkError();
                    }
                    else{
                        activity.hideNetworkError();
                        if(available){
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
    class OnRemoveNoteClickListener implements View.OnClickListener{
        private GlassNote note;
        private EditGlassActivity activity;
        public OnRemoveNoteClickListener(EditGlassActivity activity, GlassNote note){
            this.activity = activity;
            this.note = note;
        }
        @Override
        public void onClick(View v) {
            // Each removable note owns a header view followed by its note view
            int i = activity.pad.getNotes().indexOf(note);
            // Note i sits at child 2i, with its header at 2i − 1. Example: for the third note, i =
            // 2, the header at 3 is removed first. The note view then shifts down to 3 and is
            // removed by the second call.
            int index = i * 2 - 1;
            activity.notesCtLt.removeViewAt(index);
            activity.notesCtLt.removeViewAt(index);
            // The note leaves the pad only after its views are gone, because indexOf needed it
            // still in the list.
            activity.pad.getNotes().remove(note);
            activity.supportInvalidateOptionsMenu();
        }
    }
}
