/*
 * Plays a video full screen and loops it. onCreate hides the status and action bars, binds the
 * views, and loads the "link" extra either through the local caching proxy, when that clip is
 * already cached, or straight from the link. Once the player is prepared, the view is resized to
 * the clip's aspect ratio, moved to the optional "position" extra and started; when playback ends
 * it restarts. Tapping the video switches between playing and a paused state that shows controls
 * whose seek bar counts whole seconds.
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

import com.danikula.videocache.HttpProxyCacheServer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.exoplayer.MediaFormat;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;

import java.util.List;
import java.util.Map;

/**
 * Plays a video clip in full screen
 */
public class VideoPlayingActivity extends BaseActivity {

    @Bind(R.id.avp_video_view)
    EMVideoView videoV;

    @Bind(R.id.avp_video_play_imageview)
    ImageView playPauseIv;

    @Bind(R.id.avp_video_control)
    LinearLayout mVideoControl;

    @Bind(R.id.avp_video_position_textview)
    TextView mVideoPositionTv;

    @Bind(R.id.avp_video_seekbar)
    SeekBar mVideoSeekBar;

    @Bind(R.id.avp_video_length_textview)
    TextView mVideoLengthTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_playing);
        getSupportActionBar().hide();
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; every field used below depends on it.
        ButterKnife.bind(this);

        String videoLink = getIntent().getStringExtra("link");

        // Start offset in milliseconds, passed unchanged to seekTo; 0, also the default when the
        // extra is missing, plays from the beginning.
        final int position = getIntent().getIntExtra("position", 0);

        videoV.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoV.getLayoutParams();
                // The width is kept and the height derived from the first track list whose first
                // format has a positive height. Example: width 1080 and a 1920x1080 track at
                // rotation 0 give 1080*1080/1920 = 607 after integer division; at rotation 90 the
                // sides swap, giving 1080*1920/1080 = 1920. If no track qualifies, the view's
                // current height stays.
                int w = videoV.getWidth();
                Map<Integer, List<MediaFormat>> availableTracks = videoV.getAvailableTracks();
                int h = videoV.getHeight();
                for (List<MediaFormat> mediaFormats : availableTracks.values()) {
                    if (mediaFormats.size() > 0 && mediaFormats.get(0).height > 0) {
                        MediaFormat mediaFormat = mediaFormats.get(0);
                        if (mediaFormat.rotationDegrees == 0 || mediaFormat.rotationDegrees == 180)
                            h = w * mediaFormat.height / mediaFormat.width;
                        else h = w * mediaFormat.width / mediaFormat.height;
                        break;
                    }
                }
                lp.width = w;
                lp.height = h;
                videoV.setLayoutParams(lp);

                // Seeks only when an offset was passed, so playback then starts from that point.
                if (position != 0) {
                    videoV.seekTo(position);
                }

                videoV.start();
            }
        });
        videoV.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // restart plays again from the start, so the clip loops until the activity closes.
                videoV.restart();
            }
        });

        HttpProxyCacheServer proxy = Application.getProxy();
        // A cached clip is played through the proxy's local address; otherwise the original link
        // is streamed.
        if (proxy.isCached(videoLink)) {
            String videoCacheUrl = proxy.getProxyUrl(videoLink);
            videoV.setVideoPath(videoCacheUrl);
        } else {
            videoV.setVideoPath(videoLink);
        }

        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress call in onVideoClick reports
                // fromUser false, so it does not move playback. Progress is in seconds, so 42
                // seeks to 42000 ms.
                if (fromUser) {
                    videoV.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity is torn down so the player does not keep
        // running.
        videoV.stopPlayback();

        super.onDestroy();
    }

    @OnClick(R.id.avp_video_view)
    void onVideoClick() {
        // On pause, duration and position are turned from milliseconds into whole seconds for the
        // labels and seek bar. Example: a duration of 125000 ms gives length 125, shown as "02:05"
        // and used as the seek bar maximum, matching the seconds that onProgressChanged multiplies
        // back by 1000.
        if (videoV.isPlaying()) {
            videoV.pause();
            playPauseIv.setVisibility(View.VISIBLE);
            mVideoControl.setVisibility(View.VISIBLE);

            int length = videoV.getDuration() / 1000;
            int position = videoV.getCurrentPosition() / 1000;

            mVideoPositionTv.setText(String.format("%02d:%02d", position / 60, position % 60));
            mVideoLengthTv.setText(String.format("%02d:%02d", length / 60, length % 60));

            mVideoSeekBar.setMax(length);
            mVideoSeekBar.setProgress(position);
        } else {
            // Resuming hides the overlay; the seek bar and labels are refreshed only on the next
            // pause.
            videoV.start();
            playPauseIv.setVisibility(View.GONE);
            mVideoControl.setVisibility(View.GONE);
        }
    }
}
