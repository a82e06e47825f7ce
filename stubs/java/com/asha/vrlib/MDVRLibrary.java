// Stand-in for MD360Player4Android's MDVRLibrary (com.asha.vrlib), which no registry here serves.
// The real library renders a 360° sphere with OpenGL and steers it by sensors and touch; this is a
// plain stand-in. It gives the GLSurfaceView a renderer that only clears the frame, keeps the modes
// the app switches between, asks the app for the panorama bitmap (which it keeps and does not draw),
// and in video mode hands the app a Surface backed by a GL texture, whose frames it consumes.
// Only the members the app calls.
package com.asha.vrlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MDVRLibrary {
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    private static final String TAG = "MDVRLibrary";
    /**
     * One renderer per view: a GLSurfaceView takes setRenderer only once, and libraries may be
     * rebuilt on it. The renderer holds its view and library weakly, so the map lets both go.
     */
    private static final Map<GLSurfaceView, StandInRenderer> RENDERERS = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GLSurfaceView glSurfaceView;
    private final IBitmapProvider bitmapProvider;
    private final IOnSurfaceReadyCallback surfaceReadyCallback;
    private final MDDirectorCamUpdate cameraUpdate = new MDDirectorCamUpdate();
    private int displayMode;
    private int interactiveMode;
    private boolean pinchEnabled;
    private MDPinchConfig pinchConfig;
    private volatile Bitmap bitmap;
    private volatile boolean destroyed;

    public interface IBitmapProvider {
        /** Asks for the panorama; the app answers through callback.texture(bitmap), now or later. */
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface IOnSurfaceReadyCallback {
        /** The surface the app's player should draw the 360° video onto. */
        void onSurfaceReady(Surface surface);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private MDVRLibrary(Builder builder, GLSurfaceView view) {
        glSurfaceView = view;
        bitmapProvider = builder.bitmapProvider;
        surfaceReadyCallback = builder.surfaceReadyCallback;
        displayMode = builder.displayMode;
        interactiveMode = builder.interactiveMode;
        pinchEnabled = builder.pinchEnabled;
        pinchConfig = builder.pinchConfig;

        StandInRenderer renderer;
        synchronized (RENDERERS) {
            renderer = RENDERERS.get(view);
            if (renderer == null) {
                renderer = new StandInRenderer(view);
                RENDERERS.put(view, renderer);
                view.setEGLContextClientVersion(2);
                view.setPreserveEGLContextOnPause(true);
                view.setRenderer(renderer);
                view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
        renderer.library = new WeakReference<>(this);
        if (surfaceReadyCallback != null) {
            final StandInRenderer target = renderer;
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    target.makeVideoSurfaceIfReady();
                }
            });
        }
        if (bitmapProvider != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;
                    bitmapProvider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                        @Override
                        public void texture(Bitmap texture) {
                            bitmap = texture;
                            glSurfaceView.requestRender();
                        }
                    });
                }
            });
        }
        view.requestRender();
    }

    public void onResume(Context context) {
        glSurfaceView.onResume();
    }

    public void onPause(Context context) {
        glSurfaceView.onPause();
    }

    public void onDestroy() {
        destroyed = true;
        bitmap = null;
        mainHandler.removeCallbacksAndMessages(null);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                StandInRenderer renderer;
                synchronized (RENDERERS) {
                    renderer = RENDERERS.get(glSurfaceView);
                }
                if (renderer != null && renderer.library.get() == MDVRLibrary.this) {
                    renderer.releaseVideoSurface();
                }
            }
        });
    }

    public void onOrientationChanged(Context context) {
        // Nothing to re-project in the stand-in.
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void switchDisplayMode(Context context, int mode) {
        displayMode = mode;
        glSurfaceView.requestRender();
    }

    public void switchInteractiveMode(Context context, int mode) {
        interactiveMode = mode;
    }

    /** The camera change to apply; its setters take effect at once. */
    public MDDirectorCamUpdate updateCamera() {
        return cameraUpdate;
    }

    /** Runs on the GL thread; clears each frame and feeds the video texture. */
    private static class StandInRenderer implements GLSurfaceView.Renderer {
        final WeakReference<GLSurfaceView> view;
        volatile WeakReference<MDVRLibrary> library = new WeakReference<>(null);
        private boolean glReady;
        private WeakReference<MDVRLibrary> surfaceOwner = new WeakReference<>(null);
        private int textureId;
        private SurfaceTexture surfaceTexture;
        private Surface surface;

        StandInRenderer(GLSurfaceView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            glReady = true;
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            makeVideoSurfaceIfReady();
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            if (surfaceTexture != null) {
                try {
                    surfaceTexture.updateTexImage();
                } catch (RuntimeException e) {
                    Log.w(TAG, "Video frame lost", e);
                }
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        /** Makes the video surface for the current library once, when GL is up. */
        void makeVideoSurfaceIfReady() {
            final MDVRLibrary current = library.get();
            if (!glReady || current == null || current.destroyed
                    || current.surfaceReadyCallback == null || surfaceOwner.get() == current) {
                return;
            }
            releaseVideoSurface();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture texture) {
                    GLSurfaceView target = view.get();
                    if (target != null) target.requestRender();
                }
            });
            surface = new Surface(surfaceTexture);
            surfaceOwner = new WeakReference<>(current);
            final Surface ready = surface;
            current.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!current.destroyed) {
                        current.surfaceReadyCallback.onSurfaceReady(ready);
                    }
                }
            });
        }

        void releaseVideoSurface() {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }
            surfaceOwner = new WeakReference<>(null);
        }
    }

    public static class Builder {
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_MOTION;
        private boolean pinchEnabled;
        private MDPinchConfig pinchConfig;
        private IBitmapProvider bitmapProvider;
        private IOnSurfaceReadyCallback surfaceReadyCallback;

        private Builder(Context context) {
        }

        public Builder displayMode(int displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder interactiveMode(int interactiveMode) {
            this.interactiveMode = interactiveMode;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            this.pinchEnabled = enabled;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            this.pinchConfig = config;
            return this;
        }

        /** The panorama is a bitmap the app supplies. */
        public Builder asBitmap(IBitmapProvider provider) {
            this.bitmapProvider = provider;
            this.surfaceReadyCallback = null;
            return this;
        }

        /** The panorama is a video the app's player draws onto a surface the library gives it. */
        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.surfaceReadyCallback = callback;
            this.bitmapProvider = null;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView glSurfaceView) {
            return new MDVRLibrary(this, glSurfaceView);
        }
    }
}
