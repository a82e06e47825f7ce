/*
 * Plays spoken sentences through one MediaPlayer, reached through a lazily created shared
 * instance. A sentence matching a bundled phrase, compared case-insensitively, plays from a raw
 * resource. Any other sentence is requested from a speech server, whose reply carries an audio URL
 * handed to playWithUrl. Asking again for the sentence last loaded from a resource rewinds and
 * replays the current player instead of reloading it.
 */
package com.wellanex.onthego.utils.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.Macros;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONObject;

public class OTGSpeechSynthesizer {
    /**
     * onReady fires around the start of playback and onDone when the player reaches the end; every
     * caller path checks completion for null first.
     */
    public interface OnSpeechDone{
        public abstract void onReady();
        public abstract void onDone();
    }

    private MediaPlayer mediaPlayer;
    private String speakingSentence;
    /**
     * Shared instance, although the public constructor still allows separate players.
     */
    static OTGSpeechSynthesizer syn;

    public static OTGSpeechSynthesizer getSharedInstances(){
        if(syn == null)
            syn = new OTGSpeechSynthesizer();

        return syn;
    }

    public OTGSpeechSynthesizer(){
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void speakSentence(Context context, String sentence){
        speakSentence(context, sentence, null);
    }

    /**
     * Delegates with gender 0, which never selects the gender-2 recordings and is sent as is to
     * the server.
     */
    public void speakSentence(Context context, String sentence, final OnSpeechDone completion){
        speakSentence(context, sentence, 0, completion);
    }

    /**
     * Speak sentence with prerecorded audio or audio from the server
     * @param context: android context
     * @param sentence: sentence to speak
     * @param gender: voice gender sent to the speech server
     * @param completion: callback
     */
    public void speakSentence(Context context, String sentence, int gender, final OnSpeechDone completion){
        // Compares with the sentence last loaded from a resource; playWithUrl clears it, so
        // server-synthesized sentences are fetched again each time.
        if(speakingSentence != null && speakingSentence.equals(sentence)){
            replay(completion);
            return;
        }

        speakingSentence = sentence;
        int resId = 0;

        // Lowercasing makes the match case-insensitive, so "Perfect!" and "PERFECT!" both select
        // R.raw.perfect. resId stays 0 for unmatched text and for the gender-restricted phrases
        // with other genders.
        switch (sentence.toLowerCase()){
            case "please answer me.":
                resId = R.raw.please_answer_me;
                break;
            case "please talk to me with the sentence below":
                resId = R.raw.please_talk_to_me;
                break;
            case "i couldn't hear what you said. please try again.":
                resId = R.raw.hear;
                break;
            case "what is your question?":
                resId = R.raw.what_is_your_question;
                break;
            case "hi, i’m lingo lingo, your virtual english chatting mate. please select a bot on the list below.":
                resId = R.raw.lingo_intro;
                break;
            case "your question is not in right format":
                resId = R.raw.question_format;
                break;
            case "please repeat after me.":
                resId = R.raw.repeat;
                break;
            case "perfect!":
                resId = R.raw.perfect;
                break;
            case "fairly good!":
                resId = R.raw.fairly_good;
                break;
            // With gender 2, "enough" plays R.raw.enough; with gender 0 or 1, resId stays 0 and
            // the sentence goes to the server.
            case "enough":
                if(gender == 2){
                    // prerecorded only for gender 2
                    resId = R.raw.enough;
                }
                break;
            case "enough for today":
                if(gender == 2){
                    // prerecorded only for gender 2
                    resId = R.raw.enough_for_today;
                }
                break;
            case "good job":
                if(gender == 2){
                    // prerecorded only for gender 2
                    resId = R.raw.good_job;
                }
                break;
            case "you did a good job":
                if(gender == 2){
                    // prerecorded only for gender 2
                    resId = R.raw.you_did_a_good_job;
                }
                break;
            case "you did it":
                if(gender == 2){
                    // prerecorded only for gender 2
                    resId = R.raw.you_did_it;
                }
                break;
        }

        // load prerecorded audio
        if(resId != 0){
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The old player is stopped and released first; MediaPlayer.create returns an already
            // prepared player, so replay can start it without prepareAsync.
            try {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, resId);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Returning here skips the completion callbacks entirely.
                return;
            }

            replay(completion);
        } else {
            // fetch synthesized audio from the server
            loadSentence(context, speakingSentence, gender, completion);
        }
    }

    /**
     * Sends the sentence and gender as query parameters alongside those from Macros.createParams.
     * Only a result code whose second part is "00" starts playback of the URL in the "data" field;
     * other codes leave the completion uncalled.
     */
    private void loadSentence(Context context, String sentence, int gender, final OnSpeechDone completion){
        final AsyncHttpClient client = new OTGHttpClient();

        // prepare parameters
        RequestParams params = Macros.createParams(context);
        params.put("sentence", sentence);
        params.put("gender", String.valueOf(gender));

        client.get("https://speech-api.example:5000/speech", params, new OTGJsonHttpResponseHandler(){
            // Overrides the base handler without calling super, so the update and logout checks do
            // not run for this request.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String result_code[] = JsonUtils.getResultCode(response);

                if (result_code.length > 1 && result_code[1].equals("00")){
                    playWithUrl(JsonUtils.getJSONString(response, "data"), completion);
                }
            }
        });
    }

    /**
     * Listen to a audio which url is passed to
     * @param url: audio file url
     * @param completion: callback
     */
    public void playWithUrl(String url, final OnSpeechDone completion){
        this.speakingSentence = null;

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Each URL gets a fresh player; after setDataSource it is initialized but not yet
            // prepared, which playWithPlayer handles.
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        playWithPlayer(completion);
    }

    /**
     * Listen to a prepared media player
     * @param completion: callback
     */
    private void playWithPlayer(final OnSpeechDone completion) {
        try {
            // Preparation finishes asynchronously, so the prepared listener registered below runs
            // later and starts playback then.
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // prepared listener
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();

                if(completion != null)
                    completion.onReady();
            }
        });

        // complete listener
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(completion != null)
                    completion.onDone();
            }
        });
    }

    /**
     * Check the media player is running now
     */
    public boolean isPlaying(){
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pause playing
     */
    public void pause(){
        try{
            mediaPlayer.pause();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stop playing
     */
    public void stop(){
        // Pauses and rewinds rather than calling MediaPlayer.stop, so the player stays prepared
        // and replay can start it again without preparing.
        try {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reset media player
     */
    public void reset(){
        // Removes the completion listener, releases the player and installs a fresh unprepared
        // one; dropping the remembered sentence makes the next request load audio again instead of
        // replaying.
        try {
            speakingSentence = null;
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public String getSpeakingSentence(){
        return speakingSentence;
    }

    /**
     * Replay with previous media player
     * @param completion
     */
    private void replay(final OnSpeechDone completion){
        // Rewinds, replaces the completion listener, reports onReady and then starts; used both
        // for repeated sentences and for freshly created resource players.
        try {
            mediaPlayer.seekTo(0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(completion != null)
                        completion.onDone();
                }
            });
            if(completion != null)
                completion.onReady();
            mediaPlayer.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
