// Stand-in for android-transcoder's format.MediaFormatStrategy (net.ypresto.androidtranscoder), which
// no registry here serves: the strategy the app implements to choose the output formats.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    /** The video format to encode to, or null to keep the video track as it is. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** The audio format to encode to, or null to keep the audio track as it is. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
