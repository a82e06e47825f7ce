// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper),
// which no registry here serves: the crop shape and guideline options the app picks, and a view that
// shows the image with a crop window the user drags and pinches (kept at the fixed aspect ratio).
// CropImageActivity uses it; the app itself only uses the enums.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Scales the bitmap to fit the view, centred, and keeps a crop window inside it. One finger moves
 * the window and a pinch scales it about its centre; a pinch that would shrink it below a tenth of
 * the image's shorter side is ignored. Drawing dims the image outside the window. Unlike the
 * library's view, the window cannot be dragged by its edges or corners and the image cannot be
 * zoomed. No state is saved, so every size change puts the window back to the largest centred one.
 */
public class CropImageView extends View {
    /** The outline of the crop window; the cropped image itself is always a rectangle. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** When the rule-of-thirds lines show in the crop window. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    private static final float MIN_WINDOW_FRACTION = 0.1f;

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX;
    private int aspectRatioY;

    /** Where the bitmap is drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop window, in view coordinates, always inside imageRect. */
    private final RectF window = new RectF();
    private boolean touching;
    private float lastX;
    private float lastY;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final Path path = new Path();
    private final ScaleGestureDetector scaleDetector;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStrokeWidth(3 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.argb(170, 255, 255, 255));
        guidePaint.setStrokeWidth(density);
        setBackgroundColor(Color.BLACK);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage(getWidth(), getHeight());
        invalidate();
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Fixes the crop window to this width:height ratio; 0 for either leaves it free. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Zero or negative values for either side leave the window free here, whereas the
        // library's view throws IllegalArgumentException for a ratio value of zero or less.
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetWindow();
        invalidate();
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.width() <= 0) {
            return null;
        }
        // The rectangle is in the pixels of the bitmap given to setImageBitmap, which
        // CropImageActivity has already sampled down, whereas the library maps the window back to
        // the source image's own pixels.
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(
                Math.round((window.left - imageRect.left) * scale),
                Math.round((window.top - imageRect.top) * scale),
                Math.round((window.right - imageRect.left) * scale),
                Math.round((window.bottom - imageRect.top) * scale));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(w, h);
    }

    /** Fits the bitmap in the view, centred, and puts the largest window of the ratio in the middle. */
    private void layoutImage(int viewWidth, int viewHeight) {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            imageRect.setEmpty();
            window.setEmpty();
            return;
        }
        float scale = Math.min(viewWidth / (float) bitmap.getWidth(), viewHeight / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((viewWidth - w) / 2f, (viewHeight - h) / 2f, (viewWidth + w) / 2f, (viewHeight + h) / 2f);
        resetWindow();
    }

    private void resetWindow() {
        if (imageRect.isEmpty()) return;
        float w = imageRect.width();
        float h = imageRect.height();
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        window.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f,
                imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
    }

    private void scaleWindow(float factor) {
        float w = window.width() * factor;
        float h = window.height() * factor;
        float maxScale = Math.min(imageRect.width() / w, imageRect.height() / h);
        if (maxScale < 1f) {
            w *= maxScale;
            h *= maxScale;
        }
        float min = MIN_WINDOW_FRACTION * Math.min(imageRect.width(), imageRect.height());
        if (w < min || h < min) return;
        float cx = window.centerX();
        float cy = window.centerY();
        window.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        moveWindow(0, 0);
    }

    /** Moves the window by dx, dy, keeping it inside the image. */
    private void moveWindow(float dx, float dy) {
        float x = Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right));
        float y = Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom));
        window.offset(x, y);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveWindow(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        path.reset();
        path.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            path.addOval(window, Path.Direction.CCW);
        } else {
            path.addRect(window, Path.Direction.CCW);
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, dimPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            float thirdW = window.width() / 3f;
            float thirdH = window.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(window.left + thirdW * i, window.top, window.left + thirdW * i, window.bottom, guidePaint);
                canvas.drawLine(window.left, window.top + thirdH * i, window.right, window.top + thirdH * i, guidePaint);
            }
        }
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
        }
    }
}
