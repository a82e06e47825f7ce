// Stand-in for ExoMedia's listener.OnCompletionListener (com.devbrackets.android:exomedia), which no
// registry here serves: only the callback the app implements.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    /** Called when playback reaches the end of the media. */
    void onCompletion();
}
