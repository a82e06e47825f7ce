/*
 * Implements Android's speech RecognitionListener purely as a logger: each recognizer callback
 * writes a debug line under the "RECOGNITION" tag, and no result, error code or audio level is
 * passed on to other code.
 */
package com.wellanex.onthego.utils.speech;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;

public class OTGRecognitionListener implements RecognitionListener {
    @Override
    public void onReadyForSpeech(Bundle params) {
        // The bundle is null-checked here only; the result, partial-result and event callbacks
        // below call toString on their bundle directly.
        if (params != null)
            Log.d("RECOGNITION", "READY "+params.toString());
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d("RECOGNITION", "BEGINNING");
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d("RECOGNITION", "BUFFER RECEIVED");

    }

    @Override
    public void onEndOfSpeech() {
        Log.d("RECOGNITION", "END OF SPEECH");
    }

    @Override
    public void onError(int error) {
        // Only the word ERROR is logged; the int error code is dropped.
        Log.d("RECOGNITION", "ERROR");
    }

    @Override
    public void onResults(Bundle results) {
        Log.d("RECOGNITION", "RESULT "+results.toString());
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d("RECOGNITION", "PARTIAL RESULT "+partialResults.toString());
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d("RECOGNITION", "EVENT "+params.toString());
    }
}
