/*
 * Text-to-speech progress listener that serves both the UtteranceProgressListener callbacks and
 * the older completion interface; only errors are acted on, by logging under the "SPEECH" tag.
 */
package com.wellanex.onthego.utils.speech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public class OTGUtteranceProgressListener extends UtteranceProgressListener implements TextToSpeech.OnUtteranceCompletedListener {
    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onDone(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId) {
        Log.d("SPEECH", "SPEECH_ERROR");
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

    }
}
