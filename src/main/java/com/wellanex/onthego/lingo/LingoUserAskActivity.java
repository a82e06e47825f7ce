/*
 * Runs a spoken practice round over a topic's expressions. The screen shows a sentence and speaks
 * an intro, then listens through Android's SpeechRecognizer with the music stream muted.
 * Recognized text is gathered in userAnswer and checked by a JavaScript validate function taken
 * from UserPref; after that a sample answer is spoken and the next button moves on.
 * removedExpressions holds the expressions already done this round, and its emptiness marks the
 * start of a round for onResume and playIntro. The recognizer is recreated for each attempt, and
 * its listener, the synthesizer callbacks and the delayed handlers return to the UI thread before
 * touching views.
 */
package com.wellanex.onthego.lingo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Answer;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.speech.OTGRecognitionListener;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;
import java.util.Arrays;

import pl.droidsonroids.gif.GifImageView;

public class LingoUserAskActivity extends BaseActivity {

    @Bind(R.id.alua_info_textview)
    TextView infoTv;

    @Bind(R.id.alua_question_textview)
    TextView questionTv;

    @Bind(R.id.alua_translated_imageview)
    ImageView translatedIv;

    @Bind(R.id.alua_question_progress)
    DotProgressView dotProgressView;

    @Bind(R.id.alua_waveform_view)
    GifImageView wavefomView;

    @Bind(R.id.alua_initial_record_container)
    LinearLayout initialRecordCt;

    @Bind(R.id.alua_recognizing_container)
    ConstraintLayout recognizingCt;

    @Bind(R.id.alua_retry_container)
    LinearLayout retryCt;

    @Bind(R.id.alua_retry_mic_imageview)
    ImageView retryMicIv;

    @Bind(R.id.alua_next_imageview)
    ImageView nextIv;

    @Bind(R.id.alua_other_answers_textview)
    ImageView otherAnswersTv;

    @Bind(R.id.alua_shutup_imageview)
    ImageView shutupIv;

    @Bind(R.id.alua_empty_placeholder)
    View emptyPlaceholder;

    /**
     * The full list passed in through the intent. reloadExpression picks from it minus
     * removedExpressions, and next() compares the two sizes to decide when the round ends.
     */
    private ArrayList<Expression> expressions;
    private ArrayList<Expression> removedExpressions;
    private Expression expression;
    private Topic topic;
    private AudioManager amanager;

    private SpeechRecognizer recognizer;
    /**
     * A new one is started for each dictation; onError reads whether it is still alive.
     */
    private SpeechCancelChecker mSpeechCancelChecker;
    private boolean speechErrorOccurred;
    /**
     * Set by onFinishDictation and after validation, and cleared in onStartDictation. onError
     * treats an error that arrives while it is set as the end of dictation rather than a failure
     * to hear.
     */
    private boolean manuallyFinished;
    /**
     * Recognized text gathered over one or more onResults calls. It is emptied by next() and by
     * the retry microphone.
     */
    String userAnswer;
    /**
     * False until a sample answer has been shown. next() uses it to show the sample on the first
     * tap and to advance on the second.
     */
    private boolean answerDisplayed;
    /**
     * Index of the answer that otherAnswers plays next. Wrapping keeps it within 0 to
     * answers.size()-1.
     */
    private int count;
    private JsEvaluator evaluator;
    /**
     * When true, finishing a round closes this screen instead of opening LingoFinalActivity.
     */
    private boolean fromStudyflow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_user_ask);
        ButterKnife.bind(this);
        setTitle("");

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0A7EAC")));
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF0A7EAC"));
        }
        // Creates the first recognizer. onStartDictation replaces it for every attempt, and
        // onDestroy releases whichever one is current.
        resetRecognizer();
        // topic and expressions must be read before reloadExpression, which picks from them and
        // styles the question. With an empty expressions list that pick throws.
        topic = (Topic) getIntent().getSerializableExtra("topic");
        expressions = (ArrayList<Expression>) getIntent().getSerializableExtra("expressions");
        removedExpressions = new ArrayList<>();
        // Passing false keeps dictation from starting here; onResume's playIntro starts it once
        // the intro has been spoken.
        reloadExpression(false);
        fromStudyflow = getIntent().getBooleanExtra("fromStudyflow", false);
        questionTv.setMovementMethod(new ScrollingMovementMethod());
        answerDisplayed = false;
        count = 1;
        evaluator = new JsEvaluator(this);
        userAnswer = "";
        amanager = (AudioManager) getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: at the start of a round picks the expression again (the first one
        // when the topic is in order), restyles the question and plays the intro. Mid-round the
        // expression on screen stays.
        if (removedExpressions.size() == 0 && topic.isInOrder()) {
            expression = expressions.get(0);
        } else if (removedExpressions.size() == 0) {
            // Math.random() scaled by the size and truncated gives an index from 0 to size-1. For
            // example, 5 expressions and 0.93 give index 4.
            expression = expressions.get((int) (Math.random() * expressions.size()));
        }
        SpannableString spannableString = new SpannableString(expression.totalExpression());
        // The whole question is tinted with a translucent white span.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(spannableString);
        String language = new UserPref(this).getBaseLanguage();
        // This translation-icon check is repeated in setup, onStartDictation, tryAgain,
        // otherAnswers and displayAnswer, so any change to it must be made in each place.
        if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
            translatedIv.setVisibility(View.VISIBLE);
        else
            translatedIv.setVisibility(View.GONE);
        // Any sentence still being spoken is cut off before playIntro queues the intro.
        OTGSpeechSynthesizer.getSharedInstances().stop();
        playIntro();
    }

    @Override
    public void onDestroy() {
        if(recognizer != null) {
            // Detaching the listener first keeps stopListening and cancel from delivering
            // callbacks that would touch this activity's views during destruction.
            recognizer.setRecognitionListener(null);
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        // onStartDictation may have left the music stream muted, so it is restored here.
        unmuteSystemSound();
        OTGSpeechSynthesizer.getSharedInstances().stop();
        OTGSpeechSynthesizer.getSharedInstances().reset();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come from LingoFinalActivity, which next() starts with request code 0. On
        // RESULT_OK this screen closes and passes the data to its own caller, or sets
        // RESULT_CANCELED when there is no data.
        if (resultCode == RESULT_OK) {
            if (data == null)
                setResult(RESULT_CANCELED);
            else
                setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == Integer.valueOf("1010101")) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void playIntro() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs only at the start of a round; a resume mid-round leaves the screen as it
                // is. The dots animate until the synthesizer reports it is ready, and dictation
                // begins once the intro sentence has been spoken.
                if (removedExpressions.size() == 0) {
                    dotProgressView.setVisibility(View.VISIBLE);
                    dotProgressView.animateProgress();
                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoUserAskActivity.this, "Please talk to me with the sentence below", new OTGSpeechSynthesizer.OnSpeechDone() {
                        @Override
                        public void onReady() {
                            dotProgressView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onDone() {
                            onStartDictation();
                        }
                    });
                }
            }
        });
    }

    /**
     * Used by next(), where the new expression should be dictated right away.
     */
    private void reloadExpression() {
        reloadExpression(true);
    }

    private void reloadExpression(boolean startDictation) {
        // Works on a copy so that expressions keeps its order and size. For each finished
        // expression, remove drops the first equal element. For example, 5 expressions with 3 done
        // leave 2, and an in-order topic takes the first of those.
        ArrayList<Expression> temp = new ArrayList<Expression>(expressions);
        for (Expression expr: removedExpressions) {
            temp.remove(expr);
        }
        // temp must not be empty here; next() calls this only after checking that at least one
        // unused expression remains.
        if (topic.isInOrder()) {
            expression = temp.get(0);
        } else {
            expression = temp.get((int) (Math.random() * temp.size()));
        }

        setup(startDictation);
    }

    private void setup(boolean startDictation) {
        // Hides every action control, and dims and disables the record container, while the new
        // expression is shown.
        initialRecordCt.setVisibility(View.GONE);
        initialRecordCt.setAlpha(0.5f);
        initialRecordCt.setClickable(false);
        recognizingCt.setVisibility(View.INVISIBLE);
        retryMicIv.setVisibility(View.GONE);
        nextIv.setVisibility(View.GONE);
        SpannableString spannableString = new SpannableString(expression.totalExpression());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionTv.setText(spannableString);
        String language = new UserPref(this).getBaseLanguage();
        if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
            translatedIv.setVisibility(View.VISIBLE);
        else
            translatedIv.setVisibility(View.GONE);
        // Reset so that the first next() tap on this expression shows a sample answer instead of
        // advancing.
        answerDisplayed = false;
        if (startDictation) {
            // After 100 ms the container is made fully opaque and clickable again and listening
            // starts. The Handler posts to the looper of the thread that called setup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialRecordCt.setAlpha(1f);
                    initialRecordCt.setClickable(true);
                    onStartDictation();
                }
            }, 100);
        }
    }

    private void resetRecognizer() {
        // The old recognizer loses its listener before it is destroyed, so it cannot report into
        // the new attempt. Each call leaves a fresh recognizer with this listener.
        if (recognizer != null) {
            recognizer.setRecognitionListener(null);
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(new OTGRecognitionListener() {

            boolean dontRestart = false;

            @Override
            public void onError(int error) {
                super.onError(error);
                // While the checker thread is alive and dictation was not finished by hand, the
                // error is only recorded. When that branch misses, the second is taken exactly
                // when manuallyFinished is true, and it ends dictation with what was heard.
                // Otherwise the user is asked to repeat.
                if (mSpeechCancelChecker != null && mSpeechCancelChecker.isAlive() && !manuallyFinished)
                    speechErrorOccurred = true;
                else if (manuallyFinished || (mSpeechCancelChecker != null && mSpeechCancelChecker.isAlive()))
                    onFinishDictation();
                else {
                    tryAgain();
                }
            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle bundle) {
                super.onResults(bundle);

                // Only the top match is used.
                ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.size() > 0) {
                    // A new match is appended after a space only when text is already shown and an
                    // answer exists; otherwise it replaces userAnswer.
                    if (!questionTv.getText().toString().equals("") && !userAnswer.equals("")) {
                        userAnswer += " " + matches.get(0);
                    } else {
                        userAnswer = matches.get(0);
                    }
                    questionTv.setText(expression.totalExpression());
                    translatedIv.setVisibility(View.GONE);
                    // The answer is shown three lines below the expression, capitalized and ending
                    // in a question mark, so "where is the station" becomes "Where is the
                    // station?". An empty answer adds only the blank lines.
                    SpannableString spannableString = userAnswer.equals("") ? new SpannableString("\n\n\n") : new SpannableString("\n\n\n" + userAnswer.substring(0, 1).toUpperCase() + userAnswer.substring(1) + "?");
                    spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    questionTv.append(spannableString);

                    // Words are counted by splitting on single spaces. Enough words go straight to
                    // validation. Fewer go through onFinishDictation, which stops the recognizer
                    // and then validates, or asks again if the answer is empty. For example,
                    // expression "How are you" (3 words) with answer "how are" (2 words) takes the
                    // second path.
                    if (userAnswer.split(" ").length >= expression.getExpression().split(" ").length) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isDictationQualifies();
                                }
                            });
                        } else {
                            onFinishDictation();
                    }
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                super.onPartialResults(bundle);

                ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && matches.size() > 0) {
                    // Shows the stored answer followed by the partial match without saving it;
                    // userAnswer only grows in onResults.
                    String text = "";
                    text = userAnswer.equals("") ? matches.get(0) : userAnswer + " " + matches.get(0);
                    questionTv.setText(text);
                    translatedIv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Recognizer, Handler and synthesizer callbacks call this. It moves the start onto the UI
     * thread and passes a null view, which keeps userAnswer.
     */
    void onStartDictation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartDictation(null);
            }
        });
    }

    @OnClick({R.id.alua_initial_record_container, R.id.alua_retry_mic_imageview})
    void onStartDictation(View view) {
        // Only the retry microphone discards the earlier answer. The record container and the
        // automatic start keep it, so new results are appended to it.
        if (view != null && view.getId() == R.id.alua_retry_mic_imageview) {
            userAnswer = "";
        }

        infoTv.setText("Please talk to me with the sentence below.");

        // Order matters: the checker and a fresh recognizer must exist, and the flags must be
        // cleared, before startListening can deliver any callback that reads them.
        mSpeechCancelChecker = new SpeechCancelChecker();
        mSpeechCancelChecker.start();
        resetRecognizer();
        // The stream stays muted until unmuteSystemSound runs in tryAgain, isDictationQualifies or onDestroy.
        muteSystemSound();
        speechErrorOccurred = false;
        manuallyFinished = false;

        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Requests free-form US English recognition with 5000 ms silence and minimum-length hints,
        // and sends the package name as the calling package.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,"com.wellanex.onthego");
        speechRecognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        speechRecognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
        speechRecognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
        speechRecognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 5000);
        recognizer.startListening(speechRecognizerIntent);
        initialRecordCt.setVisibility(View.GONE);
        otherAnswersTv.setVisibility(View.GONE);
        retryMicIv.setVisibility(View.GONE);
        nextIv.setVisibility(View.GONE);
        recognizingCt.setVisibility(View.VISIBLE);
        // While listening, the question is shown without the tint span.
        SpannableString spannableString = new SpannableString(expression.totalExpression());
        questionTv.setText(spannableString);
        String language = new UserPref(this).getBaseLanguage();
        if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
            translatedIv.setVisibility(View.VISIBLE);
        else
            translatedIv.setVisibility(View.GONE);
    }

    void onFinishDictation() {
        // The flag and the detached listener make any later recognizer error or result have no
        // effect before stopListening runs.
        manuallyFinished = true;
        recognizer.setRecognitionListener(null);
        recognizer.stopListening();
        recognizingCt.setVisibility(View.INVISIBLE);
        // If nothing was heard, tryAgain runs; a non-empty answer goes on to validation.
        if (userAnswer != null && userAnswer.equals("")) {
            tryAgain();
            return;
        }
        isDictationQualifies();
    }

    private void tryAgain() {
        // The muted stream is restored before the apology is spoken.
        unmuteSystemSound();
        recognizingCt.setVisibility(View.INVISIBLE);
        infoTv.setText("I couldn't hear what you said.\nPlease try again.");
        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        // The shut-up icon lets the user cut the message short; onShutup then shows the same retry
        // and next controls that onDone shows here.
        shutupIv.setVisibility(View.VISIBLE);
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoUserAskActivity.this, "I couldn't hear what you said. Please try again.", new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        shutupIv.setVisibility(View.INVISIBLE);
                        retryCt.setVisibility(View.VISIBLE);
                        retryMicIv.setVisibility(View.VISIBLE);
                        otherAnswersTv.setVisibility(View.GONE);
                        // next is offered so the user can skip to the sample answer instead of
                        // retrying.
                        nextIv.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(expression.totalExpression());
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        questionTv.setText(spannableString);
                        String language = new UserPref(LingoUserAskActivity.this).getBaseLanguage();
                        if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
                            translatedIv.setVisibility(View.VISIBLE);
                        else
                            translatedIv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Its run body is empty, so the thread ends right after start(); onError only tests whether it
     * is still alive.
     */
    class SpeechCancelChecker extends Thread {
        @Override
        public void run() {
        }
    }

    @OnClick(R.id.alua_next_imageview)
    void next() {
        // The first tap on an expression shows a sample answer, and the tap after that moves on.
        if (answerDisplayed) {
            userAnswer = "";
            initialRecordCt.setVisibility(View.GONE);
            nextIv.setVisibility(View.GONE);
            otherAnswersTv.setVisibility(View.GONE);
            retryMicIv.setVisibility(View.GONE);
            recognizingCt.setVisibility(View.INVISIBLE);
            questionTv.setText("");
            translatedIv.setVisibility(View.GONE);
            infoTv.setText("Please talk to me with the sentence below:");
            // Advances while more than one expression is unused. For example, with 3 expressions
            // and 1 done, 3 > 2, so the current one is marked done and the last is loaded. On the
            // next pass 3 > 3 fails and the round ends.
            if (expressions.size() > removedExpressions.size() + 1) {
                removedExpressions.add(expression);
                reloadExpression();
            } else {
                if (fromStudyflow) {
                    finish();
                    return;
                }
                // Cleared before the final screen is launched, so that if it returns without
                // closing this one, onResume starts the round over.
                removedExpressions.clear();
                Intent intent = new Intent(this, LingoFinalActivity.class);
                intent.putExtra("topic", topic);
                startActivityForResult(intent, 0);
            }
        } else {
            retryMicIv.setVisibility(View.GONE);
            infoTv.setText("Here's a sample answer.");
            displayAnswer();
            // otherAnswers then starts at index 1 of the answer list.
            count = 1;
        }
    }

    @OnClick(R.id.alua_other_answers_textview)
    void otherAnswers() {
        // Wraps the index. For example, with 3 answers and count 1, taps play answers 1, 2 and
        // then 0, since count goes back to 0 on reaching 3.
        if (count >= expression.getAnswers().size()) {
            count = 0;
        }
        final Answer answer = expression.getAnswers().get(count);
        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, answer.getEnglish(), new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.alua_next_imageview).setClickable(true);
                        findViewById(R.id.alua_next_imageview).setAlpha(1f);
                        retryMicIv.setClickable(true);
                        retryMicIv.setAlpha(1f);
                        findViewById(R.id.alua_other_answers_textview).setClickable(true);
                        findViewById(R.id.alua_other_answers_textview).setAlpha(1f);
                    }
                });
            }
        });
        questionTv.setText(answer.totalAnswer());
        String language = new UserPref(this).getBaseLanguage();
        if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
            translatedIv.setVisibility(View.VISIBLE);
        else
            translatedIv.setVisibility(View.GONE);
        count++;
        // Next, retry and other-answers stay dimmed and unclickable until the answer has been
        // spoken, when onDone re-enables them.
        findViewById(R.id.alua_other_answers_textview).setClickable(false);
        findViewById(R.id.alua_other_answers_textview).setAlpha(0.3f);
        nextIv.setClickable(false);
        nextIv.setAlpha(0.3f);
        retryMicIv.setClickable(false);
        retryMicIv.setAlpha(0.3f);

        if (count == expression.getAnswers().size()) {
            count = 0;
        }
    }

    @OnClick(R.id.alua_shutup_imageview)
    void onShutup() {
        // Stops the spoken message and shows the retry microphone and next button at once.
        retryCt.setVisibility(View.VISIBLE);
        shutupIv.setVisibility(View.INVISIBLE);
        emptyPlaceholder.setVisibility(View.GONE);
        retryMicIv.setVisibility(View.VISIBLE);
        nextIv.setVisibility(View.VISIBLE);
        OTGSpeechSynthesizer.getSharedInstances().stop();
    }

    private void displayAnswer() {
        // The chosen answer is passed to expression.addLingoAnswer with this context before it is
        // shown.
        final Answer answer = expression.getRandomAnswer();                     // random answer
        expression.addLingoAnswer(this, answer.getEnglish());
        // Next and other-answers are dimmed and disabled until the answer has been spoken.
        nextIv.setAlpha(0.5f);
        nextIv.setClickable(false);
        otherAnswersTv.setAlpha(0.5f);
        otherAnswersTv.setClickable(false);
        // After 1200 ms the stream is unmuted and the answer text replaces the question and is
        // spoken. The controls come back once speech is done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                unmuteSystemSound();unmuteSystemSound();
                questionTv.setText(answer.totalAnswer());
                String language = new UserPref(LingoUserAskActivity.this).getBaseLanguage();
                if (topic.getId() < 24 && topic.getOwnerId() == 6 && !Arrays.asList(new String[] {"English", "Korean"}).contains(language))
                    translatedIv.setVisibility(View.VISIBLE);
                else
                    translatedIv.setVisibility(View.GONE);
                dotProgressView.setVisibility(View.VISIBLE);
                dotProgressView.animateProgress();
                OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoUserAskActivity.this, answer.getEnglish(), new OTGSpeechSynthesizer.OnSpeechDone() {
                    @Override
                    public void onReady() {
                        dotProgressView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onDone() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                infoTv.clearAnimation();
                                infoTv.setAlpha(1f);
                                nextIv.setAlpha(1f);
                                nextIv.setClickable(true);
                                otherAnswersTv.setAlpha(1f);
                                otherAnswersTv.setClickable(true);
                            }
                        });
                    }
                });
            }
        }, 1200);
        // Set immediately, not after the delay, so the next enabled tap on next advances.
        answerDisplayed = true;
    }

    private void isDictationQualifies() {
        UserPref userPref = new UserPref(this);
        // The retry container becomes visible while the answer is checked.
        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.VISIBLE);

        // Calls the JavaScript function named validate from the source text stored in UserPref. It
        // passes the user's answer, the expected expression and the stored rules. The result
        // arrives as a string, and only the exact text "true" counts as a pass.
        evaluator.callFunction(
                userPref.getValidateFunction(),
                new JsCallback() {
                    @Override
                    public void onResult(final String value) {
                        // Back on the UI thread, the recognizer is stopped and detached and the
                        // stream unmuted. Either verdict then leads to displayAnswer, so the
                        // following next tap advances.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unmuteSystemSound();unmuteSystemSound();
                                manuallyFinished = true;
                                recognizer.setRecognitionListener(null);
                                recognizer.stopListening();
                                emptyPlaceholder.setVisibility(View.GONE);
                                nextIv.setVisibility(View.VISIBLE);
                                if (value.equals("true")) {
                                    infoTv.setText("Goob Job!");
                                } else {
                                    infoTv.setText("No Good!");
                                }
                                displayAnswer();
                            }
                        });
                    }
                },
                "validate",
                userAnswer,
                expression.getExpression(),
                userPref.getValidateRules()
        );
    }

    private String removeNonAlphabet(String string) {
        string = string.toLowerCase();
        string = string.replaceAll("[^a-z0-9 ]", "");
        string = string.replaceAll("'m", "am");
        string = string.replaceAll("'s", "is");
        string = string.replaceAll("'re", "are");
        string = string.replaceAll("'ll", "will");
        string = string.replaceAll("wanna", "want to");
        string = string.replaceAll("gonna", "going to");
        return string;
    }

    /**
     * On Android M and later the music stream is muted through adjustStreamVolume, and on earlier
     * versions through setStreamMute. Any exception is printed and ignored, leaving the volume as
     * it was.
     */
    private void muteSystemSound() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            else
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors muteSystemSound, with the same version split and the same handling of exceptions.
     */
    private void unmuteSystemSound() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            else
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
