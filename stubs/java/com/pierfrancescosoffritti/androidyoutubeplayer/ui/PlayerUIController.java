// Stand-in for android-youtube-player's ui.PlayerUIController (com.pierfrancescosoffritti), which no
// registry here serves: the controls the app sets on the player view.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public interface PlayerUIController {
    void setVideoTitle(String title);

    void showFullscreenButton(boolean show);
}
