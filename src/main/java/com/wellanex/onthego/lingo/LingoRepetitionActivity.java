/*
 * Runs a spoken repeat-after-me drill over expressions passed in the launching intent. onResume
 * speaks an intro once, then speakQuestion plays the current expression's audio file or
 * synthesizes its text, and when playback ends onStartDictation starts the platform speech
 * recognizer with the music stream muted. Recognition results accumulate in userAnswer and lead to
 * onFinishDictation, which either asks the user to try again or grades the answer with a
 * JavaScript validate function kept in UserPref. next moves the current expression into
 * removedExpressions and picks another one; after the last one it closes the screen or opens
 * LingoFinalActivity.
 */
package com.wellanex.onthego.lingo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.speech.OTGRecognitionListener;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LingoRepetitionActivity extends BaseActivity {
    private Topic topic;
    /**
     * Full list from the intent; it is never shrunk, and progress is tracked by removedExpressions
     * instead.
     */
    private ArrayList<Expression> expressions;
    /**
     * Current expression chosen by reloadExpression; it is read by setup, speakQuestion, the
     * recognizer callbacks and the grading step.
     */
    private Expression expression;
    @Bind(R.id.alr_info_textview)
    TextView infoTv;
    @Bind(R.id.alr_question_progress)
    DotProgressView dotProgressView;
    @Bind(R.id.alr_speech_textview)
    TextView speechTv;
    @Bind(R.id.alr_waveform_view)
    GifImageView waveformView;
    @Bind(R.id.alr_recognizing_container)
    ConstraintLayout recognizingCt;
    @Bind(R.id.alr_retry_container)
    LinearLayout retryCt;
    @Bind(R.id.alr_shutup_imageview)
    ImageView shutupIv;
    @Bind(R.id.alr_retry_imageview)
    ImageView retryMicIv;
    @Bind(R.id.alr_next_imageview)
    ImageView nextIv;

    private SpeechRecognizer recognizer;
    /**
     * playIntro runs on every onResume, so this flag keeps the intro from replaying when the user
     * returns from another screen; next resets it when the list wraps around.
     */
    private boolean skipIntro;
    /**
     * Top recognition hypotheses joined with spaces since the last retry tap or next; an empty
     * string means nothing was heard and routes to tryAgain.
     */
    private String userAnswer;
    /**
     * False while the recognizer is listening and true once dictation has been closed; onError
     * uses it to choose between grading and asking again.
     */
    private boolean manuallyFinished;
    private AudioManager amanager;
    private int count;
    private JsEvaluator evaluator;
    /**
     * Expressions already completed in this pass; reloadExpression picks only from expressions not
     * in this list.
     */
    private ArrayList<Expression> removedExpressions;
    /**
     * When true, finishing the last expression closes this screen instead of opening
     * LingoFinalActivity.
     */
    private boolean fromStudyflow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingo_repetition);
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
        // Creates a recognizer early, so onFinishDictation and onDestroy have an instance to work
        // with.
        resetRecognizer();
        topic = (Topic) this.getIntent().getSerializableExtra("topic");
        // Both extras are required: a missing topic or an empty expressions list makes
        // reloadExpression throw.
        expressions = (ArrayList<Expression>) this.getIntent().getSerializableExtra("expressions");
        removedExpressions = new ArrayList<>();
        fromStudyflow = this.getIntent().getBooleanExtra("fromStudyflow", false);
        // Shows the first expression without speaking; speech starts from onResume through the
        // intro.
        this.reloadExpression(false);
        amanager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        evaluator = new JsEvaluator(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playIntro();
    }

    private void playIntro() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The intro plays only at the start of a pass (nothing removed yet) and only once,
                // because skipIntro is set before speaking.
                if (removedExpressions.size() == 0 && skipIntro == false) {
                    skipIntro = true;
                    String intro = "Please repeat after me.";
                    dotProgressView.setVisibility(View.VISIBLE);
                    dotProgressView.animateProgress();
                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoRepetitionActivity.this, intro, new OTGSpeechSynthesizer.OnSpeechDone() {
                        @Override
                        public void onReady() {
                            dotProgressView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onDone() {
                            // Chains straight into the first question, so the user hears the intro
                            // and then the expression.
                            speakQuestion();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before cancel and destroy, so no recognition callback reaches
        // the activity while it is torn down.
        if (recognizer != null) {
            recognizer.setRecognitionListener(null);
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        // Restores the music stream in case the activity is closed while dictation has it muted.
        unmuteSystemSound();
        // The synthesizer is a shared instance, so it is stopped and reset here to keep this
        // screen's speech from continuing after the activity is gone.
        OTGSpeechSynthesizer.getSharedInstances().stop();
        OTGSpeechSynthesizer.getSharedInstances().reset();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int resultCode, int resultData, Intent data) {
        // resultData holds the result code from LingoFinalActivity. RESULT_OK passes its data (or
        // RESULT_CANCELED when there is none) to this screen's caller and finishes; 1010101 just
        // finishes; any other code keeps the drill open.
        if (resultData == Activity.RESULT_OK) {
            if (data == null)
                setResult(Activity.RESULT_CANCELED);
            else
                setResult(Activity.RESULT_OK, data);
            finish();
        } else if (resultData == 1010101) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void reloadExpression() {
        this.reloadExpression(true);
    }

    private void reloadExpression(boolean speak) {
        // so, let's reload the expressions excepting the removed expressions.
        ArrayList<Expression> validExpressions = new ArrayList<>(expressions);
        for (Expression expression : removedExpressions) {
            validExpressions.remove(expression);
        }
        // - if topic is in order, assign the index of 0 to the expression.
        // - else, get random element of expressions list.
        if (topic.isInOrder()) {
            // An in-order topic takes the first expression not yet done; otherwise the index is
            // uniform over the remaining ones, e.g. 5 expressions with 2 removed gives
            // Math.random()*3 floored to 0, 1 or 2. next guarantees at least one remains.
            this.expression = validExpressions.get(0);
        } else {
            int index = (int) (Math.random() * validExpressions.size());
            this.expression = validExpressions.get(index);
        }
        count = 0;
        setup(speak);
    }

    private void setup(boolean speak) {
        // Hides the listening and retry panels left over from the previous expression before
        // showing the new text.
        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.INVISIBLE);

        SpannableString spannableString = new SpannableString(expression.totalExpression());
        speechTv.setText(spannableString);
        infoTv.setText("Please repeat after me.");
        if (speak)
            this.speakQuestion();
    }

    private void speakQuestion() {
        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        // An empty URL means the expression has no recording, so its text is synthesized instead;
        // both paths share one callback.
        String url = expression.getFileUrl();
        OTGSpeechSynthesizer.OnSpeechDone onSpeechDone = new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                // Dictation starts only after playback ends, so the recognizer does not pick up
                // the app's own voice.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStartDictation();
                    }
                });
            }
        };
        if (url.equals("")) {
            OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, expression.getExpression(), onSpeechDone);
        } else {
            OTGSpeechSynthesizer.getSharedInstances().playWithUrl(url, onSpeechDone);
        }
    }

    private void resetRecognizer() {
        // The old recognizer's listener is cleared before destroy so its pending callbacks cannot
        // reach the activity; each dictation attempt then gets a fresh instance.
        if (recognizer != null) {
            recognizer.setRecognitionListener(null);
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(new OTGRecognitionListener() {
            @Override
            public void onError(int error) {
                // An error after dictation has been closed still grades what was collected; an
                // error during listening, such as silence, asks the user to repeat.
                if (manuallyFinished)
                    onFinishDictation();
                else
                    tryAgain();
            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle results) {
                super.onResults(results);
                ArrayList arrayList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (arrayList != null && arrayList.size() > 0) {
                    if (userAnswer == null || userAnswer.equals(""))
                        userAnswer = (String) arrayList.get(0);
                    else
                        userAnswer = userAnswer + " " + (String) arrayList.get(0);
                    SpannableString spannableString = new SpannableString(expression.totalExpression());
                    speechTv.setText(spannableString);
                    speechTv.append("\n\n\n" + userAnswer.substring(0, 1).toUpperCase() + userAnswer.substring(1));
                }
                // Runs even when no hypothesis arrived; onFinishDictation then sees the empty
                // answer and calls tryAgain.
                onFinishDictation();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                super.onPartialResults(partialResults);
                // Partial hypotheses are only displayed and never stored in userAnswer;
                // onStartDictation also asks for no partial results.
                ArrayList arrayList = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                SpannableString spannableString = new SpannableString(expression.totalExpression());
                speechTv.setText(spannableString);
                if (arrayList != null && arrayList.size() > 0) {
                    speechTv.append("\n\n\n" + (String) arrayList.get(0));
                }
            }
        });
    }

    /**
     * Entry point used after speech playback. The null view keeps any answer gathered so far, and
     * the work is posted to the UI thread because it touches views.
     */
    void onStartDictation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStartDictation(null);
            }
        });
    }

    @OnClick({R.id.alr_retry_imageview})
    void onStartDictation(View view) {
        infoTv.clearAnimation();
        // Only a retry tap discards the previous answer and the appended transcript.
        if (view != null && view.getId() == R.id.alr_retry_imageview) {
            userAnswer = "";
            speechTv.setText(expression.totalExpression());
        }
        infoTv.setText("Please repeat after me.");
        resetRecognizer();
        // The music stream stays muted while listening; onFinishDictation, tryAgain and onDestroy
        // unmute it.
        muteSystemSound();
        manuallyFinished = false;                // recognizer ends speech by itself
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.wellanex.onthego");
        intent.putExtra("android.speech.extra.DICTATION_MODE", true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);

        // All three timing extras are 5000 ms; the recognizer service may ignore them.
        int COMPLETE_SILENCE = 5000;
        int POSSIBLY_COMPLETE_SILENCE = 5000;
        int MINIMUM_SPEECH_TIME = 5000;
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, COMPLETE_SILENCE);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, POSSIBLY_COMPLETE_SILENCE);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, MINIMUM_SPEECH_TIME);

        recognizer.startListening(intent);
        retryCt.setVisibility(View.INVISIBLE);
        recognizingCt.setVisibility(View.VISIBLE);
        // Assumes the waveform view holds a GifDrawable; any other drawable makes this cast throw.
        GifDrawable gifDrawable = (GifDrawable) waveformView.getDrawable();
        gifDrawable.start();
    }

    void onFinishDictation() {
        // Detaching the listener before stopListening keeps late results or errors from this
        // attempt from re-entering onFinishDictation.
        recognizer.setRecognitionListener(null);
        manuallyFinished = true;
        recognizer.stopListening();
        unmuteSystemSound();
        unmuteSystemSound();
        recognizingCt.setVisibility(View.INVISIBLE);
        GifDrawable gifDrawable = (GifDrawable) waveformView.getDrawable();
        gifDrawable.stop();
        if (userAnswer != null && userAnswer.equals(""))
            tryAgain();
        else {
            this.isDictationQualifies();
        }
    }

    private void tryAgain() {
        unmuteSystemSound();
        recognizingCt.setVisibility(View.INVISIBLE);
        String tryAgain = "I couldn't hear what you said.\nPlease try again.";
        infoTv.setText(tryAgain);

        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        // The shutup button lets the user cut the spoken prompt short; onShutup then shows the
        // same controls that onDone shows.
        shutupIv.setVisibility(View.VISIBLE);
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
                        shutupIv.setVisibility(View.INVISIBLE);
                        retryCt.setVisibility(View.VISIBLE);
                        retryMicIv.setVisibility(View.VISIBLE);
                        nextIv.setVisibility(View.VISIBLE);
                        SpannableString spannableString = new SpannableString(expression.totalExpression());
                        // Recolours the whole expression with a foreground span, marking that this
                        // attempt failed.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFFFFF")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        speechTv.setText(spannableString);
                    }
                });
            }
        });
    }

    @OnClick({R.id.alr_next_imageview})
    void next() {
        // Stops the blinking that isDictationQualifies started on the info text.
        infoTv.clearAnimation();
        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.INVISIBLE);
        userAnswer = "";
        speechTv.setText("");
        // Records a fixed placeholder answer on the expression, since this drill has no reply of
        // its own.
        expression.addLingoAnswer(this, "Repetition bot has no answer.");
        // True when the current expression is the last one not yet done, e.g. 3 expressions with 2
        // removed gives 3 <= 3.
        if (expressions.size() <= removedExpressions.size() + 1) {
            if (fromStudyflow == true) {
                finish();
                return;
            }

            // Resets the pass so that returning from the final screen replays the intro and starts
            // again from a full list.
            skipIntro = false;
            this.removedExpressions.clear();
            this.reloadExpression(false);
            Intent intent = new Intent(this, LingoFinalActivity.class);
            intent.putExtra("topic", topic);
            startActivityForResult(intent, 0);
        } else {
            // The current expression is marked done before picking the next one, so
            // reloadExpression cannot choose it again.
            this.removedExpressions.add(expression);
            this.reloadExpression();
        }

    }

    @OnClick({R.id.alr_shutup_imageview})
    void onShutup() {
        retryCt.setVisibility(View.VISIBLE);
        shutupIv.setVisibility(View.INVISIBLE);
        retryMicIv.setVisibility(View.VISIBLE);
        nextIv.setVisibility(View.VISIBLE);
        // Stopping the synthesizer is the only way to cut the try-again prompt short, so the retry
        // and next controls are shown here directly.
        OTGSpeechSynthesizer.getSharedInstances().stop();
    }

    private void isDictationQualifies() {
        UserPref userPref = new UserPref(this);
        recognizingCt.setVisibility(View.INVISIBLE);
        retryCt.setVisibility(View.VISIBLE);
        retryMicIv.setVisibility(View.VISIBLE);
        // Calls the JavaScript function validate from UserPref with the user's answer, the
        // expected expression and the stored rules; the result arrives as a string.
        evaluator.callFunction(userPref.getValidateFunction(), new JsCallback() {
            @Override
            public void onResult(final String javascriptResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null recognizer means onDestroy has already run, so the result is
                        // dropped without touching views.
                        if (recognizer == null) return;
                        unmuteSystemSound();
                        unmuteSystemSound();
                        manuallyFinished = true;
                        recognizer.setRecognitionListener(null);
                        recognizer.stopListening();
                        nextIv.setVisibility(View.VISIBLE);
                        retryMicIv.setVisibility(View.VISIBLE);

                        if (javascriptResult.equals("true")) {
                            String result = "";
                            // Grading ignores case and everything except letters and spaces:
                            // "Hello, world!" becomes "hello world", so the answer "hello world"
                            // scores Perfect, and any other answer the validator accepts scores
                            // Fairly Good.
                            String originString = expression.getExpression().replaceAll("[^A-Za-z ]", "").toLowerCase();
                            String userString = userAnswer.replaceAll("[^A-Za-z ]", "").toLowerCase();
                            if (originString.equals(userString))
                                result = "Perfect!";
                            else
                                result = "Fairly Good!";

                            infoTv.setText(result);
                            // next is disabled and dimmed while the verdict is spoken, and
                            // re-enabled in onDone.
                            nextIv.setClickable(false);
                            nextIv.setAlpha(0.3f);
                            dotProgressView.setVisibility(View.VISIBLE);
                            dotProgressView.animateProgress();
                            OTGSpeechSynthesizer.getSharedInstances().speakSentence(LingoRepetitionActivity.this, result, new OTGSpeechSynthesizer.OnSpeechDone() {
                                @Override
                                public void onReady() {
                                    dotProgressView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onDone() {
                                    nextIv.setClickable(true);
                                    nextIv.setAlpha(1.0f);
                                }
                            });
                        } else {
                            infoTv.setText("No Good!");
                        }

                        // The verdict blinks from full to zero opacity every 500 ms, reversing
                        // indefinitely, until onStartDictation or next clears the animation.
                        Animation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setRepeatMode(Animation.REVERSE);
                        infoTv.startAnimation(animation);
                    }
                });
            }
        }, "validate", userAnswer, expression.getExpression(), userPref.getValidateRules());
    }


    private void muteSystemSound() {
        try {
            // From API 23 the stream is muted through adjustStreamVolume; older versions use
            // setStreamMute. Exceptions are printed and swallowed, so a failure to mute never
            // stops dictation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_MUTE, 0);
            } else {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unmuteSystemSound() {
        try {
            // Mirrors muteSystemSound with ADJUST_UNMUTE or setStreamMute(false); errors are
            // likewise printed and ignored.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_UNMUTE, 0);
            } else {
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
