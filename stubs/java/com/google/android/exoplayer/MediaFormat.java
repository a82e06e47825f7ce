// Stand-in for ExoPlayer r1's com.google.android.exoplayer.MediaFormat, which no registry here
// serves: the track description ExoMedia's EMVideoView.getAvailableTracks() hands out, with the
// fields the app reads.
package com.google.android.exoplayer;

public class MediaFormat {
    /** Width of the video frames in pixels, -1 when the track has no video. */
    public final int width;
    /** Height of the video frames in pixels, -1 when the track has no video. */
    public final int height;
    /** Clockwise rotation the frames need for display: 0, 90, 180 or 270. */
    public final int rotationDegrees;

    public MediaFormat(int width, int height, int rotationDegrees) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }
}
