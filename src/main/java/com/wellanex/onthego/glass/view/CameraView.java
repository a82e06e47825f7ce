package com.wellanex.onthego.glass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

/**
 * Live preview of the back camera behind the Glass Notes pads. The camera opens by itself when
 * the view's surface is created (after a one-second delay while shouldDelay is set, so the first
 * launch of the screen is not slowed down) and is released when the surface goes away.
 *
 * getBitmap gives the frame captured after the last setShouldSaveBitmap(true), or null until one
 * has arrived. The frame is in the sensor's orientation: callers rotate it themselves.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraView";
    private static final long START_DELAY_MS = 1000;

    private Camera camera;
    private boolean surfaceReady = false;
    private boolean previewing = false;
    private boolean shouldDelay = true;
    private volatile boolean shouldSaveBitmap = false;
    private volatile Bitmap bitmap;

    private final Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            openCamera();
        }
    };

    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    public void setShouldDelay(boolean shouldDelay) {
        this.shouldDelay = shouldDelay;
    }

    /**
     * With true, drops the last captured frame and captures the next one.
     */
    public void setShouldSaveBitmap(boolean shouldSaveBitmap) {
        if (shouldSaveBitmap) {
            bitmap = null;
        }
        this.shouldSaveBitmap = shouldSaveBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Opens the camera if needed and (re)starts the preview.
     */
    public void startCamera() {
        if (camera == null) {
            removeCallbacks(openRunnable);
            openCamera();
        } else if (!previewing) {
            startPreview();
        }
    }

    /**
     * Stops the preview but keeps the camera, so startCamera resumes quickly.
     */
    public void pauseCamera() {
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (shouldDelay) {
            postDelayed(openRunnable, START_DELAY_MS);
        } else {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            pauseCamera();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        removeCallbacks(openRunnable);
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!shouldSaveBitmap || data == null) {
            return;
        }
        try {
            Camera.Size size = cam.getParameters().getPreviewSize();
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
            byte[] jpeg = out.toByteArray();
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (frame != null) {
                bitmap = frame;
                shouldSaveBitmap = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Frame capture failed", e);
        }
    }

    private void openCamera() {
        if (camera != null || !surfaceReady) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera not available", e);
            camera = null;
        }
        if (camera == null) {
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e(TAG, "Preview failed", e);
            previewing = false;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
        previewing = false;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera.open() opened the first back-facing camera, so its info is looked up by its id.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
        }
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: degrees = 0; break;
            }
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(openRunnable);
        releaseCamera();
        super.onDetachedFromWindow();
    }
}
