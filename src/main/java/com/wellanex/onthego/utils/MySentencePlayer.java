/*
 * Plays a list of sentences in order through the shared OTGSpeechSynthesizer. It speaks each
 * sentence's original text in the chosen gender, or plays its female file URL when one is set.
 * Each sentence plays repeat times with 200 ms gaps, then after 1000 ms the next one starts; the
 * listener gets onPlayNext per sentence and onDone after the last. index and currentRepeat track
 * progress, while speaking and playGeneration let stop() cancel steps already posted to the main
 * looper.
 */
package com.wellanex.onthego.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.wellanex.onthego.objects.MySentence;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import java.util.ArrayList;
import java.util.HashMap;

public class MySentencePlayer {

    public interface MySentencePlayerProgressListener {
        void onPlayNext(MySentence sentence);
        void onDone();
    }

    private Context context;
    private int index;
    private int currentRepeat;
    private int repeat;
    private boolean speaking;
    private MySentencePlayerProgressListener listener;
    private OTGSpeechSynthesizer synthesizer = OTGSpeechSynthesizer.getSharedInstances();

    private ArrayList<MySentence> items;
    private int gender = 1;
    private boolean initialized;
    private boolean queued;
    /**
     * play() captures this value for its callbacks; stop() increments it, so any delayed step
     * posted before the stop finds a mismatch and skips play().
     */
    private int playGeneration;

    public MySentencePlayer(Context c, ArrayList<MySentence> items, MySentencePlayerProgressListener listener) {
        this(c, items, 1, listener);
    }

    /**
     * currentRepeat starts at 1, so repeat 1 plays each sentence once; 0 or a negative value also
     * plays it once.
     */
    public MySentencePlayer(Context c, ArrayList<MySentence> items, int repeat, MySentencePlayerProgressListener listener) {
        this.context = c;
        this.items = items;
        this.listener = listener;

        this.initialized = false;
        this.queued = false;
        this.index = 0;
        this.repeat = repeat;
        this.speaking = false;
        this.currentRepeat = 1;
        this.initialized = true;
    }

    public void setGender(int g){
        gender = g;
    }

    /**
     * Swaps the list without resetting index or currentRepeat; if the new list has no element at
     * index, play() returns without doing anything.
     */
    public void replaceSentence(ArrayList<MySentence> items){
        this.items = items;
    }

    /**
     * Reports the current sentence to the listener and starts it; the completion callback then
     * either replays it, schedules the next one, or ends playback.
     */
    public void play() {
        if (!initialized) {
            queued = true;
            return;
        }
        if (index >= items.size()) return;
        listener.onPlayNext(items.get(index));
        final int generation = playGeneration;
        final MySentence currentSentence = items.get(index);
        final HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");

        // A null or empty URL falls back to synthesizing the original text; gender is used only on
        // this path.
        if (currentSentence.getFemaleFileUrl() == null || currentSentence.getFemaleFileUrl().equals("")){
            synthesizer.speakSentence(context, currentSentence.getOriginal(), gender, new OTGSpeechSynthesizer.OnSpeechDone() {

                @Override
                public void onReady() {

                }

                @Override
                public void onDone() {
                    // Example with repeat 3: completions at currentRepeat 1 and 2 each replay
                    // after 200 ms; at 3 the check fails and the player advances.
                    if (MySentencePlayer.this.currentRepeat < MySentencePlayer.this.repeat) { // Repeat
                        currentRepeat++;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MySentencePlayer.this.speaking && generation == playGeneration) {
                                    play();
                                }
                            }
                        }, 200);

                    } else { //Next Sentence
                        // Advances only while a later sentence exists; after the last one,
                        // speaking is cleared and onDone fires, with index left on the last
                        // sentence.
                        if (MySentencePlayer.this.index < MySentencePlayer.this.items.size() - 1) {
                            currentRepeat = 1;
                            MySentencePlayer.this.index++;

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MySentencePlayer.this.speaking && generation == playGeneration) {
                                        play();
                                    }
                                    // Runs even when stop() made the play() call above skip, so
                                    // the listener still learns the new index; when play() did
                                    // run, it gets onPlayNext for this sentence a second time.
                                    if (MySentencePlayer.this.index < MySentencePlayer.this.items.size()) {
                                        listener.onPlayNext(MySentencePlayer.this.items.get(MySentencePlayer.this.index));
                                    }
                                }
                            }, 1000);
                        } else {
                            speaking = false;
                            listener.onDone();
                        }
                    }
                }
            } );
        }else {
            // Same repeat-and-advance logic as the synthesis branch, with the file played from the
            // URL.
            synthesizer.playWithUrl(currentSentence.getFemaleFileUrl(), new OTGSpeechSynthesizer.OnSpeechDone() {
                @Override
                public void onReady() {

                }

                @Override
                public void onDone() {
                    if (MySentencePlayer.this.currentRepeat < MySentencePlayer.this.repeat) { // Repeat
                        currentRepeat++;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MySentencePlayer.this.speaking && generation == playGeneration) {
                                    play();
                                }
                            }
                        }, 200);

                    } else { //Next Sentence
                        if (MySentencePlayer.this.index < MySentencePlayer.this.items.size() - 1) {
                            currentRepeat = 1;
                            MySentencePlayer.this.index++;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MySentencePlayer.this.speaking && generation == playGeneration) {
                                        play();
                                    }
                                    if (MySentencePlayer.this.index < MySentencePlayer.this.items.size()) {
                                        listener.onPlayNext(MySentencePlayer.this.items.get(MySentencePlayer.this.index));
                                    }
                                }
                            }, 1000);
                        } else {
                            speaking = false;
                            listener.onDone();
                        }
                    }
                }
            });
        }
        // Set after the synthesizer call returns; the delayed steps check it, so replays and
        // advances proceed only while playback has not been stopped.
        speaking = true;
    }

    public void stop() {
        synthesizer.stop();
        speaking = false;
        // index and currentRepeat are kept, so a later play() resumes on the same sentence and
        // repeat count.
        playGeneration++;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Replaces the whole listener, including onPlayNext, not just the done callback.
     */
    public void setDoneCallback(MySentencePlayerProgressListener listener) { this.listener = listener; }

}
