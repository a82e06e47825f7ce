// Stand-in for android-youtube-player's player.YouTubePlayerView (com.pierfrancescosoffritti), which
// no registry here serves. The real view plays YouTube's web player in a WebView; this one is a plain
// stand-in: a dark panel that shows the video's title (or id) and keeps the player's state (video,
// position, playing), with the same asynchronous start (onInitSuccess, then onReady) and the same
// lifecycle hooks (paused on ON_STOP, released on ON_DESTROY). Only the members the app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView titleView;
    private final Player player = new Player();
    private final Controller controller = new Controller();
    private boolean initialized;
    private boolean released;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the player; the listener gets it on the main thread once this call has returned, and
     * listeners added to it then get onReady. A second call does nothing.
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        if (initialized) return;
        initialized = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                initListener.onInitSuccess(player);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) return;
                        for (YouTubePlayerListener listener : new ArrayList<>(player.listeners)) {
                            listener.onReady();
                        }
                    }
                });
            }
        });
    }

    public PlayerUIController getPlayerUIController() {
        return controller;
    }

    /** Frees the player; no event is sent after this. */
    public void release() {
        released = true;
        player.playing = false;
        player.listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        release();
    }

    private void showVideo() {
        if (controller.title != null) {
            titleView.setText(controller.title);
        } else if (player.videoId != null) {
            titleView.setText("YouTube: " + player.videoId);
        } else {
            titleView.setText("");
        }
    }

    private class Player implements YouTubePlayer {
        final List<YouTubePlayerListener> listeners = new ArrayList<>();
        boolean playing;
        String videoId;
        float second;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            load(videoId, startSeconds);
            playing = true;
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            load(videoId, startSeconds);
            playing = false;
        }

        private void load(String videoId, float startSeconds) {
            if (released) return;
            if (videoId == null || !videoId.equals(this.videoId)) {
                controller.title = null;
            }
            this.videoId = videoId;
            second = startSeconds;
            showVideo();
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(second);
            }
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            if (listeners.contains(listener)) return false;
            return listeners.add(listener);
        }
    }

    private class Controller implements PlayerUIController {
        String title;

        @Override
        public void setVideoTitle(String title) {
            this.title = title;
            showVideo();
        }

        @Override
        public void showFullscreenButton(boolean show) {
            // This stand-in draws no fullscreen button.
        }
    }
}
