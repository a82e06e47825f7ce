/*
 * Loads a panorama preview bitmap for a shared video off the UI thread. doInBackground first asks
 * a FileCache for a bitmap keyed by the video path. On a miss it pulls a frame from the start of
 * the video with MediaMetadataRetriever and writes it to the cache. onPostExecute then resumes the
 * VR library, hands the bitmap to the texture callback and swaps the progress indicator for the GL
 * view and optional watermark. All inputs and views travel in one PanoTaskParam, kept in a field
 * so the UI-thread step can reach it.
 */
package com.wellanex.onthego.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.utils.FileCache;

import java.util.HashMap;

public class PanoLoaderAsyncTask extends AsyncTask<PanoLoaderAsyncTask.PanoTaskParam, Void, Bitmap> {

    private PanoTaskParam param;

    @Override
    protected Bitmap doInBackground(PanoLoaderAsyncTask.PanoTaskParam... params) {
        // Only the first argument is used; storing it in the field is what lets onPostExecute,
        // which runs later on the UI thread, reach the same views.
        param = params[0];
        Activity activity = param.activity;
        Bitmap output = null;
        // Without an activity the cache lookup is skipped and the frame is always extracted from
        // the video.
        if (activity != null) {
            FileCache fileCache = new FileCache(activity);
            output = fileCache.getImage(param.share.getVideo());
            if (output != null) {
                return output;
            }
        }
        //获取视频第一帧
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(param.share.getVideo(), new HashMap<String, String>());
            // The time argument is in microseconds, so 1 asks for the frame nearest the very
            // start; OPTION_CLOSEST allows a non-key frame rather than snapping to the nearest
            // sync frame.
            output = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
            FileCache fileCache = new FileCache(activity);
            fileCache.putImage(param.share.getVideo(), output);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release sits in finally so the retriever is freed on both the success and failure
            // paths; its own exception is logged separately so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {

        // If the activity is gone nothing is touched, so the views keep their loading state.
        final Activity activity = param.activity;
        if (activity != null) {
            param.library.onResume(activity);
            // With a callback present, the overlay is cleared and the GL view shown before the
            // texture is delivered, and the progress image is hidden only afterwards.
            if (param.callback != null) {
                param.clickOverlay.setBackgroundColor(Color.TRANSPARENT);
                param.panoIv.setVisibility(View.VISIBLE);
                param.callback.texture(bitmap);
                param.progressIv.setVisibility(View.GONE);
                if (param.watermarkIv != null) {
                    param.watermarkIv.setVisibility(View.VISIBLE);
                }
            } else {
                // The Handler is created here on the UI thread, so the retry also runs there; it
                // checks once more after 800 ms and does nothing if the callback is still null.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (param.callback != null) {
                            param.clickOverlay.setBackgroundColor(Color.TRANSPARENT);
                            param.panoIv.setVisibility(View.VISIBLE);
                            param.callback.texture(bitmap);
                            param.progressIv.setVisibility(View.GONE);
                            if (param.watermarkIv != null) {
                                param.watermarkIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 800);
            }
        }
    }

    /**
     * Holder for everything the task needs, filled in by the caller before execute; watermarkIv
     * may be null, but the other views are used without null checks once a callback is set.
     */
    public static class PanoTaskParam {
        public Activity activity;
        public Share share;
        public MDVRLibrary library;
        public MD360BitmapTexture.Callback callback;
        public View clickOverlay;
        public GLSurfaceView panoIv;
        public ImageView progressIv;
        public ImageView watermarkIv;
    }
}
