// Stand-in for android-youtube-player's player.listeners.AbstractYouTubePlayerListener
// (com.pierfrancescosoffritti), which no registry here serves: a listener whose events do nothing
// unless overridden.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onCurrentSecond(float second) {
    }
}
