/*
 * Shows one GlassPad as a GlassPadView in studyflow mode and speaks a note aloud when it is
 * tapped. A tap starts the host's media state when the host is a StudyflowContentActivity and
 * locks the pad against further taps. It then plays the note's recorded file or synthesized
 * speech. When playback ends, the note's count goes up; on the third and seventh play a spoken
 * remark with an animated emoticon follows before the pad unlocks. setPad and showInitialAlert may
 * be called before the view exists: the pad is stored for onCreateView, and the alert is retried
 * once after 100 ms.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellanex.onthego.glass.view.GlassPadView;
import com.wellanex.onthego.objects.glass.GlassNote;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;

import java.lang.ref.WeakReference;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

public class GlassFragment extends Fragment {

    /**
     * Kept so a pad set before the view exists can be applied in onCreateView.
     */
    private GlassPad pad;
    private GlassPadView padView;

    public GlassFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        padView = new GlassPadView(getContext());
        padView.setGlassPad(pad);
        padView.setStudyflowMode();
        padView.setNoteClickListener(new GlassPadView.OnNoteClickListener() {
            @Override
            public void onNoteClick(final GlassNote note) {
                FragmentActivity activity = getActivity();
                if(activity instanceof StudyflowContentActivity) {
                    ((StudyflowContentActivity) activity).startMedia();
                }
                // Taps stay disabled until playback, and any remark after it, has finished, so
                // only one note plays at a time.
                padView.setNoteClickable(false);
                note.moveUpColor();
                note.setPreparingToSpeak(true);
                padView.setPreparingToSpeak();
                OTGSpeechSynthesizer.OnSpeechDone done = new OTGSpeechSynthesizer.OnSpeechDone() {
                    @Override
                    public void onReady() {
                        // Called when playback is about to start: clears the note's preparing flag
                        // and lets the view refresh its preparing indicator.
                        note.setPreparingToSpeak(false);
                        padView.setPreparingToSpeak();
                    }

                    @Override
                    public void onDone() {
                        // The count rises once per finished playback.
                        note.setCount(note.getCount() + 1);
                        final OTGSpeechSynthesizer.OnSpeechDone completion = new OTGSpeechSynthesizer.OnSpeechDone() {
                            @Override
                            public void onReady() {
                                // Runs as the remark starts: shows the emoticon GIF for 1500 ms,
                                // then hides it, stops it and rewinds it so the next showing
                                // starts from the first frame.
                                padView.emoticonIv.setVisibility(View.VISIBLE);
                                ((GifDrawable) padView.emoticonIv.getDrawable()).start();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        padView.emoticonIv.setVisibility(View.GONE);
                                        ((GifDrawable) padView.emoticonIv.getDrawable()).stop();
                                        ((GifDrawable) padView.emoticonIv.getDrawable()).reset();
                                    }
                                }, 1500);
                            }

                            @Override
                            public void onDone() {
                                // Once the remark has been spoken, media is stopped and the pad
                                // unlocks.
                                FragmentActivity activity = getActivity();
                                if(activity instanceof StudyflowContentActivity) {
                                    ((StudyflowContentActivity) activity).stopMedia();
                                }

                                padView.setNoteClickable(true);
                            }
                        };
                        // Only exact counts trigger a remark: the first and second plays unlock at
                        // once, and the third waits 300 ms, then speaks one of three praise
                        // phrases picked at random. From the eighth play on, no remark follows.
                        if (note.getCount() == 3) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Random r = new Random();
                                    String[] sentences = new String[]{"good job", "you did a good job", "you did it"};
                                    String sentence = sentences[r.nextInt(3)];
                                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(getContext(), sentence, 2, completion);
                                }
                            }, 300);
                        } else if (note.getCount() == 7) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Random r = new Random();
                                    String[] sentences = new String[]{"enough", "enough for today"};
                                    String sentence = sentences[r.nextInt(2)];

                                    OTGSpeechSynthesizer.getSharedInstances().speakSentence(getContext(), sentence, 2, completion);
                                }
                            }, 300);
                        } else {
                            FragmentActivity activity = getActivity();
                            if(activity instanceof StudyflowContentActivity) {
                                ((StudyflowContentActivity) activity).stopMedia();
                            }

                            padView.setNoteClickable(true);
                        }

                    }
                };
				// A recorded file is used when the note has a non-empty URL; otherwise the note's
				// text is synthesized.
				if (note.getMaleFileUrl() != null && !note.getMaleFileUrl().equals("")) {
					OTGSpeechSynthesizer.getSharedInstances().playWithUrl(note.getMaleFileUrl(), done);
				} else {
					OTGSpeechSynthesizer.getSharedInstances().speakSentence(getContext(), note.getNote(), 1, done);
				}
            }
        });
        return padView;
    }

    public void setPad(GlassPad pad) {
        this.pad = pad;

        // If the view already exists it is updated at once; otherwise onCreateView applies the
        // stored pad.
        if(padView != null) {
            padView.setGlassPad(pad);
        }
    }

    public void showInitialAlert() {
        if(padView != null) {
            padView.showInitialAlert();
        } else {
            // The delayed task holds the fragment weakly so it does not keep it alive; if the view
            // is still missing after 100 ms, the alert is skipped.
            final WeakReference<GlassFragment> weakFragment = new WeakReference<GlassFragment>(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GlassFragment fragment = weakFragment.get();
                    if (fragment != null && fragment.padView != null) {
                        fragment.padView.showInitialAlert();
                    }
                }
            }, 100);
        }
    }

	/**
	 * Must only be called after onCreateView has created padView.
	 */
	public RelativeLayout getTutorialCt() {
		return padView.getTutorialCt();
	}
}
