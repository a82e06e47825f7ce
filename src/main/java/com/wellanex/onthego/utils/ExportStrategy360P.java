/*
 * Supplies output formats to the android-transcoder library. Video is re-encoded as AVC and scaled
 * so its shorter side equals SHORTER_LENGTH. Audio is re-encoded as AAC only when both an audio
 * bitrate and a channel count were given. Either method returns null to leave that track as it is,
 * which for video happens when the shorter side is already at or below SHORTER_LENGTH.
 */
package com.wellanex.onthego.utils;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

/**
 * Transcode output format strategy that scales the video so its shorter side is {@code SHORTER_LENGTH}.
 */
@TargetApi(16)
public class ExportStrategy360P implements MediaFormatStrategy {
    private static final int DEFAULT_VIDEO_BITRATE = 2000 * 1000; // 2Mbps
    /**
     * -1 means "as is": if either audio field holds it, createAudioOutputFormat returns null.
     */
    private static final int AUDIO_CHANNELS_AS_IS = -1;
    private static final int AUDIO_BITRATE_AS_IS = -1;

    private static final String TAG = "540pFormatStrategy";
    private final int mVideoBitrate;
    private final int mAudioBitrate;
    private final int mAudioChannels;
    /**
     * Target for the output's shorter side and also the pass-through threshold; it is public and
     * mutable, so set it before the transcoder asks for the video format.
     */
    public int SHORTER_LENGTH = 540;
    /**
     * When true, height is fixed at SHORTER_LENGTH and width follows the input's width-to-height
     * ratio whatever the orientation.
     */
    public boolean isForPano;

    /**
     * Default output format: AVC video at the default bitrate, audio left as is.
     */
    public ExportStrategy360P() {
        this(DEFAULT_VIDEO_BITRATE);
    }

    public ExportStrategy360P(final int videoBitrate) {
        this(videoBitrate, AUDIO_BITRATE_AS_IS, AUDIO_CHANNELS_AS_IS);
    }

    public ExportStrategy360P(final int videoBitrate, final int audioBitrate, final int audioChannels) {
        mVideoBitrate = videoBitrate;
        mAudioBitrate = audioBitrate;
        mAudioChannels = audioChannels;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        int longer, shorter, outWidth, outHeight;
        // Example: 1920x1080 gives 1920*540/1080 = 960, so 960x540, and 1080x1920 gives 540x960.
        // Multiplying before dividing keeps integer precision, and the result is truncated.
        if (width >= height) {
            longer = width;
            shorter = height;
            outWidth = longer * SHORTER_LENGTH / shorter;
            outHeight = SHORTER_LENGTH;
        } else {
            shorter = width;
            longer = height;
            outWidth = SHORTER_LENGTH;
            outHeight = longer * SHORTER_LENGTH / shorter;
        }

        // Example: a 1080x1920 portrait input gives 1080*540/1920 = 303 (truncated) by 540.
        if (isForPano){
            outWidth = width * SHORTER_LENGTH / height;
            outHeight = SHORTER_LENGTH;
        }

        // Uses the orientation-based shorter side even in pano mode; for example, 1280x540 returns
        // null.
        if (shorter <= SHORTER_LENGTH) {
            Log.d(TAG, "This video is less or equal to 720p, pass-through. (" + width + "x" + height + ")");
            return null;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        // A key frame every 3 seconds; COLOR_FormatSurface means the encoder takes frames from an
        // input Surface.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        if (mAudioBitrate == AUDIO_BITRATE_AS_IS || mAudioChannels == AUDIO_CHANNELS_AS_IS) return null;

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), mAudioChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
        return format;
    }
}
