/*
 * Runs a spoken question-and-answer screen. onResume speaks a prompt and keeps the record control
 * disabled until the speech ends; tapping it calls onStartDictation, which builds a new
 * SpeechRecognizer through resetRecognizer, starts listening and shows the recognizing panel with
 * a running waveform animation. The recognizer's listener writes recognized text into answerTv
 * and, on results or error, calls onFinishDictation, which detaches the listener, sends that text
 * to Topic.getWikiAnswer and speaks the answer or a format message through the shared
 * OTGSpeechSynthesizer. answerTv is the shared state that carries the question from recognition
 * into the query.
 */
package com.wellanex.onthego.lingo;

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
import android.text.method.ScrollingMovementMethod;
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

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.speech.OTGRecognitionListener;
import com.wellanex.onthego.utils.ui.DotProgressView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class WikiBotActivity extends BaseActivity {

    @Bind(R.id.awb_info_textview)
    TextView infoTv;
    @Bind(R.id.awb_sample_format_textview)
    TextView sampleTv;
    @Bind(R.id.awb_question_textview)
    TextView answerTv;
    @Bind(R.id.awb_question_progress)
    DotProgressView dotProgressView;
    @Bind(R.id.awb_stop_speaking)
    ImageView stopIv;
    @Bind(R.id.awb_waveform_view)
    GifImageView wavefomView;
    @Bind(R.id.awb_initial_record_container)
    LinearLayout initialRecordCt;
    @Bind(R.id.awb_recognizing_container)
    ConstraintLayout recognizingCt;

    //system audio
    private AudioManager amanager;

    //stt
    private SpeechRecognizer recognizer;
    /**
     * Set false at the start of each dictation and true once onFinishDictation runs.
     */
    private boolean manuallyFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_bot);
        ButterKnife.bind(this);
        setTitle("");

        // The action bar and, from Lollipop on, the status bar get the same solid color, and the
        // bar's shadow is removed; the up arrow is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0A7EAC")));
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status cleared, and it needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF0A7EAC"));
        }

        // Lets long text in answerTv scroll within the view's bounds.
        answerTv.setMovementMethod(new ScrollingMovementMethod());
        // A recognizer exists from creation on, so onDestroy has one to release even if no
        // dictation ever ran.
        resetRecognizer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen replays the prompt: dots animate while speech is prepared, and
        // the record container is dimmed to 30% and made unclickable so dictation cannot start
        // over the prompt.
        dotProgressView.setVisibility(View.VISIBLE);
        dotProgressView.animateProgress();
        initialRecordCt.setClickable(false);
        initialRecordCt.setAlpha(0.3f);
        // onReady hides the dots as speaking begins; onDone restores full opacity and
        // clickability.
        OTGSpeechSynthesizer.getSharedInstances().speakSentence(this, "What is your question?", new OTGSpeechSynthesizer.OnSpeechDone() {
            @Override
            public void onReady() {
                dotProgressView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDone() {
                initialRecordCt.setClickable(true);
                initialRecordCt.setAlpha(1.0f);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The current recognizer is released with the screen.
        recognizer.setRecognitionListener(null);
        recognizer.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled: it finishes the activity, yet the item still falls through
        // to the superclass, whose return value is passed back.
        switch (id) {
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A fresh recognizer is created on every call, so each dictation starts with its own instance
     * and listener. The previous one is destroyed.
     */
    private void resetRecognizer() {
        // The old instance is kept until the new one exists, then its listener is cleared before
        // destroy so none of its pending callbacks reach this screen.
        SpeechRecognizer oldRecognizer = recognizer;
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        if (oldRecognizer != null) {
            oldRecognizer.setRecognitionListener(null);
            oldRecognizer.destroy();
        }

        // Each listener drives one dictation: results and errors both end in onFinishDictation,
        // which detaches it from the recognizer.
        recognizer.setRecognitionListener(new OTGRecognitionListener() {

            boolean dontRestart = false;

            @Override
            public void onError(int error) {
                super.onError(error);
                // Nothing was recognized: the dictation ends with what answerTv holds.
                onFinishDictation();
            }

            @Override
            public void onEndOfSpeech() {
                super.onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle results) {
                super.onResults(results);
                ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                // Only the first hypothesis is used; it is capitalised and given a question mark,
                // so "what is rain" becomes "What is rain?". Without a hypothesis answerTv keeps
                // whatever partial text it already shows.
                if (data != null && data.size() > 0) {
                    String answerWithoutQuestionMark = data.get(0);
                    answerWithoutQuestionMark = answerWithoutQuestionMark.substring(0, 1).toUpperCase() + answerWithoutQuestionMark.substring(1);
                    answerTv.setText(answerWithoutQuestionMark + "?");
                }
                // Called whether or not a hypothesis came back, so the query always runs with the
                // current text of answerTv.
                onFinishDictation();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                super.onPartialResults(partialResults);

                ArrayList<String> data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (data != null && data.size() > 0) {
                    // Partial text is shown as heard, uncapitalised, with a question mark; the
                    // final result in onResults overwrites it.
                    String answerWithoutQuestionMark = data.get(0);
                    answerTv.setText(answerWithoutQuestionMark + "?");
                }
            }
        });
    }

    @OnClick(R.id.awb_initial_record_container)
    void onStartDictation() {
        // The panel switches from the sample question to a live transcript that starts empty.
        infoTv.setText("What is your question?");
        sampleTv.setVisibility(View.GONE);
        answerTv.setVisibility(View.VISIBLE);
        answerTv.setText("");

        // A new recognizer per dictation, because onFinishDictation leaves the previous one
        // without a listener.
        resetRecognizer();
        muteSystemSound();
        manuallyFinished = false;

        // Free-form US English dictation without partial results; the silence and minimum-length
        // extras are all 5000 ms, asking the recognizer to listen at least five seconds and wait
        // five seconds of silence before ending.
        final Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.wellanex.onthego");
        recognizeIntent.putExtra("android.speech.extra.DICTATION_MODE", true);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 5000);
        recognizer.startListening(recognizeIntent);

        // The record control hides and the recognizing panel with the waveform animation shows,
        // until onFinishDictation reverses the panel.
        initialRecordCt.setVisibility(View.INVISIBLE);
        recognizingCt.setVisibility(View.VISIBLE);
        ((GifDrawable) wavefomView.getDrawable()).start();
    }

    @OnClick(R.id.awb_done_recognizing_textview)
    void onDoneRecognizing() {
        // Listening stops, and the recognizer then hands what it heard to onResults (or ends in
        // onError), which finishes the dictation.
        recognizer.stopListening();
    }

    void onFinishDictation() {
        // The listener is detached first, so a late callback cannot start a second wiki query.
        manuallyFinished = true;
        recognizer.setRecognitionListener(null);
        recognizer.stopListening();
        // The record control stays hidden until the wiki call resolves, so no new dictation can
        // start while a query is pending.
        recognizingCt.setVisibility(View.INVISIBLE);
        ((GifDrawable) wavefomView.getDrawable()).stop();

        // Every question mark is stripped, not just the trailing one, so "What is rain?" is sent
        // as "What is rain".
        Topic.getWikiAnswer(this, answerTv.getText().toString().replace("?", ""), new Topic.OnWikiAnswerListener() {
            @Override
            public void onDone(final String answer, boolean error) {
                if (error) {
                    showNetworkError();
                    // The record button comes back, so the question can be asked again.
                    initialRecordCt.setVisibility(View.VISIBLE);
                } else {
                    hideNetworkError();
                    // Three outcomes: an error shows the network error; a non-null answer is shown
                    // and spoken with the stop icon available; a null answer means the question
                    // was not accepted and a format message is spoken instead.
                    if (answer != null) {
                        stopIv.setVisibility(View.VISIBLE);
                        sampleTv.setVisibility(View.GONE);
                        answerTv.setVisibility(View.VISIBLE);
                        answerTv.setText(answer);
                        dotProgressView.setVisibility(View.VISIBLE);
                        dotProgressView.animateProgress();

                        // The record control returns only after the answer finishes speaking;
                        // onStopSpeaking can bring it back sooner.
                        OTGSpeechSynthesizer.getSharedInstances().speakSentence(WikiBotActivity.this, answer, new OTGSpeechSynthesizer.OnSpeechDone() {
                            @Override
                            public void onReady() {
                                dotProgressView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onDone() {
                                initialRecordCt.setVisibility(View.VISIBLE);
                                stopIv.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else {
                        // The message shown matches the one spoken; once it ends the screen
                        // returns to its starting look, with the sample question shown and no
                        // transcript.
                        infoTv.setText("Your question is not in right format");
                        answerTv.setText("");
                        dotProgressView.setVisibility(View.VISIBLE);
                        dotProgressView.animateProgress();
                        OTGSpeechSynthesizer.getSharedInstances().speakSentence(WikiBotActivity.this, "Your question is not in right format", new OTGSpeechSynthesizer.OnSpeechDone() {
                            @Override
                            public void onReady() {
                                dotProgressView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onDone() {
                                infoTv.setText("What is your question");
                                sampleTv.setVisibility(View.VISIBLE);
                                answerTv.setVisibility(View.GONE);
                                initialRecordCt.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    @OnClick(R.id.awb_stop_speaking)
    void onStopSpeaking() {
        stopIv.setVisibility(View.INVISIBLE);
        infoTv.setText("What is your question");
        answerTv.setText("");
        initialRecordCt.setVisibility(View.VISIBLE);

        // The screen is put back to the prompt state first, then the shared synthesizer is paused
        // to cut the answer short.
        OTGSpeechSynthesizer.getSharedInstances().pause();
    }

    //MUTE
    private void muteSystemSound() {
        // Mutes the music stream for dictation, through ADJUST_MUTE on API 23 and later and
        // setStreamMute before that; any exception is only printed, so dictation goes on.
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
        // Reverses muteSystemSound with the same version split, unmuting the music stream;
        // exceptions are printed and swallowed.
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
