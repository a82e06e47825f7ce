/*
 * Screen where the user builds or edits a topic's list of expressions, each an English sentence
 * with a native-language translation, shown as inflated rows above the add-more control. The
 * expressions list and the rows are kept in the same order: addRepetition appends an Expression
 * and its row, text watchers write each edit straight into the matching Expression, and every edit
 * invalidates the options menu so onPrepareOptionsMenu can enable Next only while all rows are
 * filled. The forEnglish flag, taken from the user's base language, decides whether the
 * translation field can be typed in or is left to AI translation. Next cleans the sentences,
 * stores them on the topic and runs a content check, then either saves a daily-archive topic or
 * hands the topic on to theme choice. Results from that screen and from the language chooser come
 * back through onActivityResult.
 */
package com.wellanex.onthego.lingo.create;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddRepetitionActivity extends BaseActivity {
    @Bind(R.id.aar_top)
    ScrollView topCt;
    @Bind(R.id.aar_expression_container)
    LinearLayout expressionCt;
    @Bind(R.id.clef_add_more_layout)
    RelativeLayout addMoreLt;
    @Bind(R.id.clef_ai_translation_imageview)
    ImageView aiTranslationIv;
    @Bind(R.id.clef_change_language_imageview)
    ImageView changeLanguageIv;
    @Bind(R.id.clef_content_textview)
    TextView contentTv;
    @Bind(R.id.clef_english_container)
    LinearLayout forEnglishCt;

    /**
     * True when the activity was started with the edit extra; the rows then come from the topic's
     * existing expressions, and the flag is passed on to the theme screen.
     */
    private boolean editting;
    /**
     * When true, the translation field is locked and the translate button is hidden.
     * addRepetitionView reads this flag for each row, so it must be up to date before rows are
     * built.
     */
    private boolean forEnglish;

    private Topic topic;
    /**
     * Holds one Expression per row, in the same order as the rows in expressionCt; the remove
     * listener computes container child indexes from this order.
     */
    private ArrayList<Expression> expressions;
    /**
     * Header and row views added so far, kept so that refreshRepetitionView can take them out of
     * the container before it rebuilds.
     */
    private ArrayList<View> expressionViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_repetition);
        // Binding has to come before any use of the @Bind fields, which stay null until this call.
        ButterKnife.bind(this);
        setTitle("");

        Intent intent = getIntent();
        editting = intent.getBooleanExtra("edit", false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Uses the same color that is set on the status bar below; elevation 0 removes the
            // action bar shadow.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            actionBar.setElevation(0);
        }

        // setStatusBarColor exists only from Lollipop on. The flags make the window draw the bar
        // background itself instead of a translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // The topic is needed in both modes: editing reads its expressions, and Next writes them
        // back to it.
        topic = (Topic) getIntent().getSerializableExtra("topic");

        aiTranslationIv.setImageResource(R.mipmap.ic_lingo_ai_translation);
        changeLanguageIv.setImageResource(R.mipmap.ic_lingo_change_language);
        contentTv.setTextColor(Color.WHITE);
        ImageView addNoteImageView = (ImageView) findViewById(R.id.clef_add_imageview);
        addNoteImageView.setColorFilter(Color.parseColor("#FF06ACEE"));

        // forEnglish can only become true when the base language is English. For any other
        // language it stays false, and the English container keeps its layout visibility until a
        // refresh.
        forEnglish = false;
        UserPref userPref = new UserPref(this);
        if (userPref.getBaseLanguage().equals("English")) {
            // The native-speaker prompt appears only once. The seen flag is saved before the
            // dialog shows, so leaving the screen without answering still counts as seen.
            if (!userPref.isEnglishWarningSeen()) {
                forEnglish = true;
                userPref.setEnglishWarningSeen(true);
                Spannable spannable = new SpannableString("Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.");
                // Bold covers characters 0 to 35, which is the question plus its first line break;
                // the rest of the text is normal weight.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.NORMAL), 35, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                View dialogView = Utils.createInfoDialog(this, spannable);
                AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
                adBuilder.setView(dialogView);
                final AlertDialog alertDialog = adBuilder.create();
                alertDialog.show();
                Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("No");
                // No opens the language chooser with request code 1. onActivityResult then reads
                // the base language again and rebuilds the rows.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(AddRepetitionActivity.this, ChooseBaseLanguageActivity.class);
                        intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
                        startActivityForResult(intent, 1);
                    }
                });
                dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okButton.setText("Yes");
                // Yes only closes the dialog, so forEnglish stays true.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            } else {
                forEnglish = true;
            }
            forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
        }

        // Editing builds a row for each existing expression. A new topic starts with one empty
        // expression and its row.
        if (editting) {
            expressions = topic.getExpressions();
            refreshRepetitionView();
        } else {
            expressions = new ArrayList<>();
            addRepetition();
        }
    }

    @OnClick(R.id.clef_add_container)
    void onAddMoreClick() {
        // Requesting focus on the container first takes focus off any field that is being typed
        // in.
        expressionCt.requestFocus();
        addRepetition();
    }

    @OnClick(R.id.clef_change_language_imageview)
    void onChangeLanguage() {
        expressionCt.requestFocus();
        Intent intent = new Intent(this, ChooseBaseLanguageActivity.class);
        intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Next item inflated here is expected at menu position 0, the item that
        // onPrepareOptionsMenu disables while a row is incomplete.
        getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mln_next) {
            // Matches any character outside ASCII. Only the first match in each sentence decides
            // what happens to that sentence.
            Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
            for (Expression expression : expressions) {
                Matcher matcher = pattern.matcher(expression.getExpression());
                if (matcher.find()) {
                    String character = matcher.group();
                    // full-width punctuation is stripped, any other non-ASCII character is rejected
                    if (Arrays.asList("＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？").contains(character)) {
                        // replaceAll treats the character as a regex, but none of the listed marks
                        // is a regex metacharacter, so every copy of it is removed literally. For
                        // example, "Hi！" becomes "Hi".
                        String rep = expression.getExpression().replaceAll(character, "").trim();
                        expression.setExpression(rep);
                        expression.setNativeExpression(expression.getNativeExpression().trim());
                    } else {
                        Utils.createAlert(this, "Please enter only English in the English text field.");
                        // Returning here skips the content check and leaves the topic's stored
                        // expressions as they were. Expressions already cleaned earlier in the
                        // loop keep their trimmed text.
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    expression.setExpression(expression.getExpression().trim());
                    expression.setNativeExpression(expression.getNativeExpression().trim());
                }
            }
            topic.setExpressions(expressions);
            topic.obsceneCheck(this, new Topic.OnTopicProcessListener() {
                @Override
                public void onDone(boolean success, boolean networkError) {
                    // A network error only shows the error state. Otherwise a success value of
                    // true is treated as objectionable content, and only false moves on.
                    if (networkError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();
                        if (success) {
                            Utils.createAlert(AddRepetitionActivity.this, "Objectional content is included in your expression. Please erase it and try again.");
                        } else {
                            // A daily-archive topic is saved in place with edit and an empty list,
                            // and the screen closes with result 1. Any other topic goes to theme
                            // choice with request code 0.
                            if (topic.isDailyArchive()) {
                                topic.edit(AddRepetitionActivity.this, new ArrayList<>(), new Topic.OnTopicProcessListener() {
                                    @Override
                                    public void onDone(boolean success, boolean networkError) {
                                        if (networkError) {
                                            showNetworkError();
                                        } else {
                                            hideNetworkError();
                                            if (success) {
                                                // Result 1 is the same code that onActivityResult
                                                // passes up when the theme screen finishes with 1.
                                                setResult(1);
                                                finish();
                                            }
                                        }
                                    }
                                });
                            } else {
                                Intent intent = new Intent(AddRepetitionActivity.this, ChooseThemeActivity.class);
                                intent.putExtra("topic", topic);
                                intent.putExtra("type", Constants.ThemeChooseType.LINGO_TOPIC_THEME);
                                intent.putExtra("edit", editting);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                }
            });

        }
        // Every path, including Next while its content check is still running, returns the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each supportInvalidateOptionsMenu call from the watchers and the remove
        // button, so Next follows the row contents as the user types.
        if (!onAvailabilityChange()) {
            menu.getItem(0).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the theme screen. Result 1 is passed up and this screen closes, while
        // RESULT_OK reloads the topic from the extra this activity was started with.
        if (requestCode == 0) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == RESULT_OK) {
                topic = (Topic) getIntent().getSerializableExtra("topic");
            }
        } else if (requestCode == 1) {
            // Request 1 is the language chooser. forEnglish is computed again from the saved base
            // language before the rows are rebuilt, because each row reads it.
            if (resultCode == RESULT_OK) {
                UserPref userPref = new UserPref(this);
                forEnglish = userPref.getBaseLanguage().equals("English");
                refreshRepetitionView();
            }
        }
    }

    // every expression needs an English sentence, and a translation unless the base language is English
    private boolean onAvailabilityChange() {
        // An empty list passes. The first incomplete expression ends the scan with false. The base
        // language is read for each expression, so a change is picked up on the next menu refresh.
        for (Expression expression : expressions) {
            if (expression.getExpression().equals("")) {
                return false;
            } else {
                UserPref userPref = new UserPref(this);
                if (!userPref.getBaseLanguage().equals("English")) {
                    if (expression.getNativeExpression().equals("")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The Expression is added to the list before its row is built, which keeps list and row order
     * matched. Its answers are cleared because this screen shows only the question fields.
     */
    private void addRepetition() {
        Expression expression = new Expression();
        expression.getAnswers().clear();
        expressions.add(expression);
        addRepetitionView(expression);
    }

    private void addRepetitionView(final Expression expression) {
        // New views go just before the add-more layout, so rows stay in list order and the add
        // control stays last.
        int index = expressionCt.indexOfChild(addMoreLt);

        LayoutInflater inflater = LayoutInflater.from(this);

        // A header with a remove button is added only when the container already holds more than
        // two children. index is moved up by one so the row lands below its header.
        if (expressionCt.getChildCount() > 2) {
            // add header
            View headerView = inflater.inflate(R.layout.container_lingo_expression_header, expressionCt, false);
            expressionCt.addView(headerView, index);
            index++;

            // add click event for remove button
            ImageView removeNoteImageView = (ImageView) headerView.findViewById(R.id.cleh_remove_imageview);
            // The listener keeps the Expression itself and finds its position at click time, so
            // earlier removals don't shift which row it removes.
            removeNoteImageView.setOnClickListener(new OnRemoveNoteClickListener(this, expression));

            expressionViews.add(headerView);
        }

        // add repetition
        View expressionView = inflater.inflate(R.layout.container_lingo_expression, expressionCt, false);
        expressionCt.addView(expressionView, index);

        // Both the header and the row are tracked so that a refresh can remove them.
        expressionViews.add(expressionView);

        // add text watchers for edit texts
        final EditText questionEnglishEt = (EditText) expressionView.findViewById(R.id.cle_question_english_edittext);
        // The watchers are attached before the setText calls below, so filling a row from an
        // existing expression also runs them. The English watcher cleans the text, and the
        // translation watcher copies it back when that field is editable.
        questionEnglishEt.addTextChangedListener(new OnQuestionEditTextChangeWatcher(this, questionEnglishEt, expression));
        questionEnglishEt.setHint("Sentence in English");

        final EditText questionNativeEt = (EditText) expressionView.findViewById(R.id.cle_question_native_edittext);
        questionNativeEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, questionNativeEt, expression));
        questionNativeEt.setHint("Translation in your language");

        final DotProgressView questionProgress = (DotProgressView) expressionView.findViewById(R.id.cle_question_progress);
        ImageView questionTranslateButton = (ImageView) expressionView.findViewById(R.id.cle_question_translate_imageview);

        questionTranslateButton.setOnClickListener(new OnQuestionTranslationClickListener(this, expression, questionProgress, questionNativeEt));

        questionEnglishEt.setText(expression.getExpression());
        questionNativeEt.setText(expression.getNativeExpression());

        // With forEnglish, the translation field is dimmed and disabled and the manual translate
        // button is hidden. The translation watcher also ignores that field in this case.
        if (forEnglish) {
            questionNativeEt.setHint("AI Translation will be added here.");
            questionNativeEt.setAlpha(0.3f);
            questionNativeEt.setEnabled(false);
            questionTranslateButton.setVisibility(View.GONE);
        } else {
            questionNativeEt.setHint("Translation in your language.");
            questionNativeEt.setAlpha(1.0f);
            questionNativeEt.setEnabled(true);
            questionTranslateButton.setVisibility(View.VISIBLE);
        }

        // Only the question pair is shown. Every answer field, border and translate button in the
        // shared row layout is hidden.
        int[] goneResources = new int[]{
                R.id.cle_question_bottom_border,
                R.id.cle_first_answer_middle_border,
                R.id.cle_first_answer_bottom_border,
                R.id.cle_second_answer_middle_border,
                R.id.cle_first_answer_english_edittext,
                R.id.cle_first_answer_native_edittext,
                R.id.cle_second_answer_english_edittext,
                R.id.cle_second_answer_native_edittext,
                R.id.cle_first_answer_translate_imageview,
                R.id.cle_second_answer_translate_imageview,
        };
        for (int resourceId : goneResources) {
            expressionView.findViewById(resourceId).setVisibility(View.GONE);
        }

    }

    /**
     * Removes every tracked view, inflates a fresh row for each expression using the current
     * forEnglish, and then matches the English container's visibility to that flag.
     */
    private void refreshRepetitionView() {
        for (View expressionView : expressionViews) {
            expressionCt.removeView(expressionView);
        }
        for (Expression expression : expressions) {
            addRepetitionView(expression);
        }
        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes one expression's header and row together and drops the expression from the list.
     */
    class OnRemoveNoteClickListener implements View.OnClickListener {
        private Expression expression;
        private AddRepetitionActivity activity;

        public OnRemoveNoteClickListener(AddRepetitionActivity activity, Expression expression) {
            this.activity = activity;
            this.expression = expression;
        }

        @Override
        public void onClick(View v) {
            // The position is found by identity, and i*2 counts two container children for each
            // expression before it. For example, list index 2 starts at child 4, so children 4 and
            // 5 and list entry 2 are removed. If the expression is not found, index stays 0.
            int index = 0;
            for (int i = 0; i < activity.expressions.size(); i++) {
                if (activity.expressions.get(i) == expression) {
                    index = i * 2;
                    break;
                }
            }
            // The second removeViewAt uses the same index because the first removal shifts the
            // next child down into that slot.
            activity.expressionCt.removeViewAt(index);
            activity.expressionCt.removeViewAt(index);
            activity.expressions.remove(index / 2);
            // Rebuilds the menu so that Next reflects the shorter list.
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * Keeps the English field to plain ASCII on one line with single spaces, and writes the result
     * into the row's Expression on every change.
     */
    class OnQuestionEditTextChangeWatcher implements TextWatcher {

        private AddRepetitionActivity activity;
        private EditText questionEnglishEt;
        private Expression expression;
        /**
         * Set when the text had to be rewritten. The setText that follows re-enters
         * afterTextChanged, which sees the flag, only restores the cursor and then clears the
         * flag.
         */
        private boolean trigger = false;
        /**
         * The cursor position is saved before setText because setText moves the cursor.
         */
        private int cursorPosition = 0;

        public OnQuestionEditTextChangeWatcher(AddRepetitionActivity activity, EditText questionEnglishEt, Expression expression) {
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
        public void afterTextChanged(Editable s) {
            // second pass after the text was replaced below: only restore the cursor
            if (trigger) {
                // The selection is set in a posted step so it runs after setText has finished. A
                // saved position at or past the end of the shorter text falls back to the end. For
                // example, "a  b" with the cursor at 3 becomes "a b"; 3 is not below the length 3,
                // so the cursor goes to 3.
                questionEnglishEt.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cursorPosition < questionEnglishEt.getText().length()) {
                            try {
                                questionEnglishEt.setSelection(cursorPosition);
                            } catch (Exception e) {
                                // A failed setSelection is logged with the position and the text
                                // instead of being thrown.
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, questionEnglishEt.getText().toString(), e.toString()));
                            }
                        } else if (questionEnglishEt.getText().length() > 0) {
                            try {
                                questionEnglishEt.setSelection(questionEnglishEt.getText().length());
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", questionEnglishEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                trigger = false;
                return;
            }

            // Character styling spans are removed so that the field keeps only plain text.
            for (Object object : s.getSpans(0, s.length(), Object.class)) {
                if (object instanceof CharacterStyle)
                    s.removeSpan(object);
            }
            // drop non-ASCII characters, line breaks and repeated spaces
            StringBuilder strBuilder = new StringBuilder();
            for (int i = 0; i < s.toString().length(); i++) {
                char c = s.charAt(i);
                // Any char at or above 128 is dropped, including both halves of a surrogate pair,
                // so a character outside the basic plane disappears completely.
                if (c >= 128) {
                    trigger = true;
                } else {
                    strBuilder.append(c);
                }
            }
            String refined = strBuilder.toString();
            if (refined.contains("\n")) {
                trigger = true;
                refined = refined.replaceAll("\n", " ");
            }
            if (refined.contains("\r")) {
                trigger = true;
                refined = refined.replaceAll("\r", " ");
            }
            // On a longer run, replaceAll shrinks it only partly, so the loop repeats until no
            // double space is left: three spaces become two, then one.
            while(refined.contains("  ")) {
                trigger = true;
                refined = refined.replaceAll(" {2}", " ");
            }
            // The cleaned text is stored and the menu refreshed before the field itself is
            // rewritten below.
            expression.setExpression(refined);
            activity.supportInvalidateOptionsMenu();
            if (trigger) {
                cursorPosition = questionEnglishEt.getSelectionStart();
                questionEnglishEt.setText(refined);
            }
        }
    }

    /**
     * Copies the translation field into the Expression whenever it changes, unless forEnglish has
     * locked that field.
     */
    class OnTranslationEditTextChangeWatcher implements TextWatcher {
        private AddRepetitionActivity activity;
        private EditText questionNativeEt;
        private Expression expression;

        public OnTranslationEditTextChangeWatcher(AddRepetitionActivity activity, EditText questionNativeEt, Expression expression) {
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
                String replaced = s.toString();
                expression.setNativeExpression(replaced);
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    class OnQuestionEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddRepetitionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnQuestionEditTextFocusChangeListener(AddRepetitionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!activity.forEnglish) {
                    if (expression.getNativeExpression().equals("") && !expression.getExpression().equals("")) {
                        if (expression.isEditted()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!expression.isQuestionTranslationStarted()) {
                                        questionProgress.setVisibility(View.VISIBLE);
                                        questionProgress.animateProgress();
                                        questionNativeEt.setText("");
                                        expression.setQuestionTranslationStarted(true);
                                        expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                expression.setQuestionTranslationStarted(false);
                                                if (networkError) {
                                                    activity.showNetworkError();
                                                    questionProgress.setVisibility(View.GONE);
                                                } else {
                                                    activity.hideNetworkError();
                                                    if (success) {
                                                        questionProgress.setVisibility(View.GONE);
                                                        new Handler().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                questionNativeEt.append(expression.getNativeExpression());
                                                                activity.supportInvalidateOptionsMenu();
                                                            }
                                                        });
                                                    } else {
                                                        questionProgress.setVisibility(View.GONE);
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
            }
        }
    }

    class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddRepetitionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnTranslationEditTextFocusChangeListener(AddRepetitionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (!activity.forEnglish) {
                    if (expression.isEditted() || (expression.getNativeExpression().equals("") && !expression.getExpression().equals(""))) {
                        expression.setQuestionTranslationStarted(true);
                        questionProgress.setVisibility(View.VISIBLE);
                        questionProgress.animateProgress();
                        final String previousTranslation = questionNativeEt.getText().toString();
                        questionNativeEt.setText("");
                        expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                            @Override
                            public void onDone(boolean success, boolean networkError) {
                                expression.setQuestionTranslationStarted(false);
                                if (networkError) {
                                    activity.showNetworkError();
                                    questionProgress.setVisibility(View.GONE);
                                    questionNativeEt.setText(previousTranslation);
                                } else {
                                    activity.hideNetworkError();
                                    if (success) {
                                        questionProgress.setVisibility(View.GONE);
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                questionNativeEt.append(expression.getNativeExpression());
                                                activity.supportInvalidateOptionsMenu();
                                            }
                                        });
                                    } else {
                                        questionProgress.setVisibility(View.GONE);
                                        questionNativeEt.setText(previousTranslation);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Translates one row on demand. The field is cleared while the progress dots run, the earlier
     * text is put back on any failure, and on success the new translation is appended in a posted
     * step and the menu is refreshed.
     */
    class OnQuestionTranslationClickListener implements View.OnClickListener {
        private AddRepetitionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnQuestionTranslationClickListener(AddRepetitionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onClick(View view) {
            // The started flag is set before the request and cleared first thing in the callback,
            // whatever the outcome.
            expression.setQuestionTranslationStarted(true);
            questionProgress.setVisibility(View.VISIBLE);
            questionProgress.animateProgress();
            final String previousTranslation = questionNativeEt.getText().toString();
            questionNativeEt.setText("");
            expression.setEditted(true);
            expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                @Override
                public void onDone(boolean success, boolean networkError) {
                    expression.setQuestionTranslationStarted(false);
                    if (networkError) {
                        activity.showNetworkError();
                        questionProgress.setVisibility(View.GONE);
                        questionNativeEt.setText(previousTranslation);
                    } else {
                        activity.hideNetworkError();
                        if (success) {
                            questionProgress.setVisibility(View.GONE);
                            // Appending to the field fires the translation watcher, which writes
                            // the field text back into the native expression before the menu
                            // refresh.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    questionNativeEt.append(expression.getNativeExpression());
                                    activity.supportInvalidateOptionsMenu();
                                }
                            });
                        } else {
                            questionProgress.setVisibility(View.GONE);
                            questionNativeEt.setText(previousTranslation);
                        }
                    }
                }
            });
        }
    }
}
