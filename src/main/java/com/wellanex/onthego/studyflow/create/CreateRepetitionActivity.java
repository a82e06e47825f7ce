/*
 * Edits a study flow's list of sentences. Each Expression pairs an English sentence with a
 * translation into the user's base language and is shown as one row inside expressionCt, placed
 * ahead of addMoreLt. Text watchers copy each row's fields into its Expression and refresh the
 * menu, so the Next item is enabled only when every row is complete. Next checks the English text
 * and runs the flow's content check. It then either saves the flow right away or opens the theme
 * chooser, and passes result 1 back to the caller. The expressions list, the row views, forEnglish
 * and loading are shared by the inner listeners and the menu callbacks.
 */
package com.wellanex.onthego.studyflow.create;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class CreateRepetitionActivity extends BaseActivity {

    /**
     * Copies the translation field into its Expression. In English mode the field is disabled and
     * its changes are not copied back.
     */
    class OnTranslationEditTextChangeWatcher implements TextWatcher {
        private EditText questionNativeEt;
        private Expression expression;
        private CreateRepetitionActivity activity;

        public OnTranslationEditTextChangeWatcher(CreateRepetitionActivity activity, EditText questionNativeEt,
                                                  Expression expression) {
            this.activity = activity;
            this.questionNativeEt = questionNativeEt;
            this.expression = expression;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!activity.forEnglish) {
                String t = s.toString();
                expression.setNativeExpression(t);
                // Re-runs onPrepareOptionsMenu so Next follows the row's new completeness.
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Cleans the English field on every edit. When cleaning changes the text, setText fires this
     * watcher again. On that second pass trigger is already true, so the watcher only restores the
     * cursor and resets the flag. This keeps the rewrite from looping.
     */
    class OnQuestionEditTextChangeWatcher implements TextWatcher {

        private EditText questionEnglishEt;
        private Expression expression;
        private CreateRepetitionActivity activity;
        private boolean trigger = false;
        /**
         * Cursor offset taken just before the rewrite, because setText moves the cursor.
         */
        private int cursorPosition = 0;

        public OnQuestionEditTextChangeWatcher(CreateRepetitionActivity activity, EditText questionEnglishEt,
                                               Expression expression) {
            this.activity = activity;
            this.questionEnglishEt = questionEnglishEt;
            this.expression = expression;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (this.trigger) {
                // The text was rewritten below; restore the cursor position
                questionEnglishEt.post(new Runnable() {
                    public void run() {
                        // Removing characters can leave the saved offset past the end. For
                        // example, a cursor at 10 in text cut to 8 characters is moved to 8. An
                        // empty field keeps its selection as it is.
                        if (cursorPosition < questionEnglishEt.getText().length()) {
                            try {
                                questionEnglishEt.setSelection(cursorPosition);
                            } catch (Exception ex) {
                                // A failed selection is logged to Crashlytics and not rethrown, so
                                // typing goes on.
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s",
                                        cursorPosition, questionEnglishEt.getText().toString(), ex.toString()));
                            }
                        } else if (questionEnglishEt.getText().length() > 0) {
                            try {
                                questionEnglishEt.setSelection(questionEnglishEt.getText().length());
                            } catch (Exception ex) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s",
                                        questionEnglishEt.getText().toString(), ex.toString()));
                            }
                        }
                    }
                });
                this.trigger = false;
            } else {
                // Only character styling spans are removed; other spans, such as the selection,
                // stay.
                for (Object sp: s.getSpans(0, s.length(), Object.class)) {
                    if (sp instanceof CharacterStyle) {
                        s.removeSpan(sp);
                    }
                }
                // Keep only ASCII characters, turn line breaks into spaces and collapse repeated spaces
                StringBuilder newText = new StringBuilder();
                for (int i = 0; i < s.toString().length(); i++) {
                    char c = s.charAt(i);
                    if (c < 0x80) {
                        newText.append(c);
                    } else {
                        this.trigger = true;
                    }
                }
                String t = newText.toString();
                if (t.contains("\n")) {
                    this.trigger = true;
                    t = t.replaceAll("\n", " ");
                }
                if (t.contains("\r")) {
                    this.trigger = true;
                    t = t.replaceAll("\r", " ");
                }
                // One replaceAll pass can leave pairs behind, so the loop repeats until none
                // remain. Example: "héllo\n  there" drops é, turns the line break into a space to
                // give three spaces, then becomes two spaces, then "hllo there".
                while (t.contains("  ")) {
                    this.trigger = true;
                    t = t.replaceAll(" {2}", " ");
                }
                // The Expression gets the cleaned text even before the field itself is rewritten.
                expression.setExpression(t);
                activity.supportInvalidateOptionsMenu();
                // The field is rewritten only when something changed. An unchanged text is never
                // set again, which would otherwise re-enter this watcher with nothing to stop it.
                if (this.trigger) {
                    this.cursorPosition = questionEnglishEt.getSelectionStart();
                    questionEnglishEt.setText(t);
                }
            }
        }
    }

    /**
     * Starts a translation when the translation field gains focus. This happens outside English
     * mode, and only if the row was edited, or if it has English text but no translation.
     */
    class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener {

        private EditText questionNativeEt;
        private DotProgressView questionProgress;
        private Expression expression;
        private CreateRepetitionActivity activity;

        public OnTranslationEditTextFocusChangeListener(CreateRepetitionActivity activity, Expression expression,
                                                        DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !activity.forEnglish &&
                    (expression.isEditted() || (expression.getNativeExpression().equals("") &&
                            !expression.getExpression().equals("")))) {
                // Marking the request as started lets the English field's delayed focus handler
                // skip sending a second request.
                expression.setQuestionTranslationStarted(true);
                questionProgress.setVisibility(View.VISIBLE);
                questionProgress.animateProgress();
                // The field is cleared here and the translation is appended to it in onDone.
                questionNativeEt.setText("");
                expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                    @Override
                    public void onDone(boolean translated, boolean error) {
                        // Clearing the flag lets a later focus change or button press translate
                        // again.
                        expression.setQuestionTranslationStarted(false);
                        if (error) {
                            activity.showNetworkError();
                        } else {
                            activity.hideNetworkError();
                            if (translated) {
                                questionProgress.setVisibility(View.GONE);
                                // Posted so the field is filled after the callback returns. append
                                // adds to the text cleared above.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        questionNativeEt.append(expression.getNativeExpression());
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

    /**
     * When the English field loses focus on an edited row that has no translation yet, a
     * translation is requested after 150 ms. The delay lets a request already marked started, such
     * as one from the translation field gaining focus, win, so only one request is sent.
     */
    class OnQuestionEditTextFocusChangeListener implements View.OnFocusChangeListener {

        private EditText questionNativeEt;
        private DotProgressView questionProgress;
        private Expression expression;
        private CreateRepetitionActivity activity;

        public OnQuestionEditTextFocusChangeListener(CreateRepetitionActivity activity, Expression expression,
                                                     DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && !activity.forEnglish && expression.getNativeExpression().equals("") &&
                    !expression.getExpression().equals("") && expression.isEditted()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!expression.isQuestionTranslationStarted()) {
                            questionProgress.setVisibility(View.VISIBLE);
                            questionProgress.animateProgress();
                            questionNativeEt.setText("");
                            expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                                @Override
                                public void onDone(boolean translated, boolean error) {
                                    if (error) {
                                        activity.showNetworkError();
                                    } else {
                                        activity.hideNetworkError();
                                        if (translated) {
                                            questionProgress.setVisibility(View.GONE);
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    questionNativeEt.append(expression.getNativeExpression());
                                                    activity.supportInvalidateOptionsMenu();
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

    /**
     * Translation button of a row. It clears the translation field, marks the expression as edited
     * and requests a translation. The progress dots are hidden when a translation arrives or the
     * request fails, and a failure puts the cleared text back.
     */
    class OnQuestionTranslationClickListener implements View.OnClickListener {

        private EditText questionNativeEt;
        private DotProgressView questionProgress;
        private Expression expression;
        private CreateRepetitionActivity activity;

        public OnQuestionTranslationClickListener(CreateRepetitionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onClick(View v) {
            expression.setQuestionTranslationStarted(true);
            questionProgress.setVisibility(View.VISIBLE);
            questionProgress.animateProgress();
            final String previousNative = questionNativeEt.getText().toString();
            questionNativeEt.setText("");
            expression.setEditted(true);
            expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                @Override
                public void onDone(boolean translated, boolean error) {
                    // Clearing the flag lets the focus handlers start a translation again later.
                    expression.setQuestionTranslationStarted(false);
                    if (error) {
                        questionProgress.setVisibility(View.GONE);
                        questionNativeEt.setText(previousNative);
                        activity.showNetworkError();
                    } else {
                        activity.hideNetworkError();
                        if (translated) {
                            questionProgress.setVisibility(View.GONE);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    questionNativeEt.append(expression.getNativeExpression());
                                    activity.supportInvalidateOptionsMenu();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    class OnRemoveNoteClickListener implements View.OnClickListener {

        private Expression expression;
        private CreateRepetitionActivity activity;

        public OnRemoveNoteClickListener(CreateRepetitionActivity activity, Expression expression) {
            this.activity = activity;
            this.expression = expression;
        }

        @Override
        public void onClick(View v) {
            // Every expression after the first has a header view followed by its content view
            int index = 0;
            // If the expression is not found, index stays 0. The math holds only while rows begin
            // at child 0, and only the first row lacks a header. Example: expression 2 gives index
            // 3, so children 3 and 4 are removed.
            for (int i = 0; i < activity.expressions.size(); i++) {
                Expression expr = activity.expressions.get(i);
                if (expr == expression) {
                    index = i * 2 - 1;
                    break;
                }
            }
            // Removing at the same index twice first drops the header, then the content view that
            // has shifted down into its place.
            activity.expressionCt.removeViewAt(index);
            activity.expressionCt.removeViewAt(index);
            // (index + 1) / 2 maps the header index back to its list position, for example (3 + 1)
            // / 2 = 2.
            activity.expressions.remove((index + 1) / 2);
            activity.supportInvalidateOptionsMenu();
        }
    }

    @Bind(R.id.clef_ai_translation_imageview)
    ImageView aiTranslationIv;
    @Bind(R.id.clef_change_language_imageview)
    ImageView changeLanguageIv;
    @Bind(R.id.clef_content_textview)
    TextView contentTv;
    @Bind(R.id.clef_add_more_layout)
    RelativeLayout addMoreLt;
    @Bind(R.id.acc_repetition_container)
    LinearLayout expressionCt;
    @Bind(R.id.clef_english_container)
    LinearLayout forEnglishCt;
    private Studyflow flow;
    /**
     * Rows in the same order as the views in expressionCt; the remove listener depends on that
     * order.
     */
    private ArrayList<Expression> expressions;
    /**
     * Every header and content view added so far; refreshReptitionViews strips these before it
     * rebuilds the rows.
     */
    private ArrayList<View> expressionViews = new ArrayList<>();
    /**
     * True when the native field is disabled and a translation is not required for Next.
     */
    private boolean forEnglish;
    /**
     * True while the content check or save is running; it keeps Next disabled.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);
        setTitle("ADD EXPRESSIONS");

        ButterKnife.bind(this);

        // The flow must come in as the "flow" extra; it supplies the starting sentences.
        flow = getIntent().getParcelableExtra("flow");

        ((ImageView) findViewById(R.id.clef_add_imageview)).setColorFilter(Color.parseColor("#FF06ACEE"));
        addMoreLt.setBackgroundColor(Color.WHITE);

        forEnglish = false;
        UserPref pref = new UserPref(this);
        // English as base language turns on English mode. The first time only, a dialog asks the
        // user to confirm; "No" opens the language chooser with request 1.
        if (pref.getBaseLanguage().equals("English")) {
            if (!pref.isEnglishWarningSeen()) {
                forEnglish = true;
                pref.setEnglishWarningSeen(true);
                Spannable spannable = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");
                // The first 35 characters are the question and its line break, shown in bold.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.NORMAL), 35, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                View dialogView = Utils.createInfoDialog(this, spannable);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(dialogView);
                final AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                Button n = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                n.setVisibility(View.VISIBLE);
                n.setText("No");
                n.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(CreateRepetitionActivity.this, ChooseBaseLanguageActivity.class);
                        intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
                        startActivityForResult(intent, 1);
                    }
                });
                View verticalBorder = dialogView.findViewById(R.id.dai_vertical_border);
                verticalBorder.setVisibility(View.VISIBLE);
                Button y = (Button) dialogView.findViewById(R.id.dai_ok_button);
                y.setText("Yes");
                y.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            } else {
                // Later visits with English as base language go straight into English mode without
                // asking.
                forEnglish = true;
            }
            forEnglishCt.setVisibility(!forEnglish ? View.GONE : View.VISIBLE);
        }

        // An empty flow starts with one blank row; otherwise a row is built for each stored
        // sentence.
        expressions = flow.getSentences();
        if (expressions.size() == 0) {
            addRepetition();
        } else {
            refreshReptitionViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Next item inflated here is item 0, which onPrepareOptionsMenu disables.
        getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            // Only the first non-ASCII character found in each sentence decides what happens to
            // that sentence.
            Pattern p = Pattern.compile("[^\\p{ASCII}]");
            for (Expression e: expressions) {
                String t = e.getExpression();
                Matcher m = p.matcher(t);
                if (m.find()) {
                    // Full-width punctuation is stripped, any other non-ASCII text is rejected
                    List<String> j = Arrays.asList("＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？");
                    // replaceAll removes every copy of that one character, and the result is then
                    // trimmed.
                    if (j.contains(m.group())) {
                        e.setExpression(e.getExpression().replaceAll(m.group(), "").trim());
                        e.setNativeExpression(e.getNativeExpression().trim());
                    } else {
                        // Sentences before this one have already been trimmed; nothing is saved
                        // and the check is not run.
                        Utils.createAlert(this, "Please enter only English in the English text field.");
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    e.setExpression(e.getExpression().trim());
                    e.setNativeExpression(e.getNativeExpression().trim());
                }
            }

            // Next is disabled until the check or the save reports back.
            loading = true;
            supportInvalidateOptionsMenu();
            final ProgressDialog progress;
            // Only a new shared flow, with id -1, shows the loading dialog. Cancelling that dialog
            // closes the screen.
            if (flow.isShared() && flow.getId() == -1) {
                progress = new ProgressDialog(this);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                progress.show();
                progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                GifImageView load = new GifImageView(this);
                load.setImageResource(R.drawable.whiteboard_loading);
                load.setMaxWidth(Utils.dpToPx2(this, 40));
                load.setMaxHeight(Utils.dpToPx2(this, 40));
                load.setAdjustViewBounds(true);
                progress.setContentView(load);
                progress.setCancelable(true);
                progress.setCanceledOnTouchOutside(false);
            } else {
                progress = null;
            }
            // The callbacks reach the activity through wr for the alert, the save and the theme
            // intent; wr.get() returns null once the activity is gone.
            final WeakReference<CreateRepetitionActivity> wr = new WeakReference<>(this);
            // The edited list is written back before the check, so the check and the save both see
            // the new sentences.
            flow.setSentences(expressions);
            flow.obsceneCheck(this, new Studyflow.StudyflowProcessListener() {
                @Override
                public void onDone(boolean objectionable, boolean error) {
                    if (error || objectionable) {
                        // Next works again, so the sentences can be mended and sent once more
                        loading = false;
                        supportInvalidateOptionsMenu();
                    }
                    if (error) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        showNetworkError();
                    } else {
                        hideNetworkError();
                        if (objectionable) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                           Utils.createAlert(wr.get(), "Objectional content is included in your expression. Please erase it and try again.");
                        } else {
                            // Daily archive flows and new shared flows are saved here. Any other
                            // flow goes to the theme chooser with request 0 and is handled in
                            // onActivityResult.
                            if (flow.isDailyArchive() || (flow.isShared() && flow.getId() == -1)) {
                                if (flow.isShared() && flow.getId() == -1) {
                                    // A new shared flow takes its title as its comment, is set to
                                    // level 0 and is made private before it is saved.
                                    flow.setComment(flow.getTitle());
                                    flow.setLevel(0);
                                    flow.setPublic(false);
                                }
                                flow.save(wr.get(), new Studyflow.StudyflowProcessListener() {
                                    @Override
                                    public void onDone(boolean objectionable, boolean error) {
                                        if (progress != null) {
                                            progress.dismiss();
                                        }
                                        loading = false;
                                        supportInvalidateOptionsMenu();
                                        if (error) {
                                            showNetworkError();
                                        } else {
                                            hideNetworkError();
                                            // Result 1 tells the caller the flow was saved, with
                                            // the flow, as onActivityResult passes it on when it
                                            // comes back from the theme screen.
                                            setResult(1, new Intent().putExtra("flow", flow));
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                if (progress != null) {
                                    progress.dismiss();
                                }
                                loading = false;
                                supportInvalidateOptionsMenu();
                                Intent intent = new Intent(wr.get(), ChooseThemeActivity.class);
                                intent.putExtra("flow", flow);
                                intent.putExtra("type", Constants.ThemeChooseType.STUDYFLOW_THEME);
                                // "edit" is true when the flow already has an id, meaning it
                                // exists on the server side.
                                intent.putExtra("edit", flow.getId() != -1);
                                startActivityForResult(intent, 0);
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
        try {
            // The item is never re-enabled here. Each supportInvalidateOptionsMenu call rebuilds
            // the menu through onCreateOptionsMenu, so a fresh item starts enabled and is disabled
            // again only when needed. If the menu has no item yet, the exception is printed and
            // ignored.
            if (loading || !onAvailabilityChange()) {
                menu.getItem(0).setEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the language chooser. On success, English mode is worked out again from the
        // new base language and the rows are rebuilt.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                forEnglish = new UserPref(this).getBaseLanguage().equals("English");
                refreshReptitionViews();
            }
        } else if (requestCode == 0) {
            // Result 1 from the theme chooser means the flow was saved, so the result and its data
            // are passed on to this screen's caller.
            if (resultCode == 1) {
                setResult(1, data);
                finish();
            } else if (resultCode == RESULT_OK) {
                // RESULT_OK reloads the flow from this screen's own launch intent.
                flow = getIntent().getParcelableExtra("flow");
            }
        }
    }

    /**
     * Returns true when each row has English text, and also a translation unless the base language
     * is English. An empty list returns true. For example, with a non-English base language, a row
     * with English text but an empty translation returns false.
     */
    private boolean onAvailabilityChange() {
        for (Expression expression : expressions) {
            if (!expression.getExpression().equals("") &&
                    (new UserPref(this).getBaseLanguage().equals("English") || !expression.getNativeExpression().equals("")))
                continue;

            return false;
        }
        return true;
    }

    @OnClick(R.id.clef_add_container)
    void onAddMoreClick() {
        // Taking focus away from the current field fires its focus handlers before the new row is
        // added.
        expressionCt.requestFocus();
        addRepetition();
    }

    private void addRepetition() {
        Expression expression = new Expression();
        // Answers are cleared because this screen hides the answer fields and edits only the
        // sentence pair.
        expression.getAnswers().clear();
        expressions.add(expression);
        addRepetitionView(expression);
    }

    private void addRepetitionView(Expression expression) {
        // New rows go just before addMoreLt, so the add button stays last.
        int index = expressionCt.indexOfChild(addMoreLt);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A header with a remove button is added only when the container already holds more than
        // addMoreLt. This means the first row never gets one, which matches the index math in
        // OnRemoveNoteClickListener.
        if (expressionCt.getChildCount() > 1) {
            View noteTitleCt = inflater.inflate(R.layout.container_lingo_expression_header, expressionCt, false);
            noteTitleCt.setBackgroundColor(Color.WHITE);
            ImageView removeIv = (ImageView) noteTitleCt.findViewById(R.id.cleh_remove_imageview);
            removeIv.setColorFilter(Color.parseColor("#FF5F5E5F"));
            expressionCt.addView(noteTitleCt, index);
            index++;
            removeIv.setOnClickListener(new OnRemoveNoteClickListener(this, expression));
            expressionViews.add(noteTitleCt);
        }
        // This local view shadows the field, so this.expressionCt is used for the container.
        View expressionCt = inflater.inflate(R.layout.container_lingo_expression, this.expressionCt, false);
        this.expressionCt.addView(expressionCt, index);
        expressionViews.add(expressionCt);
        EditText questionEnglishEt = (EditText) expressionCt.findViewById(R.id.cle_question_english_edittext);
        // The watchers are attached before setText below. Loading stored text therefore runs it
        // through the English cleaner and, outside English mode, copies the translation back.
        questionEnglishEt.addTextChangedListener(new OnQuestionEditTextChangeWatcher(this, questionEnglishEt, expression));
        questionEnglishEt.setHint("Sentence in English");
        EditText questionNativeEt = (EditText) expressionCt.findViewById(R.id.cle_question_native_edittext);
        questionNativeEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, questionNativeEt, expression));
        questionNativeEt.setHint("Translation in your language");
        DotProgressView questionProgress = (DotProgressView) expressionCt.findViewById(R.id.cle_question_progress);
        ImageView questionTranslateIv = (ImageView) expressionCt.findViewById(R.id.cle_question_translate_imageview);
        questionTranslateIv.setOnClickListener(new OnQuestionTranslationClickListener(this, expression, questionProgress, questionNativeEt));
        questionEnglishEt.setText(expression.getExpression());
        questionNativeEt.setText(expression.getNativeExpression());
        // English mode greys out and disables the translation field and hides the translate
        // button.
        if (forEnglish) {
            questionNativeEt.setHint("AI Translation will be added here.");
            questionNativeEt.setAlpha(0.3f);
            questionNativeEt.setEnabled(false);
            questionTranslateIv.setVisibility(View.GONE);
        } else {
            questionNativeEt.setHint("Translation in your language.");
            questionNativeEt.setAlpha(1.0f);
            questionNativeEt.setEnabled(true);
            questionTranslateIv.setVisibility(View.VISIBLE);
        }
        // Every answer field, answer translate button and border is hidden, so each row shows only
        // the question pair.
        expressionCt.findViewById(R.id.cle_question_bottom_border).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_first_answer_middle_border).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_first_answer_bottom_border).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_second_answer_middle_border).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_first_answer_english_edittext).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_first_answer_native_edittext).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_second_answer_english_edittext).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_second_answer_native_edittext).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_first_answer_translate_imageview).setVisibility(View.GONE);
        expressionCt.findViewById(R.id.cle_second_answer_translate_imageview).setVisibility(View.GONE);
    }

    @OnClick(R.id.clef_change_language_imageview)
    void onChangeLanguage() {
        // Shares request 1 with the dialog's "No", so onActivityResult handles both the same way.
        expressionCt.requestFocus();
        Intent intent = new Intent(this, ChooseBaseLanguageActivity.class);
        intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
        startActivityForResult(intent, 1);
    }

    private void refreshReptitionViews() {
        // Tracked rows are removed and then rebuilt from expressions, so the hints and enabled
        // state follow the current forEnglish.
        for (View view : expressionViews) {
            expressionCt.removeView(view);
        }
        for (Expression expression : expressions) {
            addRepetitionView(expression);
        }
        // The English-mode notice is visible exactly when forEnglish is true.
        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
    }
}
