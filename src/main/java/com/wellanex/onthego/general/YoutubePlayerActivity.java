/*
 * Plays the YouTube video described by a Share passed in the launching intent under "share", and
 * hands back the playback position when the user presses back. onCreate binds the player view and
 * starts the player; once the player is ready, it loads the Share's video at the Share's stored
 * time. A player listener then keeps the time field updated as playback reports each current
 * second. onBackPressed writes that time into the Share and returns both as a RESULT_OK result.
 * The player callbacks reach the activity only through a weak reference.
 */
package com.wellanex.onthego.general;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.Share;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.lang.ref.WeakReference;

public class YoutubePlayerActivity extends BaseActivity {
    /**
     * Last reported playback second, seeded from the Share in onCreate so that backing out before
     * playback starts returns the original offset.
     */
    private float time;
    private Share share;
    @Bind(R.id.ayp_youtube_playerview) YouTubePlayerView playerView;
    YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
            actionBar.hide();
        ButterKnife.bind(this);
        // The Share must arrive under the "share" extra, because the next line and onReady read
        // from it.
        share = getIntent().getParcelableExtra("share");
        time = share.getCurrentYoutubeTime();

        // Registers playerView as an observer so it receives this activity's lifecycle events.
        getLifecycle().addObserver( playerView );
        // The callbacks reach the activity through this weak reference; if it has been cleared,
        // get() returns null and the dereferences below throw.
        final WeakReference wr = new WeakReference<>(this);
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull YouTubePlayer youTubePlayer) {
                ((YoutubePlayerActivity)wr.get()).player = youTubePlayer;
                youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        super.onReady();
                        // Starts at the Share's stored time, not the time field; both hold the
                        // same value until the first onCurrentSecond call.
                        try {
                            ((YoutubePlayerActivity)wr.get()).player.loadVideo( ((YoutubePlayerActivity)wr.get()).share.getYoutubeId(), ((YoutubePlayerActivity)wr.get()).share.getCurrentYoutubeTime() );
                        }catch ( Exception e ){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCurrentSecond(float second) {
                        // A cleared weak reference throws here, and the catch only prints the
                        // stack trace, so time keeps its last value.
                        try {
                            ((YoutubePlayerActivity)wr.get()).time = second;
                        }catch ( Exception e ){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, true);
        playerView.getPlayerUIController().showFullscreenButton( false );
    }

    @Override
    public void onBackPressed() {
        // Copies the latest second into the Share, so the caller gets the position both inside the
        // Share and as the separate "time" float extra.
        share.setCurrentYoutubeTime( time );
        Intent intent = new Intent();
        intent.putExtra("share", share);
        intent.putExtra("time", time);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
