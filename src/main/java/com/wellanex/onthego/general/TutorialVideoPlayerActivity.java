/*
 * Plays a bundled tutorial video full screen in a loop, with tap-to-pause and a seek bar. onCreate
 * hides the status and action bars, binds the views, and registers listeners that start playback
 * once prepared and restart it on completion. It then copies the video asset into the cache
 * directory if it is not already there and gives that file path to the video view. Tapping the
 * video toggles between playing and a paused state that shows the controls with the position and
 * length. onDestroy stops playback.
 */
package com.wellanex.onthego.general;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.wellanex.onthego.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TutorialVideoPlayerActivity extends BaseActivity {

    @Bind(R.id.tutorial_container) RelativeLayout tutorialCt;
    @Bind(R.id.avp_video_view) EMVideoView videoV;
    @Bind(R.id.avp_video_play_imageview) ImageView playPauseIv;
    @Bind(R.id.avp_video_control) LinearLayout mVideoControl;
    @Bind(R.id.avp_video_position_textview) TextView mVideoPositionTv;
    @Bind(R.id.avp_video_seekbar) SeekBar mVideoSeekBar;
    @Bind(R.id.avp_video_length_textview) TextView mVideoLengthTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_playing);

        // The theme must supply an action bar, since the result is used without a null check.
        getSupportActionBar().hide();

        ButterKnife.bind(this);

        tutorialCt.setVisibility(View.VISIBLE);

        // Restarting on completion makes playback loop until the screen is closed.
        videoV.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                videoV.restart();
            }
        });
        // Playback begins only once the path set at the end of onCreate has been prepared.
        videoV.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoV.start();
            }
        });
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in seconds because the max is set to the duration in seconds. For
                // example, progress 75 seeks to 75000 ms (1:15). The setProgress call made on
                // pause also lands here, and is not a seek.
                if (fromUser) {
                    videoV.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Copy the bundled tutorial video into the cache so it can be played from a file path
        File tutorialVideoF = new File(getCacheDir() + "/tutorial.mp4");
        // The copy happens only when the file is absent, so later launches reuse the cached file.
        // If the cache has been cleared, the asset is copied again.
        if (!tutorialVideoF.exists())
        {
            try (InputStream in = getAssets().open("tutorial.mp4");
                 FileOutputStream out = new FileOutputStream(tutorialVideoF))
            {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop. Each write passes
                // only the len bytes actually read.
                while((len=in.read(buf))>0){
                    out.write(buf,0,len);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Removes a partly written copy so the next launch copies the asset again.
                tutorialVideoF.delete();
            }
        }

        // If the copy failed, the file was deleted and this path names a file that does not exist.
        videoV.setVideoPath(tutorialVideoF.getPath());
    }

    @Override
    protected void onDestroy() {
        videoV.stopPlayback();
        super.onDestroy();
    }

    @OnClick(R.id.avp_video_view)
    void onVideoClick() {
        if (videoV.isPlaying()) {
            videoV.pause();
            playPauseIv.setVisibility(View.VISIBLE);
            mVideoControl.setVisibility(View.VISIBLE);

            // Both times are truncated to whole seconds. A duration of 125400 ms gives totalTime
            // 125, shown as 02:05, and that becomes the seek bar max, so one step equals one
            // second.
            int totalTime = videoV.getDuration() / 1000;
            int currentTime = videoV.getCurrentPosition() / 1000;

            mVideoPositionTv.setText(String.format("%02d:%02d", currentTime / 60, currentTime % 60));
            mVideoLengthTv.setText(String.format("%02d:%02d", totalTime / 60, totalTime % 60));

            mVideoSeekBar.setMax(totalTime);
            mVideoSeekBar.setProgress(currentTime);
        } else {
            // Resuming hides the controls again. The seek bar values are refreshed only on the
            // next pause.
            videoV.start();
            playPauseIv.setVisibility(View.GONE);
            mVideoControl.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.avp_cancel)
    void onCancelClick() {
        // finish leads to onDestroy, which stops playback.
        finish();
    }

}
