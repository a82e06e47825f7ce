package com.wellanex.onthego.utils.recorder;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone into one file that can be paused and resumed. Each start records a
 * segment into a side file; each pause (or stop) ends that segment and appends it to the target
 * file. The format is ADTS AAC, a plain stream of frames, so appended segments play as one
 * recording and the file is playable after every pause. The first segment of a recorder replaces
 * whatever the file held before.
 *
 * Listeners are called on the calling thread before start/pause return.
 */
public class CustomAudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 96000;

    private final Context context;
    private final String targetFileName;
    private final File segmentFile;

    private MediaRecorder mediaRecorder;
    private boolean recording = false;
    private boolean paused = false;
    private boolean hasSegments = false;

    private CustomAudioRecorder(Context context, String targetFileName) {
        this.context = context;
        this.targetFileName = targetFileName;
        this.segmentFile = new File(targetFileName + ".segment");
    }

    public static CustomAudioRecorder build(Context context, String targetFileName) {
        return new CustomAudioRecorder(context, targetFileName);
    }

    /**
     * Starts recording, or resumes after a pause. Does nothing while already recording.
     */
    public void start(OnStartListener listener) {
        if (recording) {
            return;
        }
        try {
            MediaRecorder recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(SAMPLE_RATE);
            recorder.setAudioEncodingBitRate(BIT_RATE);
            recorder.setOutputFile(segmentFile.getAbsolutePath());
            mediaRecorder = recorder;
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            if (listener != null) {
                listener.onException(e);
            }
            return;
        }
        recording = true;
        paused = false;
        if (listener != null) {
            listener.onStarted();
        }
    }

    /**
     * Ends the current segment and adds it to the file. When already paused, only reports the
     * file again. Pausing a recorder that never started reports an exception.
     */
    public void pause(OnPauseListener listener) {
        if (!recording) {
            if (listener != null) {
                if (paused) {
                    listener.onPaused(targetFileName);
                } else {
                    listener.onException(new IllegalStateException("The recorder has not started"));
                }
            }
            return;
        }
        try {
            finishSegment();
        } catch (Exception e) {
            if (listener != null) {
                listener.onException(e);
            }
            return;
        }
        paused = true;
        if (listener != null) {
            listener.onPaused(targetFileName);
        }
    }

    /**
     * Ends recording for good. What was recorded stays in the file.
     */
    public void stop() {
        if (recording) {
            try {
                finishSegment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recording = false;
        paused = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    private void finishSegment() throws IOException {
        recording = false;
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured (a pause right after start); the segment is
            // then dropped.
            recorded = false;
        } finally {
            releaseRecorder();
        }
        if (recorded) {
            appendSegment();
        } else if (!hasSegments) {
            // The file must still exist for the callers that play or upload it.
            new FileOutputStream(targetFileName, false).close();
            hasSegments = true;
        }
        segmentFile.delete();
    }

    private void appendSegment() throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(segmentFile);
            out = new FileOutputStream(targetFileName, hasSegments);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            hasSegments = true;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder = null;
        }
    }

    public interface OnStartListener {
        void onStarted();
        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);
        void onException(Exception e);
    }
}
