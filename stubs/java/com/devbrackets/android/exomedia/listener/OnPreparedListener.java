// Stand-in for ExoMedia's listener.OnPreparedListener (com.devbrackets.android:exomedia), which no
// registry here serves: only the callback the app implements.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    /** Called once the media is ready to play. */
    void onPrepared();
}
