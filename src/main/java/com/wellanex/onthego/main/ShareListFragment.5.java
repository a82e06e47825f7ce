package com.wellanex.onthego.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder;
import com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder;
import com.wellanex.onthego.utils.recorder.AudioPlayService;

public class ShareListFragment extends ScrollsToTopFragment implements Share.ShareUploadingListener, SharePostContainer.SharePostDelegate,
        UsefulExpressionGuideHolder.OnLevelSelectClickListener, UpdateInformationGuideHolder.OnUpdateInformationClickListener {

    private int mSeekMax;
    private Share playingShare;
    private ImageView mPlayBut;
    private ImageView mSpictIv;
    private ProgressBar mSeekbar;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    private ProgressBar mSeekBarProgressBar;


    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    private boolean mBroadcastIsRegistered;
    private Intent mServiceIntent;

    @Override
    public void onSoundButtonPressed(Share userShare) {
        // stopPlayingAudio clears playingShare, so the recursive call sees no other share and does
        // not recurse again.
        if (playingShare != null && !userShare.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(userShare);
            return;
        }
        if (mPlayBut != null) {
            mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", userShare.getSound());
            // Three states: neither flag set starts playback, playing without pause pauses, paused
            // resumes.
            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                playAudioService();
            } else {
                if (!boolMusicPaused) {
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    pauseAudioService();
                } else {
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    resumeAudioService();
                }
            }
        } else if (mSpictIv != null) {
            mServiceIntent = new Intent(getActivity(), AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", userShare.getSound());
            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                playAudioService();
            } else {
                if (!boolMusicPaused) {
                    mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                    pauseAudioService();
                } else {
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                    resumeAudioService();
                }
            }
        }
        playingShare = userShare;
    }

    @Override
    public void stopPlayingAudio() {

        // Unregistering a receiver that is not registered throws, so the flag guards the call and
        // is cleared once it succeeds.
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null) {
                    mSeekBarProgressBar.setVisibility(View.GONE);
                }
                getActivity().unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            getActivity().stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mPlayBut and mSeekbar are assigned together in setSoundPlaying, so mSeekbar is expected
        // to be non-null here.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            // The spict button is moved back to the centre of its parent, with the bottom and
            // right alignment rules removed.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(layoutParams);
            mSpictIv = null;
        }

        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText("00:00");
        if (mTotalTimeTv != null)
            mTotalTimeTv.setText("00:00");

        // After this call, the next button press starts a fresh playback.
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    @Override
    public void setSoundPlaying(final Share item, SeekBar seekBar, ImageView seekBarBut, ProgressBar progressBar,
                                TextView currentTimeTv, TextView totalTimeTv) {
        // Shares with a negative id are ignored and get no playback.
        if (item.getShareId() < 0) {
            return;
        }
        // Only one player view is active at a time. Switching from the spict view, or to another
        // row's button, stops the current audio first.
        if (mSpictIv != null) {
            stopPlayingAudio();
        }

        if (mPlayBut != null && !mPlayBut.equals(seekBarBut)) {
            stopPlayingAudio();
        }
        // playingShare is set before onSoundButtonPressed, so that call toggles this share instead
        // of stopping it.
        playingShare = item;
        mPlayBut = seekBarBut;
        mSeekbar = seekBar;
        mSeekBarProgressBar = progressBar;
        mCurrentTimeTv = currentTimeTv;
        mTotalTimeTv = totalTimeTv;

        // seekbar change event
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent, so progress set from service updates is not
                // echoed back as a seek.
                if (fromUser) {
                    // Pause, resume and seek all share this action. The extras tell them apart:
                    // "pause" pauses, "seek" jumps, and no extra resumes.
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", seekBar.getProgress());
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        onSoundButtonPressed(item);
    }

    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            getActivity().startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receiver is registered after the service starts, and the flag records this so
        // stopPlayingAudio can unregister it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    private void pauseAudioService() {
        boolMusicPaused = true;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        getActivity().sendBroadcast(intent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        getActivity().sendBroadcast(intent);
    }


    /**
     * Progress broadcasts from the service drive the time labels, the seek bar and end-of-track
     * handling.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            updateUI(intent);
        }
    };

    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");
        // Both extras are parsed as integer milliseconds. A missing or non-numeric value makes
        // parseInt throw NumberFormatException.
        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        // The duration is shown as mm:ss, e.g. 125500 ms gives 125 s, which is 2 min 5 s and shows
        // as "02:05".
        int totalSeconds = (mSeekMax / 1000) % 60;
        int totalMinutes = (mSeekMax / 1000) / 60;

        String finalOutputTotalTime = String.format("%02d:%02d", totalMinutes, totalSeconds);
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(finalOutputTotalTime);
        }

        int counterSeconds = (seekProgress / 1000) % 60;
        int counterMinutes = (seekProgress / 1000) / 60;

        String finalOutputCurrentMinutes = String.format("%02d:%02d", counterMinutes, counterSeconds);
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(finalOutputCurrentMinutes);
        }

        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seekProgress);

            // Within 100 ms of the end counts as finished. A looping share seeks back to 0 and
            // returns early; any other share is stopped.
            if (mSeekMax - seekProgress < 100) {
                if (playingShare.isLooping()) {
                    // restart from the beginning
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                } else {
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null) {
            // The same end-of-track rule applies to the spict view, which has no seek bar to
            // reset.
            if (mSeekMax - seekProgress < 100) {
                if (playingShare.isLooping()) {
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", 0);
                    getActivity().sendBroadcast(intent);
                    return;
                } else {
                    stopPlayingAudio();
                }
            }
        }
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }


}
