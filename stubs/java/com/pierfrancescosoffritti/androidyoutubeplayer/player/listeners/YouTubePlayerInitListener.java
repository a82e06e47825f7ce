// Stand-in for android-youtube-player's player.listeners.YouTubePlayerInitListener
// (com.pierfrancescosoffritti), which no registry here serves.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import android.support.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {
    /** The player view has made its player; listeners can be added to it now. */
    void onInitSuccess(@NonNull YouTubePlayer youTubePlayer);
}
