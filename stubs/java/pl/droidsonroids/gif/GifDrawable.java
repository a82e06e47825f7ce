// Stands in for android-gif-drawable (pl.droidsonroids.gif): the served library decodes in native code built for Android devices, which can't load on this host.
// A GIF resource decoded with android.graphics.Movie and drawn frame by frame while running. The app
// casts a GifImageView's drawable to this class and calls start(), stop(), reset() and setLoopCount(0).
// Where Movie yields nothing (no native decoder on the host), the drawable draws nothing but still
// starts, stops and counts loops.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    /** Time between two redraws while running, in ms. */
    private static final long FRAME_DELAY = 20;
    /** Loop count of a GIF without a NETSCAPE2.0 block: it plays once. */
    private static final int PLAY_ONCE = 1;

    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** 0 plays without end; otherwise the number of times the animation plays before it stops. */
    private int loopCount;
    private boolean running;
    /** Time played so far, across loops, when stopped; while running it is counted from startTime. */
    private long playedMs;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public GifDrawable(Resources res, int id) {
        byte[] data = readAll(res, id);
        Movie decoded = null;
        if (data != null) {
            decoded = Movie.decodeStream(new ByteArrayInputStream(data));
        }
        movie = decoded;
        loopCount = data != null ? readLoopCount(data) : PLAY_ONCE;
    }

    private static byte[] readAll(Resources res, int id) {
        InputStream in = res.openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the loop count of the NETSCAPE2.0 application block that comes before the first image:
     * 0 repeats without end. A GIF without that block plays once.
     */
    private static int readLoopCount(byte[] d) {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') return PLAY_ONCE;
        int pos = 13;
        int packed = d[10] & 0xff;
        if ((packed & 0x80) != 0) pos += 3 * (1 << ((packed & 0x07) + 1));
        while (pos + 1 < d.length) {
            int introducer = d[pos] & 0xff;
            if (introducer != 0x21) break; // an image (0x2C), the trailer or bad data: no more extensions ahead
            int label = d[pos + 1] & 0xff;
            pos += 2;
            if (label == 0xff && pos + 12 < d.length && (d[pos] & 0xff) == 11
                    && new String(d, pos + 1, 11, java.nio.charset.StandardCharsets.US_ASCII).equals("NETSCAPE2.0")) {
                int sub = pos + 12;
                if (sub + 3 < d.length && (d[sub] & 0xff) >= 3 && (d[sub + 1] & 0xff) == 1) {
                    return (d[sub + 2] & 0xff) | ((d[sub + 3] & 0xff) << 8);
                }
            }
            // skip the extension's sub-blocks up to the zero-length terminator
            while (pos < d.length && (d[pos] & 0xff) != 0) {
                pos += (d[pos] & 0xff) + 1;
            }
            pos++;
        }
        return PLAY_ONCE;
    }

    /** Sets how many times the animation plays; 0 plays it without end. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void start() {
        if (running) return;
        if (finished(playedMs)) playedMs = 0;
        running = true;
        startTime = SystemClock.uptimeMillis() - playedMs;
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) return;
        playedMs = played();
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        if (running && finished(played())) {
            playedMs = played();
            running = false;
        }
        return running;
    }

    /** Goes back to the first frame; a running animation keeps running from there. */
    public void reset() {
        playedMs = 0;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    private long played() {
        return running ? SystemClock.uptimeMillis() - startTime : playedMs;
    }

    private int duration() {
        return movie != null ? movie.duration() : 0;
    }

    private boolean finished(long played) {
        int duration = duration();
        return loopCount > 0 && duration > 0 && played >= (long) loopCount * duration;
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie == null) return;
        int duration = duration();
        long played = played();
        boolean done = finished(played);
        int time;
        if (duration <= 0) {
            time = 0;
        } else if (done) {
            time = duration - 1; // the last frame stays once all loops have played
        } else {
            time = (int) (played % duration);
        }
        movie.setTime(time);

        Rect bounds = getBounds();
        int width = movie.width();
        int height = movie.height();
        if (width > 0 && height > 0 && !bounds.isEmpty()) {
            int save = canvas.save();
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
            movie.draw(canvas, 0, 0, paint);
            canvas.restoreToCount(save);
        }

        if (running) {
            if (done) {
                playedMs = played;
                running = false;
            } else if (duration > 0) {
                scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie != null ? movie.width() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return movie != null ? movie.height() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return movie != null && movie.isOpaque() && paint.getAlpha() == 255
                ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
