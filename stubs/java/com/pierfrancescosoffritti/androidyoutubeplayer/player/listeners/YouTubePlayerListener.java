// Stand-in for android-youtube-player's player.listeners.YouTubePlayerListener
// (com.pierfrancescosoffritti), which no registry here serves: the events the app listens to.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerListener {
    /** The player is ready to take videos. */
    void onReady();

    /** The playback position, in seconds. */
    void onCurrentSecond(float second);
}
