// Stand-in for ExoMedia's core.video.ResizingTextureView (com.devbrackets.android:exomedia), which no
// registry here serves: a TextureView that scales the video frame to the view by a ScaleType.
package com.devbrackets.android.exomedia.core.video;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class ResizingTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public ResizingTextureView(Context context) {
        super(context);
    }

    public ResizingTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size of the decoded frames, as the player reports it. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTransform();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    /**
     * A TextureView stretches the frame over its whole area; this matrix undoes the stretch and
     * scales the frame uniformly, to cover the view (CENTER_CROP) or to fit in it (FIT_CENTER).
     */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float scaleX = viewWidth / (float) videoWidth;
        float scaleY = viewHeight / (float) videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
