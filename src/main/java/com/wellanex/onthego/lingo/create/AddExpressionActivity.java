/*
 * Shows an editor where the user writes question and answer expressions for a topic, in English
 * and optionally in their own language, before moving on to choose a theme. onCreate reads the
 * topic and edit flag from the launch intent, may ask once whether an English base-language user
 * is a native speaker, then builds one view block per Expression. Each block's text watchers write
 * the field contents back into the shared expressions list and refresh the menu, so the Next item
 * is enabled only while every required field is filled. Translation buttons call the
 * Expression/Answer translators and append the result into the native field. Next trims and checks
 * the text, runs the topic's content check, then opens the theme chooser.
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
import com.wellanex.onthego.objects.lingo.Answer;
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

public class AddExpressionActivity extends BaseActivity {

    /**
     * ButterKnife fills these package-private fields when onCreate calls bind. The generated
     * binder assigns them directly and clears them on unbind.
     */
    @Bind(R.id.aae_top)
    ScrollView topCt;

    @Bind(R.id.aae_expression_container)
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
     * Arrives as a serialized intent extra. The edited expressions are handed back to it before it
     * is passed on to the theme chooser.
     */
    private Topic topic;
    /**
     * Holds one entry per expression block, in the same order as the blocks in expressionCt.
     * OnRemoveNoteClickListener depends on that order to turn a list index into a view position.
     */
    private ArrayList<Expression> expressions;
    /**
     * Records every header and expression view this activity inflates, so refreshExpressionView
     * can take them out of the container before rebuilding it.
     */
    private ArrayList<View> expressionViews = new ArrayList<>();

    /**
     * When true, the native-language fields are disabled and their watchers store nothing. It is
     * read by addExpressionView and by every listener below.
     */
    private boolean forEnglish;

    /**
     * Controls whether onCreate loads the topic's existing expressions or starts from one blank
     * expression. The value is also forwarded to the theme chooser.
     */
    private boolean editting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expression);
        ButterKnife.bind(this);

        setTitle("");
        Intent intent = getIntent();
        // Defaults to false, so a launch without the "edit" extra creates a new set of
        // expressions.
        editting = intent.getBooleanExtra("edit", false);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
            bar.setElevation(0.0f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        // The topic is taken from the intent here, whether or not editting is set. In edit mode it
        // must already carry expressions.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        aiTranslationIv.setImageResource(R.mipmap.ic_lingo_ai_translation);

        changeLanguageIv.setImageResource(R.mipmap.ic_lingo_change_language);
        contentTv.setTextColor(Color.WHITE);

        ImageView imageView = (ImageView) findViewById(R.id.clef_add_imageview);
        imageView.setColorFilter(Color.parseColor("#FF06ACEE"));

        forEnglish = false;
        UserPref userPref = new UserPref(this);
        // The English container is shown or hidden only on this branch. For any other base
        // language it keeps whatever visibility the layout gives it.
        if (userPref.getBaseLanguage().equals("English")) {
            // The warning flag is saved before the dialog shows, so the prompt appears at most
            // once. This holds even if the user leaves without answering.
            if (!userPref.isEnglishWarningSeen()) {
                forEnglish = true;
                userPref.setEnglishWarningSeen(true);

                String msg = "Are you an English Native Speaker?\n\nIf not, tap \"No\" and select your native language you use in your daily life.";
                Spannable s = new SpannableString(msg);
                // The first 35 characters are the 34-character question plus the newline after it.
                // Only the question line is bold, and the explanation below it stays normal
                // weight.
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new StyleSpan(Typeface.NORMAL), 35, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                View dialogView = Utils.createInfoDialog(this, s);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText("No");
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        Intent chooseIntent = new Intent(AddExpressionActivity.this, ChooseBaseLanguageActivity.class);
                        chooseIntent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
                        // Request code 1 returns through onActivityResult. A RESULT_OK there
                        // recomputes forEnglish and rebuilds the blocks.
                        startActivityForResult(chooseIntent, 1);
                    }
                });

                View separatorVw = dialogView.findViewById(R.id.dai_vertical_border);
                separatorVw.setVisibility(View.VISIBLE);

                Button ok = (Button) dialogView.findViewById(R.id.dai_ok_button);
                ok.setText("Yes");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
                // An English base language whose warning was already seen counts as English-only
                // input straight away. The dialog branch above also sets the flag to true.
                forEnglish = true;
            }

            // In the dialog case the container is shown at once. It stays shown until a changed
            // language is picked and refreshExpressionView hides it.
            forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
        }

        // In edit mode the blocks are rebuilt from the topic's own list, so edits in the watchers
        // change that same list. A new topic starts with one empty expression.
        if (editting) {
            expressions = topic.getExpressions();
            refreshExpressionView();
        } else {
            expressions = new ArrayList<>();
            addExpression();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item is the only menu item handled here. Every path still falls through to super,
        // which returns the platform's result.
        if (item.getItemId() == R.id.mln_next) {
            // Full-width punctuation is stripped; any other non-ASCII character is rejected
            Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
            // Each expression's question and first answer go through the same check: the first
            // non-ASCII character found decides the outcome. If that character is one of the
            // listed full-width marks, every occurrence of it is removed. Any other non-ASCII
            // character stops the whole loop.
            for (Expression expression : expressions) {
                Matcher matcher1 = pattern.matcher(expression.getExpression());
                if (matcher1.find()) {
                    if (Arrays.asList("＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？").contains(matcher1.group())) {
                        // The native text is only trimmed, because non-ASCII characters are
                        // expected in the user's own language.
                        expression.setExpression(expression.getExpression().replaceAll(matcher1.group(), "").trim());
                        expression.setNativeExpression(expression.getNativeExpression().trim());
                    } else {
                        // Returning here leaves topic.setExpressions uncalled, and the user stays
                        // on this screen to fix the text. Expressions checked earlier in the loop
                        // keep their trimmed values.
                        Utils.createAlert(this, "Please enter only English in the English text field.");
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    expression.setExpression(expression.getExpression().trim());
                    expression.setNativeExpression(expression.getNativeExpression().trim());
                }

                // Only answer index 0 is checked. This assumes every expression has at least one
                // Answer.
                Matcher matcher2 = pattern.matcher(expression.getAnswers().get(0).getEnglish());
                if (matcher2.find()) {
                    if (Arrays.asList("＂", "”", "！", "＇", "，", "．", "／", "：", "；", "？").contains(matcher2.group())) {
                        String answer = expression.getAnswers().get(0).getEnglish().replaceAll(matcher2.group(), "").trim();
                        expression.getAnswers().get(0).setEnglish(answer);
                        expression.getAnswers().get(0).setNativeAnswer(expression.getAnswers().get(0).getNativeAnswer().trim());
                    } else {
                        Utils.createAlert(this, "Please enter only English in the English text field.");
                        return super.onOptionsItemSelected(item);
                    }
                } else {
                    expression.getAnswers().get(0).setEnglish(expression.getAnswers().get(0).getEnglish().trim());
                    expression.getAnswers().get(0).setNativeAnswer(expression.getAnswers().get(0).getNativeAnswer().trim());
                }
            }
            // The list is handed to the topic only after every expression passes. This makes sure
            // the content check and the next screen see the trimmed text.
            topic.setExpressions(expressions);

            // The content check runs asynchronously, so navigation happens inside the callback. A
            // network error shows the activity's error state, and flagged content shows an alert.
            topic.obsceneCheck(this, new Topic.OnTopicProcessListener() {
                @Override
                public void onDone(boolean isObscene, boolean isError) {
                    if (isError) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (isObscene) {
                            Utils.createAlert(AddExpressionActivity.this, "Objectional content is included in your expression. Please erase it and try again.");
                        } else {
                            Intent intent = new Intent(AddExpressionActivity.this, ChooseThemeActivity.class);
                            intent.putExtra("topic", topic);
                            intent.putExtra("type", Constants.ThemeChooseType.LINGO_TOPIC_THEME);
                            intent.putExtra("edit", editting);
                            // Request code 0. The theme chooser's result is handled in
                            // onActivityResult to finish this screen or reload the topic.
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is the Next item inflated from menu_lingo_next. The watchers call
        // supportInvalidateOptionsMenu after each edit, so this re-runs and the item tracks
        // whether all required text is present.
        if (!onAvailabilityChange()) {
            menu.getItem(0).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1 from the theme chooser is passed straight up and this screen closes.
        // This lets the whole creation flow end together.
        if (requestCode == 0) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == RESULT_OK) {
                // This reloads the topic from this activity's own launch intent, not from the
                // returned data.
                topic = (Topic) getIntent().getSerializableExtra("topic");
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The language may have changed in the chooser, so forEnglish is read fresh from
                // preferences. The blocks are rebuilt so the native fields' enabled state and
                // hints follow it.
                forEnglish = new UserPref(this).getBaseLanguage().equals("English");
                refreshExpressionView();
            }
        }
    }

    /**
     * Returns false as soon as any expression lacks a required field, and true for an empty list.
     * The English question and first English answer are always required.
     */
    private boolean onAvailabilityChange() {
        for (Expression expression : expressions) {
            if (expression.getExpression().equals("") || expression.getAnswers().get(0).getEnglish().equals("")) {
                return false;
            }

            // The native question and native first answer are required only when the stored base
            // language is not English. The preference is re-read for each expression.
            if (!(new UserPref(this).getBaseLanguage().equals("English"))) {
                if (expression.getNativeExpression().equals("") || expression.getAnswers().get(0).getNativeAnswer().equals("")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The new expression is added to the list before its views are built. This keeps list order
     * and view order in step for removal.
     */
    private void addExpression() {
        Expression expression = new Expression();
        expressions.add(expression);

        addExpressionView(expression);
    }

    private void addExpressionView(final Expression expression) {
        // New blocks are inserted just above addMoreLt, so the add button always stays last in the
        // container.
        int addMorePos = expressionCt.indexOfChild(addMoreLt);

        LayoutInflater inflater = LayoutInflater.from(this);
        // A removable header is inserted only when the container already holds more than two
        // children. Its position is then moved up by one, so the expression view lands right after
        // its header.
        if (expressionCt.getChildCount() > 2) {
            View childView = inflater.inflate(R.layout.container_lingo_expression_header, expressionCt, false);
            expressionCt.addView(childView, addMorePos);
            ++addMorePos;

            childView.findViewById(R.id.cleh_remove_imageview)
                    .setOnClickListener(new OnRemoveNoteClickListener(this, expression));
            // Headers are recorded too, so that refreshExpressionView removes them with the
            // expression views.
            expressionViews.add(childView);
        }

        View childView = inflater.inflate(R.layout.container_lingo_expression, expressionCt, false);
        expressionCt.addView(childView, addMorePos);

        // Listeners below are attached before each setText, so filling in the stored text passes
        // through the watchers. For example, the English watcher writes the cleaned value back
        // into the expression.
        expressionViews.add(childView);

        EditText editText;

        final EditText questionNativeEt;
        final EditText firstAnswerNativeEt;
        final DotProgressView questionProgress;
        final ImageView questionTranslateIv;
        final DotProgressView firstAnswerProgress;
        final ImageView firstAnswerTranslateIv;

        editText = (EditText) childView.findViewById(R.id.cle_question_english_edittext);
        // The English watcher needs the EditText itself because it may rewrite the field's text
        // and restore the cursor. The native watchers only need the expression.
        editText.addTextChangedListener(new OnQuestionEditTextChangeWatcher(this, editText, expression));
        editText.setHint("Question in English");
        editText.setText(expression.getExpression());

        questionNativeEt = (EditText) childView.findViewById(R.id.cle_question_native_edittext);
        questionNativeEt.addTextChangedListener(new OnTranslationEditTextChangeWatcher(this, expression));
        questionNativeEt.setHint("Translation in your language");
        questionNativeEt.setText(expression.getNativeExpression());

        editText = (EditText) childView.findViewById(R.id.cle_first_answer_english_edittext);
        editText.addTextChangedListener(new OnFirstAnswerEnglishEditTextChangeWatcher(this, editText, expression));
        // This reads answer index 0, so an Expression is assumed to start with at least one
        // Answer.
        editText.setText(expression.getAnswers().get(0).getEnglish());

        firstAnswerNativeEt = (EditText) childView.findViewById(R.id.cle_first_answer_native_edittext);
        firstAnswerNativeEt.addTextChangedListener(new OnFirstAnswerNativeEditTextChangeWatcher(this, expression));
        firstAnswerNativeEt.setText(expression.getAnswers().get(0).getNativeAnswer());

        questionProgress = (DotProgressView) childView.findViewById(R.id.cle_question_progress);
        questionTranslateIv = (ImageView) childView.findViewById(R.id.cle_question_translate_imageview);
        firstAnswerProgress = (DotProgressView) childView.findViewById(R.id.cle_first_answer_progress);
        firstAnswerTranslateIv = (ImageView) childView.findViewById(R.id.cle_first_answer_translate_imageview);

        // The translate buttons get the progress view and native field of this same block. The
        // translation therefore lands in the right row even when there are many blocks.
        questionTranslateIv.setOnClickListener(new OnQuestionTranslationClickListener(this, expression, questionProgress, questionNativeEt));
        firstAnswerTranslateIv.setOnClickListener(new OnFirstAnswerTranslationClickListener(this, expression, firstAnswerProgress, firstAnswerNativeEt));

        // For English-only input, the native fields are dimmed to 30% opacity, disabled, and their
        // translate buttons hidden. The other branch restores full opacity, enables them, and
        // shows the buttons, because a rebuild can flip the mode.
        if (forEnglish) {
            questionNativeEt.setHint("AI Translation will be added here.");
            questionNativeEt.setAlpha(0.3f);
            questionNativeEt.setEnabled(false);
            questionTranslateIv.setVisibility(View.GONE);
            firstAnswerNativeEt.setHint("Answer: AI Translation");
            firstAnswerNativeEt.setAlpha(0.3f);
            firstAnswerNativeEt.setEnabled(false);
            firstAnswerTranslateIv.setVisibility(View.GONE);
        } else {
            questionNativeEt.setHint("Question in your language");
            questionNativeEt.setAlpha(1.0f);
            questionNativeEt.setEnabled(true);
            questionTranslateIv.setVisibility(View.VISIBLE);
            firstAnswerNativeEt.setHint("Answer in your language");
            firstAnswerNativeEt.setAlpha(1.0f);
            firstAnswerNativeEt.setEnabled(true);
            firstAnswerTranslateIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every recorded view, then inflates a fresh block for each expression in order.
     * Finally it applies the current forEnglish to the English container.
     */
    private void refreshExpressionView() {
        for (View view : expressionViews) {
            expressionCt.removeView(view);
        }
        for (Expression expression : expressions) {
            addExpressionView(expression);
        }
        forEnglishCt.setVisibility(forEnglish ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.clef_add_container)
    void onAddClick() {
        // Focus moves to the container first, so any field being edited gives up focus before the
        // new block appears.
        expressionCt.requestFocus();
        addExpression();
    }

    @OnClick(R.id.clef_change_language_imageview)
    void onChangeLanguage() {
        // Focus is taken from the current field before leaving. The chosen language comes back
        // through request code 1.
        expressionCt.requestFocus();

        Intent intent = new Intent(this, ChooseBaseLanguageActivity.class);
        intent.putExtra("type", Constants.BaseLanguageChooseType.LINGO_TOPIC_LANGUAGE);
        startActivityForResult(intent, 1);
    }

    /**
     * Starts an automatic translation of the question when its English field loses focus. This
     * happens only when the user is not English-only, the native text is empty, the English text
     * is not, and the expression is marked edited.
     */
    class OnQuestionEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnQuestionEditTextFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus && !activity.forEnglish &&
                    expression.getNativeExpression().equals("") && !expression.getExpression().equals("") &&
                    expression.isEditted()) {

                // The 150 ms delay gives any other translation path a chance to set the started
                // flag first. The check inside then skips a second request for the same question.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The started flag is set before the request and cleared in its callback,
                        // so at most one automatic question translation runs per expression at a
                        // time.
                        if (!expression.isQuestionTranslationStarted()) {
                            questionProgress.setVisibility(View.VISIBLE);
                            questionProgress.animateProgress();
                            questionNativeEt.setText("");
                            expression.setQuestionTranslationStarted(true);
                            expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                                @Override
                                public void onDone(boolean isSuccess, boolean isError) {
                                    expression.setQuestionTranslationStarted(false);
                                    if (isError) {
                                        activity.showNetworkError();
                                    } else {
                                        activity.hideNetworkError();

                                        if (isSuccess) {
                                            questionProgress.setVisibility(View.GONE);

                                            // The append is posted rather than run directly.
                                            // Appending into the cleared field fires the native
                                            // watcher, which stores the translation in the
                                            // expression, and the menu refresh then re-evaluates
                                            // Next.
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
     * Translates the question when its native field gains focus. The condition reads as "edited"
     * OR ("native empty" AND "English not empty"), because && binds tighter than ||.
     */
    class OnTranslationEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnTranslationEditTextFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus && !activity.forEnglish) {
                // Unlike the blur listener, this path does not check the started flag, and it
                // clears the native field before the request returns.
                if (expression.isEditted() ||
                        expression.getNativeExpression().equals("") && !expression.getExpression().equals("")) {

                    expression.setQuestionTranslationStarted(true);
                    questionProgress.setVisibility(View.VISIBLE);
                    questionProgress.animateProgress();
                    questionNativeEt.setText("");
                    expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                        @Override
                        public void onDone(boolean isSuccess, boolean isError) {
                            expression.setQuestionTranslationStarted(false);
                            if (isError) {
                                activity.showNetworkError();
                            } else {
                                activity.hideNetworkError();

                                if (isSuccess) {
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
        }
    }

    /**
     * Cleans the English question text as it is typed or pasted, using the trigger field to tell a
     * user edit from its own rewrite. A user edit is cleaned, stored in the expression and, if it
     * changed, pushed back with setText. That setText re-enters afterTextChanged with trigger set,
     * so the second call only restores the cursor and resets the flag.
     */
    class OnQuestionEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private EditText questionEt;
        private Expression expression;
        /**
         * Set during a cleaning pass when the text had to change. It is consumed by the nested
         * callback caused by setText.
         */
        private boolean trigger = false;
        /**
         * The cursor offset captured just before the rewrite. It is restored on the next UI pass,
         * once the new text is in place.
         */
        private int cursorPosition = 0;

        public OnQuestionEditTextChangeWatcher(AddExpressionActivity activity, EditText questionEt, Expression expression) {
            this.activity = activity;
            this.questionEt = questionEt;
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
            // This is the re-entrant call from setText below. No cleaning happens here, which
            // stops the watcher from looping on its own change.
            if (trigger) {
                questionEt.post(new Runnable() {
                    @Override
                    public void run() {
                        // The saved offset may now be past the end, because cleaning can shorten
                        // the text. In that case the cursor goes to the end instead, and an empty
                        // field is left alone.
                        if (cursorPosition < questionEt.getText().length()) {
                            try {
                                questionEt.setSelection(cursorPosition);
                            } catch (Exception e) {
                                // A failed setSelection is logged with the offset and text, not
                                // rethrown, so a cursor error cannot crash the editor.
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, questionEt.getText().toString(), e.toString()));
                            }
                        } else if (questionEt.getText().length() > 0) {
                            try {
                                questionEt.setSelection(questionEt.getText().length());
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", questionEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                this.trigger = false;
                return;
            }

            // Character styling that came in with pasted text is removed from the editable in
            // place.
            CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
            for (Object style : styles) {
                if (style instanceof CharacterStyle) {
                    s.removeSpan(style);
                }
            }
            StringBuilder builder = new StringBuilder();

            // Only characters below 128, the ASCII range, are kept. Any dropped character sets
            // trigger, so the field is rewritten.
            for (int i = 0; i < s.toString().length(); i++) {
                char ch = s.charAt(i);
                if ((int) ch < 128) {
                    builder.append(ch);
                } else {
                    trigger = true;
                }
            }

            String text = builder.toString();
            if (text.contains("\n")) {
                trigger = true;
                text = text.replaceAll("\n", " ");
            }
            if (text.contains("\r")) {
                trigger = true;
                text = text.replaceAll("\r", " ");
            }
            // Each replaceAll only halves runs of spaces, so the loop repeats until none are left.
            // Four spaces become two on the first pass and one on the second.
            while (text.contains("  ")) {
                trigger = true;
                text = text.replaceAll(" {2}", " ");
            }

            // The cleaned text is stored before the field is rewritten. The re-entrant call
            // returns early and never stores anything itself.
            expression.setExpression(text);
            activity.supportInvalidateOptionsMenu();

            // The cursor is read before setText moves it. For example, typing a newline into
            // "ab|c" stores "ab c" and restores the cursor at offset 3.
            if (trigger) {
                cursorPosition = questionEt.getSelectionStart();
                questionEt.setText(text);
            }
        }
    }

    /**
     * Applies the same cleaning and cursor handling as the question watcher, but to the first
     * answer's English text, which it stores in answer index 0.
     */
    class OnFirstAnswerEnglishEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private EditText firstAnswerEnglishEt;
        private Expression expression;
        private boolean trigger = false;
        private int cursorPosition = 0;

        public OnFirstAnswerEnglishEditTextChangeWatcher(AddExpressionActivity activity, EditText firstAnswerEnglishEt, Expression expression) {
            this.activity = activity;
            this.firstAnswerEnglishEt = firstAnswerEnglishEt;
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
            if (trigger) {
                firstAnswerEnglishEt.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cursorPosition < firstAnswerEnglishEt.getText().length()) {
                            try {
                                firstAnswerEnglishEt.setSelection(cursorPosition);
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, firstAnswerEnglishEt.getText().toString(), e.toString()));
                            }
                        } else if (firstAnswerEnglishEt.getText().length() > 0) {
                            try {
                                firstAnswerEnglishEt.setSelection(firstAnswerEnglishEt.getText().length());
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", firstAnswerEnglishEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                this.trigger = false;
                return;
            }

            CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
            for (Object style : styles) {
                if (style instanceof CharacterStyle) {
                    s.removeSpan(style);
                }
            }
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < s.toString().length(); i++) {
                char ch = s.charAt(i);
                if ((int) ch < 128) {
                    builder.append(ch);
                } else {
                    trigger = true;
                }
            }

            String text = builder.toString();
            if (text.contains("\n")) {
                trigger = true;
                text = text.replaceAll("\n", " ");
            }
            if (text.contains("\r")) {
                trigger = true;
                text = text.replaceAll("\r", " ");
            }
            while (text.contains("  ")) {
                trigger = true;
                text = text.replaceAll(" {2}", " ");
            }

            expression.getAnswers().get(0).setEnglish(text);
            activity.supportInvalidateOptionsMenu();

            if (trigger) {
                cursorPosition = firstAnswerEnglishEt.getSelectionStart();
                firstAnswerEnglishEt.setText(text);
            }
        }
    }

    /**
     * Translates the first answer when its native field gains focus. It uses the same
     * edited-or-missing test as the question's focus listener, applied to answer index 0.
     */
    class OnFirstAnswerNativeEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView firstAnswerProgress;
        private EditText firstAnswerNativeEt;

        public OnFirstAnswerNativeEditTextFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.firstAnswerProgress = firstAnswerProgress;
            this.firstAnswerNativeEt = firstAnswerNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Answer answer = expression.getAnswers().get(0);
            // This reads the outer activity's forEnglish directly rather than through the activity
            // field. Both refer to the same instance here.
            if (hasFocus && !forEnglish) {
                if (answer.isEditted() ||
                        answer.getNativeAnswer().equals("") && !answer.getEnglish().equals("")) {

                    expression.setFirstAnswerTranslationStarted(true);
                    firstAnswerProgress.setVisibility(View.VISIBLE);
                    firstAnswerProgress.animateProgress();
                    firstAnswerNativeEt.setText("");
                    expression.getAnswers().get(0).translateAnswer(AddExpressionActivity.this, new Answer.OnAnswerProcessListener() {
                        @Override
                        public void onDone(boolean isSuccess, boolean isError) {
                            expression.setFirstAnswerTranslationStarted(false);
                            if (isError) {
                                activity.showNetworkError();
                            } else {
                                activity.hideNetworkError();

                                if (isSuccess) {
                                    firstAnswerProgress.setVisibility(View.GONE);

                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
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
     * Copies the native question text into the expression on every change and refreshes the menu.
     * It also captures text appended by the translation callbacks.
     */
    class OnTranslationEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private Expression expression;

        public OnTranslationEditTextChangeWatcher(AddExpressionActivity activity, Expression expression) {
            this.activity = activity;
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
            // In English-only mode, changes are not stored. The disabled native field's text never
            // reaches the expression.
            if (!activity.forEnglish) {
                String text = s.toString();
                expression.setNativeExpression(text);
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Translates the question on demand. The current native text is kept so a network failure can
     * put it back.
     */
    class OnQuestionTranslationClickListener implements View.OnClickListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView questionProgress;
        private EditText questionNativeEt;

        public OnQuestionTranslationClickListener(AddExpressionActivity activity, Expression expression, DotProgressView questionProgress, EditText questionNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.questionProgress = questionProgress;
            this.questionNativeEt = questionNativeEt;
        }

        @Override
        public void onClick(View view) {
            expression.setQuestionTranslationStarted(true);
            questionProgress.setVisibility(View.VISIBLE);
            questionProgress.animateProgress();
            // The old text is captured before clearing. On error it is restored and the progress
            // view hidden, so a failed request leaves the field as it was.
            final String previousNative = questionNativeEt.getText().toString();
            questionNativeEt.setText("");
            // Marking the expression edited makes the focus listeners treat its native text as
            // needing a fresh translation.
            expression.setEditted(true);
            expression.translateExpression(activity, new Expression.OnExpressionProcessListener() {
                @Override
                public void onDone(boolean isSuccess, boolean isError) {
                    expression.setQuestionTranslationStarted(false);
                    if (isError) {
                        questionProgress.setVisibility(View.GONE);
                        questionNativeEt.setText(previousNative);
                        activity.showNetworkError();
                    } else {
                        activity.hideNetworkError();

                        if (isSuccess) {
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

    /**
     * Removes one expression together with its two views. It finds the expression's list index i
     * by identity and assumes its views sit at container positions 2i and 2i + 1.
     */
    class OnRemoveNoteClickListener implements View.OnClickListener {
        private AddExpressionActivity activity;
        private Expression expression;

        public OnRemoveNoteClickListener(AddExpressionActivity activity, Expression expression) {
            this.activity = activity;
            this.expression = expression;
        }

        @Override
        public void onClick(View view) {
            int viewPos = 0;
            // If the expression is not found, viewPos stays 0 and the first two children are
            // removed.
            for (int i = 0; i < activity.expressions.size(); ++i) {
                if (activity.expressions.get(i) == expression) {
                    viewPos = 2 * i;
                    break;
                }
            }

            // The same index is removed twice because the first removal shifts the next view down.
            // For i = 3, children 6 and 7 go, then expressions.remove(3).
            activity.expressionCt.removeViewAt(viewPos);
            activity.expressionCt.removeViewAt(viewPos);
            activity.expressions.remove(viewPos / 2);

            // Dropping an expression can make every remaining one complete, so Next is
            // re-evaluated.
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * When the first answer's English field loses focus and its native answer is empty, this
     * starts an automatic translation after 150 ms. Unlike the question version, it does not
     * require the edited flag.
     */
    class OnFirstAnswerEnglishFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView firstAnswerProgress;
        private EditText firstAnswerNativeEt;

        public OnFirstAnswerEnglishFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.firstAnswerProgress = firstAnswerProgress;
            this.firstAnswerNativeEt = firstAnswerNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The test reads answer index 0 at focus time. The delayed task re-checks the started
            // flag before sending a request.
            if (!hasFocus && !activity.forEnglish &&
                    expression.getAnswers().get(0).getNativeAnswer().equals("")) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!expression.isFirstAnswerTranslationStarted()) {
                            expression.setFirstAnswerTranslationStarted(true);
                            firstAnswerProgress.setVisibility(View.VISIBLE);
                            firstAnswerProgress.animateProgress();
                            firstAnswerNativeEt.setText("");
                            expression.getAnswers().get(0).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
                                @Override
                                public void onDone(boolean isSuccess, boolean isError) {
                                    expression.setFirstAnswerTranslationStarted(false);
                                    if (isError) {
                                        activity.showNetworkError();
                                    } else {
                                        activity.hideNetworkError();

                                        if (isSuccess) {
                                            firstAnswerProgress.setVisibility(View.GONE);

                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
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
     * Works like the first answer's focus listener but uses answer index 1, so the expression must
     * hold at least two answers.
     */
    class OnSecondAnswerNativeEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView secondAnswerProgress;
        private EditText secondAnswerNativeEt;

        public OnSecondAnswerNativeEditTextFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.secondAnswerProgress = secondAnswerProgress;
            this.secondAnswerNativeEt = secondAnswerNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Answer answer = expression.getAnswers().get(1);
            if (hasFocus && !activity.forEnglish) {
                if (answer.isEditted() ||
                        answer.getNativeAnswer().equals("") && !answer.getEnglish().equals("")) {

                    expression.setSecondAnswerTranslationStarted(true);
                    secondAnswerProgress.setVisibility(View.VISIBLE);
                    secondAnswerProgress.animateProgress();
                    secondAnswerNativeEt.setText("");
                    expression.getAnswers().get(1).translateAnswer(AddExpressionActivity.this, new Answer.OnAnswerProcessListener() {
                        @Override
                        public void onDone(boolean isSuccess, boolean isError) {
                            expression.setSecondAnswerTranslationStarted(false);
                            if (isError) {
                                activity.showNetworkError();
                            } else {
                                activity.hideNetworkError();

                                if (isSuccess) {
                                    secondAnswerProgress.setVisibility(View.GONE);

                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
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
     * Translates the first answer on demand. If the request fails, it restores the earlier native
     * text.
     */
    class OnFirstAnswerTranslationClickListener implements View.OnClickListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView firstAnswerProgress;
        private EditText firstAnswerNativeEt;

        public OnFirstAnswerTranslationClickListener(AddExpressionActivity activity, Expression expression, DotProgressView firstAnswerProgress, EditText firstAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.firstAnswerProgress = firstAnswerProgress;
            this.firstAnswerNativeEt = firstAnswerNativeEt;
        }

        @Override
        public void onClick(View view) {
            expression.setFirstAnswerTranslationStarted(true);
            firstAnswerProgress.setVisibility(View.VISIBLE);
            firstAnswerProgress.animateProgress();
            final String previousNative = firstAnswerNativeEt.getText().toString();
            firstAnswerNativeEt.setText("");
            // Marks answer 0 as edited, so a later focus on its native field triggers another
            // translation.
            expression.getAnswers().get(0).setEditted(true);
            expression.getAnswers().get(0).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
                @Override
                public void onDone(boolean isSuccess, boolean isError) {
                    expression.setFirstAnswerTranslationStarted(false);
                    if (isError) {
                        firstAnswerProgress.setVisibility(View.GONE);
                        firstAnswerNativeEt.setText(previousNative);
                        activity.showNetworkError();
                    } else {
                        activity.hideNetworkError();

                        if (isSuccess) {
                            firstAnswerProgress.setVisibility(View.GONE);

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    firstAnswerNativeEt.append(expression.getAnswers().get(0).getNativeAnswer());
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
     * Does the same on-demand translation as the first-answer button, for answer index 1 and its
     * own progress view and field.
     */
    class OnSecondAnswerTranslationClickListener implements View.OnClickListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView secondAnswerProgress;
        private EditText secondAnswerNativeEt;

        public OnSecondAnswerTranslationClickListener(AddExpressionActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.secondAnswerProgress = secondAnswerProgress;
            this.secondAnswerNativeEt = secondAnswerNativeEt;
        }

        @Override
        public void onClick(View view) {
            expression.setSecondAnswerTranslationStarted(true);
            secondAnswerProgress.setVisibility(View.VISIBLE);
            secondAnswerProgress.animateProgress();
            final String previousNative = secondAnswerNativeEt.getText().toString();
            secondAnswerNativeEt.setText("");
            expression.getAnswers().get(1).setEditted(true);
            expression.getAnswers().get(1).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
                @Override
                public void onDone(boolean isSuccess, boolean isError) {
                    expression.setSecondAnswerTranslationStarted(false);
                    if (isError) {
                        secondAnswerProgress.setVisibility(View.GONE);
                        secondAnswerNativeEt.setText(previousNative);
                        activity.showNetworkError();
                    } else {
                        activity.hideNetworkError();

                        if (isSuccess) {
                            secondAnswerProgress.setVisibility(View.GONE);

                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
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
     * Starts a delayed automatic translation of answer index 1 when its English field loses focus
     * and the native answer is empty. It follows the first-answer flow.
     */
    class OnSecondAnswerEnglishEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private AddExpressionActivity activity;
        private Expression expression;
        private DotProgressView secondAnswerProgress;
        private EditText secondAnswerNativeEt;

        public OnSecondAnswerEnglishEditTextFocusChangeListener(AddExpressionActivity activity, Expression expression, DotProgressView secondAnswerProgress, EditText secondAnswerNativeEt) {
            this.activity = activity;
            this.expression = expression;
            this.secondAnswerProgress = secondAnswerProgress;
            this.secondAnswerNativeEt = secondAnswerNativeEt;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus && !activity.forEnglish &&
                    expression.getAnswers().get(1).getNativeAnswer().equals("")) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!expression.isSecondAnswerTranslationStarted()) {
                            expression.setSecondAnswerTranslationStarted(true);
                            secondAnswerProgress.setVisibility(View.VISIBLE);
                            secondAnswerProgress.animateProgress();
                            secondAnswerNativeEt.setText("");
                            expression.getAnswers().get(1).translateAnswer(activity, new Answer.OnAnswerProcessListener() {
                                @Override
                                public void onDone(boolean isSuccess, boolean isError) {
                                    expression.setSecondAnswerTranslationStarted(false);
                                    if (isError) {
                                        activity.showNetworkError();
                                    } else {
                                        activity.hideNetworkError();

                                        if (isSuccess) {
                                            secondAnswerProgress.setVisibility(View.GONE);

                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    secondAnswerNativeEt.append(expression.getAnswers().get(1).getNativeAnswer());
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
     * Stores the first answer's native text in answer index 0 on every change, unless input is
     * English-only. Translation appends arrive through this watcher too.
     */
    class OnFirstAnswerNativeEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private Expression expression;

        public OnFirstAnswerNativeEditTextChangeWatcher(AddExpressionActivity activity, Expression expression) {
            this.activity = activity;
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
                String text = s.toString();
                expression.getAnswers().get(0).setNativeAnswer(text);
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Stores native text into answer index 1 under the same English-only rule as the first-answer
     * watcher.
     */
    class OnSecondAnswerNativeEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private Expression expression;

        public OnSecondAnswerNativeEditTextChangeWatcher(AddExpressionActivity activity, Expression expression) {
            this.activity = activity;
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
                String text = s.toString();
                expression.getAnswers().get(1).setNativeAnswer(text);
                activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Cleans second-answer English text with the same ASCII, line-break and space rules and cursor
     * restore as the question watcher.
     */
    class OnSecondAnswerEnglishEditTextChangeWatcher implements TextWatcher {
        private AddExpressionActivity activity;
        private EditText secondAnswerEnglishEt;
        private Expression expression;
        private boolean trigger = false;
        private int cursorPosition = 0;

        public OnSecondAnswerEnglishEditTextChangeWatcher(AddExpressionActivity activity, EditText secondAnswerEnglishEt, Expression expression) {
            this.activity = activity;
            this.secondAnswerEnglishEt = secondAnswerEnglishEt;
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
            if (trigger) {
                secondAnswerEnglishEt.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cursorPosition < secondAnswerEnglishEt.getText().length()) {
                            try {
                                secondAnswerEnglishEt.setSelection(cursorPosition);
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection index: %d, msg: %s, error: %s", cursorPosition, secondAnswerEnglishEt.getText().toString(), e.toString()));
                            }
                        } else if (secondAnswerEnglishEt.getText().length() > 0) {
                            try {
                                secondAnswerEnglishEt.setSelection(secondAnswerEnglishEt.getText().length());
                            } catch (Exception e) {
                                Crashlytics.log(String.format("Selection msg: %s, error: %s", secondAnswerEnglishEt.getText().toString(), e.toString()));
                            }
                        }
                    }
                });
                this.trigger = false;
                return;
            }

            CharacterStyle[] styles = s.getSpans(0, s.length(), CharacterStyle.class);
            for (Object style : styles) {
                if (style instanceof CharacterStyle) {
                    s.removeSpan(style);
                }
            }
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < s.toString().length(); i++) {
                char ch = s.charAt(i);
                if ((int) ch < 128) {
                    builder.append(ch);
                } else {
                    trigger = true;
                }
            }

            String text = builder.toString();
            if (text.contains("\n")) {
                trigger = true;
                text = text.replaceAll("\n", " ");
            }
            if (text.contains("\r")) {
                trigger = true;
                text = text.replaceAll("\r", " ");
            }
            while (text.contains("  ")) {
                trigger = true;
                text = text.replaceAll(" {2}", " ");
            }

            // Unlike the first-answer watcher, the cleaned text is only written back into the
            // field. The menu is refreshed either way.
            activity.supportInvalidateOptionsMenu();

            if (trigger) {
                cursorPosition = secondAnswerEnglishEt.getSelectionStart();
                secondAnswerEnglishEt.setText(text);
            }
        }
    }
}
