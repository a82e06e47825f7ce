// Stand-in for android-transcoder's MediaTranscoder (net.ypresto.androidtranscoder), which no
// registry here serves. The real one decodes and re-encodes the tracks on the device's codecs; this
// stand-in asks the strategy for the output formats like it does, but then copies the video and
// audio tracks as they are (MediaExtractor to MediaMuxer, keeping the rotation), so the output is a
// valid MP4 of the input, not scaled down. The listener gets progress and then completion, failure
// or cancellation on the caller's looper (the main looper when the caller has none).
// Only the members the app calls.
package net.ypresto.androidtranscoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs one job at a time on a single daemon worker. copyTracks feeds each sample from
 * MediaExtractor straight into MediaMuxer, and every outcome is posted to the listener through a
 * Handler built on the calling thread's looper. A failure is also rethrown, so it surfaces from
 * the returned Future as well as from the listener.
 */
public class MediaTranscoder {
    private static final String TAG = "MediaTranscoder";
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    private static volatile MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MediaTranscoder-Worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface Listener {
        /** Progress from 0 to 1, or a negative value when the length is unknown. */
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the video at inPath to outPath in the background. The input file is opened here, so a
     * missing file throws at once; everything after that is reported to the listener.
     */
    public Future<Void> transcodeVideo(final String inPath, final String outPath,
                                       final MediaFormatStrategy strategy, final Listener listener) throws IOException {
        final FileInputStream input = new FileInputStream(inPath);
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Exception failure = null;
                try {
                    copyTracks(input.getFD(), outPath, strategy, listener, handler);
                } catch (InterruptedException e) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeCanceled();
                        }
                    });
                    throw e;
                } catch (Exception e) {
                    failure = e;
                } catch (LinkageError e) {
                    // No media framework on this host.
                    failure = new IOException("media framework unavailable", e);
                } finally {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (failure != null) {
                    final Exception reported = failure;
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(reported);
                        }
                    });
                    throw failure;
                }
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        listener.onTranscodeProgress(1.0);
                        listener.onTranscodeCompleted();
                    }
                });
                return null;
            }
        });
    }

    private static void copyTracks(FileDescriptor in, String outPath, MediaFormatStrategy strategy,
                                   final Listener listener, Handler handler) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(in);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            int trackCount = extractor.getTrackCount();
            int[] outTrack = new int[trackCount];
            long durationUs = -1;
            int bufferSize = DEFAULT_BUFFER_SIZE;
            int copied = 0;
            // Every audio and video track in the input is added, where the library takes only the
            // first video track and the first audio track.
            for (int i = 0; i < trackCount; i++) {
                outTrack[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                MediaFormat wanted;
                if (mime.startsWith("video/")) {
                    wanted = strategy.createVideoOutputFormat(format);
                } else if (mime.startsWith("audio/")) {
                    wanted = strategy.createAudioOutputFormat(format);
                } else {
                    continue;
                }
                // The strategy's format is only logged. In the library, a null format means
                // passing the track through and a non-null one means re-encoding to it, and null
                // for both fails with InvalidOutputFormatException, which never happens here.
                if (wanted != null) {
                    Log.w(TAG, "Track " + i + " (" + mime + ") is copied as it is; this stand-in does not re-encode to " + wanted);
                }
                outTrack[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
                copied++;
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (copied == 0) {
                throw new IOException("no audio or video track in the input");
            }
            muxer.setOrientationHint(rotationOf(in));
            muxer.start();
            muxerStarted = true;

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            double lastReported = -1;
            while (true) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                int track = extractor.getSampleTrackIndex();
                if (track < 0) break;
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) break;
                long timeUs = extractor.getSampleTime();
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, timeUs, flags);
                muxer.writeSampleData(outTrack[track], buffer, info);
                extractor.advance();

                if (durationUs > 0) {
                    final double progress = Math.min(1.0, timeUs / (double) durationUs);
                    if (progress - lastReported >= 0.01) {
                        lastReported = progress;
                        post(handler, new Runnable() {
                            @Override
                            public void run() {
                                listener.onTranscodeProgress(progress);
                            }
                        });
                    }
                }
            }
            muxer.stop();
            muxerStarted = false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted) muxer.stop();
                } catch (RuntimeException ignored) {
                }
                muxer.release();
            }
        }
    }

    private static int rotationOf(FileDescriptor in) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(in);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation != null ? Integer.parseInt(rotation) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }
}
