/*
 * Runs a spoken question-and-answer round over the expressions passed in the starting intent. Each
 * expression is played from its file URL or spoken by the synthesizer, and then dictation starts
 * on its own through a SpeechRecognizer. The recognized text is shown with one of the expression's
 * suggested answers, which then blinks. The user can retry, hear other answers or go on; next
 * stores the answer, picks an unanswered expression and, after the last, finishes or opens
 * LingoFinalActivity. Speech callbacks and click handlers share the removed list, the answer index
 * count, userAnswer and several flags, and the music stream stays muted while the recognizer
 * listens.
 */
package com.wellanex.onthego.lingo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Answer;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.SoftKeyboard;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.speech.OTGRecognitionListener;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;

public class LingoAskActivity extends BaseActivity {

    /**
     * A new instance is started at each dictation start, and onError treats a recognizer error as
     * final only once the current instance is no longer alive.
     */
    class CanceledChecker extends Thread {
        @Override
        public void run() {
        }
    }

    /**
     * Recreated by resetRecognizer before every dictation; it is null only after onDestroy, and
     * onFinishDictation returns early in that case.
     */
    private SpeechRecognizer recognizer;
    private SoftKeyboard softKeyboard;
    private Topic topic;
    /**
     * Collected answer text: reset to "" on retry and after next, and new dictation results are
     * appended to it after a space.
     */
    private String userAnswer;
    /**
     * Index into the current expression's answers of the next suggestion to show, wrapping to 0
     * after the last; the suggestion last shown is at count - 1, or at the last answer when count
     * is 0.
     */
    private int count;
    /**
     * manuallyFinished is set by onFinishDictation and cleared when a new dictation starts;
     * onError and onDestroy both read it.
     */
    private boolean manuallyFinished, fromStudyflow;
    private CanceledChecker mSpeechCancelChecker;
    /**
     * shouldToggleColor gates the blink loop, so clearing it stops any pending blink at its next
     * step; skipIntro keeps the intro to one play per round.
     */
    private boolean shouldToggleColor, skipIntro;
    /**
     * removedExpressions holds the expressions already answered this round; reloadExpression only
     * picks from the others.
     */
    private ArrayList<Expression> expressions, removedExpressions;
    private Expression expression;
    private AudioManager amanager;
    private boolean speechErrorOccurred;

    @Bind(R.id.ala_info_textview)
    TextView infoTv;
    @Bind(R.id.ala_question_progress)
    DotProgressView dotProgressView;
    @Bind(R.id.ala_answer_textview)
    TextView answerTv;
    @Bind(R.id.ala_translated_imageview)
    ImageView translatedIv;
    @Bind(R.id.ala_waveform_view)
    pl.droidsonroids.gif.GifImageView waveformView;
    @Bind(R.id.ala_initial_record_container)
    LinearLayout initialRecordCt;
    @Bind(R.id.ala_recognizing_container)
    ConstraintLayout recognizingCt;
    @Bind(R.id.ala_retry_container)
    LinearLayout retryCt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_ask);
        // Must follow setContentView so the views exist, and must come before reloadExpression,
        // whose setup call uses them.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0A7EAC")));
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF0A7EAC"));
        }
        setTitle("");

        skipIntro = false;
        userAnswer = "";
        count = 0;
        // Order matters: the extras are read before reloadExpression dereferences topic and
        // expressions, and the question is not spoken here; speaking begins from onResume through
        // the intro.
        resetRecognizer();
        topic = (Topic) getIntent().getSerializableExtra("topic");
        expressions = (ArrayList<Expression>) getIntent().getSerializableExtra("expressions");
        removedExpressions = new ArrayList<>();
        reloadExpression(false);

        fromStudyflow = getIntent().getBooleanExtra("fromStudyflow", false);
        amanager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard watcher is tied to the root layout; its hide callback turns text typed into
        // answerTv into userAnswer.
        softKeyboard = new SoftKeyboard((RelativeLayout) findViewById(R.id.activity_lingo_ask), imm);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Typed text replaces whatever dictation had gathered, then the view is
                        // locked again and the retry controls return.
                        userAnswer = answerTv.getText().toString();

                        answerTv.setEnabled(false);
                        answerTv.setFocusableInTouchMode(true);
                        answerTv.clearFocus();
                        retryCt.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSoftKeyboardShow() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the intro plays only once a round, before any expression has
        // been answered.
        playIntro();
    }

    /**
     * skipIntro is set before speaking, so a second resume during the intro cannot start it twice;
     * the intro's onDone then speaks the first question.
     */
    private void playIntro() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removedExpressions.size() == 0 && !skipIntro) {
                    skipIntro = true;
                    dotProgressView.setVisibility(View.VISIBLE);
                    dotProgressView.animateProgress();
                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoAskActivity.this, "Please answer me", new OTGSpeechSynthesizer.OnSpeechDone() {
                        @Override
                        public void onReady() {
                            dotProgressView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onDone() {
                            speakQuestion();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener is detached before cancel and destroy, so no recognizer callback touches
        // views of a destroyed activity.
        if (recognizer != null) {
            recognizer.setRecognitionListener(null);
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
            // onFinishDictation can no longer run, so a dictation still listening is unmuted here.
            if (mSpeechCancelChecker != null && !manuallyFinished) unmuteSystemSound();
        }

        // Stops the shared synthesizer so pending onDone callbacks don't start dictation after the
        // activity is gone.
        OTGSpeechSynthesizer.getSharedInstances().stop();
        OTGSpeechSynthesizer.getSharedInstances().reset();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result is passed on to this activity's caller, as canceled when it carries no
        // data, and the activity closes; the one other listed code also closes it, and any other
        // result leaves the reloaded first expression on screen.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (data == null)
                setResult(RESULT_CANCELED);
            else
                setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 1010101) finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the next expression and speaks its question at once, unlike the first load in
     * onCreate.
     */
    private void reloadExpression() {
        reloadExpression(true);
    }

    private void reloadExpression(boolean speakQuestion) {
        // Answered expressions are removed from a copy, so the intent's list is kept whole for
        // later rounds. In-order topics take the first remaining one; others take index
        // (int)(random * size), e.g. 3 left and 0.7 gives index 2. At least one must remain or get
        // throws, which next ensures.
        ArrayList<Expression> tempExpressions = new ArrayList<>(expressions);
        for (Expression i : removedExpressions) {
            tempExpressions.remove(i);
        }
        if (topic.isInOrder()) expression = tempExpressions.get(0);
        else
            expression = tempExpressions.get((int) (Math.random() * tempExpressions.size()));
        // Suggestions for a new expression start again from its first answer.
        count = 0;
        setup(speakQuestion);
    }

    private void setup(boolean speakQuestion) {
        // The record container stays hidden, dimmed and unclickable until the question has been
        // spoken; speakQuestion's onDone restores alpha and clickability.
        initialRecordCt.setVisibility(View.GONE);
        initialRecordCt.setAlpha(0.5f);
        initialRecordCt.setClickable(false);
        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.INVISIBLE);

        SpannableString spannableString = new SpannableString(expression.totalExpression());
        answerTv.setText(spannableString);

        UserPref userPref = new UserPref(this);
        String languageInUse = userPref.getBaseLanguage();

        // The translation icon is shown only when the topic id is at most 23, the owner id equals
        // 6, and the base language is neither of the two listed.
        if (!(topic.getId() > 23 || topic.getOwnerId() != 6 || Arrays.asList(new String[]{"English", "Korean"}).contains(languageInUse)))
            translatedIv.setVisibility(View.VISIBLE);
        else translatedIv.setVisibility(View.GONE);

        infoTv.setText("Please answer me.");

        if (speakQuestion) speakQuestion();
    }

    private void speakQuestion() {
        // The progress dots show until the synthesizer reports onReady, covering the wait before
        // audio starts.
        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        String url = expression.getFileUrl();
        OTGSpeechSynthesizer.OnSpeechDone speechDone = new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                // onDone posts to the UI thread before touching views, then starts dictation with
                // no sender, as a first attempt.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialRecordCt.setAlpha(1.0f);
                        initialRecordCt.setClickable(true);
                        onStartDictation();
                    }
                });
            }
        };

        // An empty file URL falls back to synthesizing the expression text.
        if (url.equals(""))
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, expression.getExpression(), speechDone);
        else
            OTGSpeechSynthesizer.getSharedInstances().playWithUrl(url, speechDone);
    }

    private void resetRecognizer() {
        // The old recognizer's listener is removed before destroy so its late callbacks cannot
        // finish the new dictation.
        if (recognizer != null) {
            recognizer.setRecognitionListener(null);
            recognizer.destroy();
        }

        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(new OTGRecognitionListener() {
            @Override
            public void onError(int i) {
                // While the cancel checker is still running, the error is only recorded
                if (manuallyFinished || mSpeechCancelChecker == null || !mSpeechCancelChecker.isAlive()) onFinishDictation();
                else speechErrorOccurred = true;
            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle bundle) {
                super.onResults(bundle);

                ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (results != null && results.size() > 0) {
                    if (userAnswer == null || userAnswer.equals("")) userAnswer = results.get(0);
                    else userAnswer = userAnswer + " " + results.get(0);
                    answerTv.setText(userAnswer.substring(0, 1).toUpperCase() + userAnswer.substring(1));
                    translatedIv.setVisibility(View.GONE);
                }
                // Any final result, including an empty one, ends the dictation.
                onFinishDictation();
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                super.onPartialResults(bundle);

                ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Partial hypotheses replace the shown text without touching userAnswer.
                if (results != null && results.size() > 0) answerTv.setText(results.get(0));
            }
        });
    }

    /**
     * Entry point for speech callbacks: posts to the UI thread and passes a null sender, so
     * userAnswer is kept.
     */
    void onStartDictation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartDictation(null);
            }
        });
    }

    @OnClick({R.id.ala_initial_record_container, R.id.ala_retry_imageview})
    void onStartDictation(View sender) {
        // Only the retry image clears the previous answer; from the record container new results
        // are appended to it.
        if (sender != null && sender.getId() == R.id.ala_retry_imageview) {
            userAnswer = "";
            answerTv.setText("");
            translatedIv.setVisibility(View.GONE);
        }

        // Stops any blink loop left from the previous answer before the text is replaced.
        shouldToggleColor = false;
        infoTv.setText("Please answer me.");

        // The checker and a fresh recognizer are set up before muting and listening, so onError of
        // this session sees the new checker.
        mSpeechCancelChecker = new CanceledChecker();
        mSpeechCancelChecker.start();
        resetRecognizer();
        muteSystemSound();

        // Flags are cleared before startListening so a quick error from this session is judged on
        // fresh state.
        speechErrorOccurred = false;
        manuallyFinished = false;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.wellanex.onthego");
        intent.putExtra("android.speech.extra.DICTATION_MODE", true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        // Asks the recognizer for 5000 ms of silence before ending and for at least 5000 ms of
        // input.
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);

        recognizer.startListening(intent);

        initialRecordCt.setVisibility(View.GONE);
        retryCt.setVisibility(View.INVISIBLE);
        recognizingCt.setVisibility(View.VISIBLE);
        // The waveform view's drawable must be a GifDrawable, or this cast throws.
        GifDrawable gifDrawable = (GifDrawable) waveformView.getDrawable();
        gifDrawable.start();
    }

    void onFinishDictation() {
        // After onDestroy the recognizer is null and nothing more is done.
        if (recognizer == null) return;

        // Detaching the listener first means no later callback of this session re-enters here.
        recognizer.setRecognitionListener(null);
        manuallyFinished = true;
        recognizer.stopListening();

        initialRecordCt.setVisibility(View.GONE);

        // Undoes the mute set in onStartDictation.
        unmuteSystemSound();
        unmuteSystemSound();

        recognizingCt.setVisibility(View.INVISIBLE);
        GifDrawable gifDrawable = (GifDrawable) waveformView.getDrawable();
        gifDrawable.stop();

        // Empty text means nothing was heard: a spoken prompt plays and the retry controls appear
        // only after it ends.
        if (answerTv.getText().toString().equals("")) {
            infoTv.setText("I couldn't hear what you said.");

            dotProgressView.setVisibility(View.VISIBLE);
            dotProgressView.animateProgress();
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, "I couldn't hear what you said. Please try again.", new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onReady() {
                    dotProgressView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onDone() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retryCt.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else {
            infoTv.setText("Your Answer");
            retryCt.setVisibility(View.VISIBLE);

            // Shows the suggestion at count and advances it with wrap, e.g. with 3 answers and
            // count 2 it shows answer 2 and count becomes 0.
            Answer answer = expression.getAnswers().get(count);
            count += 1;
            if (count == expression.getAnswers().size()) count = 0;

            String resultString;
            // Dashes stand in when userAnswer is empty but the view still held text, such as a
            // partial result.
            if (userAnswer == null || userAnswer.equals(""))
                resultString = "- - - -";
            else
                resultString = (userAnswer.substring(0, 1).toUpperCase() + userAnswer.substring(1));
            // Spans are placed by offset. With resultString "Hi" the text is 33 chars: grey from 4
            // (third newline) to the end, size 0.58 on 5 to 31 (the 26-char label), and 0.34 on
            // the last two newlines.
            SpannableString finalString_ = new SpannableString(resultString + "\n\n\n" + "SUGGESTION \u2022 TAP TO LISTEN" + "\n\n");
            finalString_.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCFCFCF")), resultString.length() + 2, finalString_.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalString_.setSpan(new RelativeSizeSpan(0.58f), resultString.length() + 3, finalString_.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalString_.setSpan(new RelativeSizeSpan(0.34f), finalString_.length() - 2, finalString_.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerTv.setText(finalString_);

            SpannableString finalString = new SpannableString(answer.totalAnswer());
            // The first getEnglish().length() characters of totalAnswer are sized 0.95 and the
            // rest 0.85, so that length must not exceed totalAnswer's.
            finalString.setSpan(new RelativeSizeSpan(0.95f), 0, answer.getEnglish().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalString.setSpan(new RelativeSizeSpan(0.85f), answer.getEnglish().length(), finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerTv.append(finalString);

            UserPref userPref = new UserPref(this);
            String languageInUse = userPref.getBaseLanguage();

            if (!(topic.getId() > 23 || topic.getOwnerId() != 6 || Arrays.asList(new String[]{"English", "Korean"}).contains(languageInUse)))
                translatedIv.setVisibility(View.VISIBLE);
            else translatedIv.setVisibility(View.GONE);

            // The blinking begins 700 ms after the answer is shown.
            shouldToggleColor = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    toggleAnswerColor(false, 0);
                }
            }, 700);
        }
    }

    // Blinks the suggested answer between white and grey, at most four times
    private void toggleAnswerColor(final boolean white, final int repeatCount) {
        if (!shouldToggleColor || repeatCount >= 4) return;

        // onFinishDictation advanced count after showing, so this steps back one, e.g. with 3
        // answers and count 0 it takes answer 2.
        int adjustedCount = count == 0 ? (expression.getAnswers().size() - 1) : (count - 1);
        Answer answer = expression.getAnswers().get(adjustedCount);

        String resultString;
        if (userAnswer == null || userAnswer.equals(""))
            resultString = "- - - -";
        else
            resultString = (userAnswer.substring(0, 1).toUpperCase() + userAnswer.substring(1));
        // The whole text is rebuilt each step because a span's color cannot change once applied;
        // the layout matches onFinishDictation's.
        SpannableString finalString_ = new SpannableString(resultString + "\n\n\n" + "SUGGESTION \u2022 TAP TO LISTEN" + "\n\n");
        finalString_.setSpan(new ForegroundColorSpan(Color.parseColor("#FFCFCFCF")), resultString.length() + 2, finalString_.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString_.setSpan(new RelativeSizeSpan(0.58f), resultString.length() + 3, finalString_.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString_.setSpan(new RelativeSizeSpan(0.34f), finalString_.length() - 2, finalString_.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        answerTv.setText(finalString_);

        SpannableString finalString = new SpannableString(answer.totalAnswer());
        finalString.setSpan(new ForegroundColorSpan(white ? Color.WHITE : Color.parseColor("#FFCFCFCF")), 0, finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString.setSpan(new RelativeSizeSpan(0.95f), 0, answer.getEnglish().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString.setSpan(new RelativeSizeSpan(0.85f), answer.getEnglish().length(), finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        answerTv.append(finalString);

        Handler handler = new Handler();
        // Steps 0 to 3 redraw grey, white, grey, white at 700 ms intervals; step 4 returns at
        // once.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The flag is read again when the delay ends, since next, retry or other answers
                // may have cleared it meanwhile.
                if (shouldToggleColor) toggleAnswerColor(!white, repeatCount + 1);
            }
        }, 700);
    }

    @OnClick(R.id.ala_next_imageview)
    void next() {
        shouldToggleColor = false;

        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.INVISIBLE);

        // The answer is stored on the expression before userAnswer is cleared.
        expression.addUserAnswer(this, userAnswer);
        userAnswer = "";
        answerTv.setText("");
        translatedIv.setVisibility(View.GONE);

        // More remain when size exceeds removed + 1, e.g. 5 expressions with 3 removed: the
        // current one becomes the 4th removed and the last one loads and is spoken.
        if (expressions.size() > removedExpressions.size() + 1) {
            initialRecordCt.setVisibility(View.GONE);
            removedExpressions.add(expression);
            reloadExpression();
        } else {
            if (fromStudyflow) {
                finish();
                return;
            }
            // A finished round is reset: the intro may play again on resume and the first
            // expression is loaded unspoken behind the final screen.
            skipIntro = false;
            removedExpressions.clear();
            reloadExpression(false);

            Intent intent = new Intent(this, LingoFinalActivity.class);
            intent.putExtra("topic", topic);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.ala_other_answers_textview)
    void otherAnswers() {

        shouldToggleColor = false;

        // Shows and speaks the answer at count, then advances with wrap, so repeated taps cycle
        // through every answer and speakSampleAnswer's step back finds the one just shown.
        final Answer answer = expression.getAnswers().get(count);

        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoAskActivity.this, answer.getEnglish(), new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The three controls are enabled again only when speaking ends, so they
                        // cannot be tapped during it.
                        findViewById(R.id.ala_next_imageview).setClickable(true);
                        findViewById(R.id.ala_next_imageview).setAlpha(1.0f);

                        findViewById(R.id.ala_retry_imageview).setClickable(true);
                        findViewById(R.id.ala_retry_imageview).setAlpha(1.0f);

                        findViewById(R.id.ala_other_answers_textview).setClickable(true);
                        findViewById(R.id.ala_other_answers_textview).setAlpha(1.0f);
                    }
                });
            }
        });

        answerTv.setText(answer.totalAnswer());

        count += 1;

        findViewById(R.id.ala_other_answers_textview).setClickable(false);
        findViewById(R.id.ala_other_answers_textview).setAlpha(0.3f);

        findViewById(R.id.ala_next_imageview).setClickable(false);
        findViewById(R.id.ala_next_imageview).setAlpha(0.3f);

        findViewById(R.id.ala_retry_imageview).setClickable(false);
        findViewById(R.id.ala_retry_imageview).setAlpha(0.3f);

        if (count == expression.getAnswers().size()) count = 0;

    }

    @OnClick(R.id.ala_answer_textview)
    void speakSampleAnswer() {
        // Same step back as toggleAnswerColor: it speaks the English of the suggestion last shown,
        // e.g. count 0 with 4 answers speaks answer 3.
        int adjustedCount = count == 0 ? expression.getAnswers().size() - 1 : count - 1;
        Answer answer = expression.getAnswers().get(adjustedCount);

        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoAskActivity.this, answer.getEnglish(), new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
            }
        });
    }

    void onEditAnswer() {
        // Makes answerTv take keyboard input; the keyboard-hide callback set in onCreate later
        // reads the typed text.
        answerTv.setFocusableInTouchMode(true);
        answerTv.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(answerTv, 0);

        retryCt.setVisibility(View.INVISIBLE);
    }

    private void muteSystemSound() {
        // Android 6.0 and later mute through adjustStreamVolume, older versions through
        // setStreamMute; any exception is only printed, so dictation goes on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unmuteSystemSound() {
        // Mirror of muteSystemSound, with the same version split and exception handling.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
