// Stand-in for android-youtube-player's player.YouTubePlayer (com.pierfrancescosoffritti), which no
// registry here serves: the calls the app makes on the player YouTubePlayerView hands out.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    /** Loads the video and starts it at the given second. */
    void loadVideo(String videoId, float startSeconds);

    /** Loads the video at the given second without starting it. */
    void cueVideo(String videoId, float startSeconds);

    void pause();

    boolean addListener(YouTubePlayerListener listener);
}
