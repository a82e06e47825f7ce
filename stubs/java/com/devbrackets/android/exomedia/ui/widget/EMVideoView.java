// Stand-in for ExoMedia's ui.widget.EMVideoView (com.devbrackets.android:exomedia), which no registry
// here serves. It plays through the platform MediaPlayer onto a ResizingTextureView (id
// exomedia_video_view, resolved by name from the app's resources), with a preview image over it
// until the first frame shows. Only the members the app calls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.ResizingTextureView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer.MediaFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays one video source through the platform MediaPlayer onto a ResizingTextureView, keeping a
 * preview image on top until the player reports that rendering has started. setVideoURI and
 * restart go through openVideo, which creates or resets the player and prepares it asynchronously.
 * Calls to start and seekTo made before preparation are kept in playRequested and pendingSeekMs,
 * and the prepared callback applies them. The texture's Surface is attached when it becomes
 * available and whenever a source is opened, then detached and released when the texture is
 * destroyed. Prepared and completion callbacks from a player other than the current one are
 * ignored.
 */
public class EMVideoView extends RelativeLayout {
    private static final String TAG = "EMVideoView";
    /** Key of the video renderer in the map getAvailableTracks() returns. */
    private static final int RENDERER_VIDEO = 0;

    private final ResizingTextureView textureView;
    private final ImageView previewImageView;
    private View controls;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri videoUri;
    private boolean prepared;
    private boolean playRequested;
    private int pendingSeekMs = -1;
    private float volume = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new ResizingTextureView(context);
        int textureId = context.getResources().getIdentifier("exomedia_video_view", "id", context.getPackageName());
        textureView.setId(textureId != 0 ? textureId : View.generateViewId());
        textureView.setSurfaceTextureListener(new SurfaceListener());
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Replaces the playback controls; null leaves the view without any. */
    public void setControls(View controls) {
        if (this.controls != null) {
            removeView(this.controls);
        }
        this.controls = controls;
        if (controls != null) {
            addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    /** The image shown until the first video frame is drawn. */
    public void setPreviewImage(Bitmap bitmap) {
        previewImageView.setImageBitmap(bitmap);
    }

    public void setScaleType(ScaleType scaleType) {
        textureView.setScaleType(scaleType);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(path != null ? Uri.parse(path) : null);
    }

    /** Loads a new source and prepares it; the prepared listener fires when it can play. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        playRequested = false;
        pendingSeekMs = -1;
        openVideo();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        playRequested = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int milliSeconds) {
        if (prepared) {
            mediaPlayer.seekTo(milliSeconds);
        } else {
            pendingSeekMs = milliSeconds;
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Plays the current source again from its start, preparing it anew when playback was stopped.
     * Returns false when there is no source.
     */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        if (prepared) {
            mediaPlayer.seekTo(0);
            start();
        } else {
            openVideo();
            playRequested = true;
        }
        return true;
    }

    /** Stops playback; the source is kept, so restart() can play it again. */
    public void stopPlayback() {
        playRequested = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        previewImageView.setVisibility(View.VISIBLE);
    }

    /** Stops playback and forgets the source. */
    public void reset() {
        stopPlayback();
        videoUri = null;
    }

    /** Frees the player; the view is not to be played again afterwards. */
    public void release() {
        playRequested = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The tracks of the prepared media by renderer. The platform player reports the frame size as
     * displayed (already turned by the track's rotation), so the video track is described with that
     * size and a rotation of 0. Empty before preparation and for media without video.
     */
    public Map<Integer, List<MediaFormat>> getAvailableTracks() {
        Map<Integer, List<MediaFormat>> tracks = new HashMap<>();
        if (prepared && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {
            List<MediaFormat> video = new ArrayList<>();
            video.add(new MediaFormat(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), 0));
            tracks.put(RENDERER_VIDEO, Collections.unmodifiableList(video));
        }
        return tracks;
    }

    private void openVideo() {
        prepared = false;
        previewImageView.setVisibility(View.VISIBLE);
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer();
        } else {
            mediaPlayer.reset();
        }
        if (videoUri == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.setVolume(volume, volume);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // ExoMedia reports a bad source through its error listener, which the app does not set.
            Log.w(TAG, "Cannot open " + videoUri, e);
            mediaPlayer.reset();
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                textureView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                if (pendingSeekMs >= 0) {
                    mp.seekTo(pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (playRequested && prepared && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                playRequested = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                textureView.setVideoSize(width, height);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    previewImageView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "Playback error " + what + "/" + extra + " for " + videoUri);
                prepared = false;
                playRequested = false;
                return true;
            }
        });
        return player;
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
