// Stand-in for ExoMedia's core.video.scale.ScaleType (com.devbrackets.android:exomedia), which no
// registry here serves: the scale the app asks for, and the default the view starts with.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    /** Scales the video uniformly so it fills the view; the overflow is cut off. */
    CENTER_CROP,
    /** Scales the video uniformly so all of it fits in the view (the default). */
    FIT_CENTER
}
