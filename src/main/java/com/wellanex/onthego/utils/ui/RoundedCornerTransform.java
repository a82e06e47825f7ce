/*
 * Picasso transformation that center-crops a bitmap to a square and paints it as a rounded
 * rectangle. The square crop feeds a BitmapShader, the shader fills a rounded rect on a new
 * bitmap, and the intermediate crop is recycled. The key includes the radius so Picasso caches
 * each radius separately.
 */
package com.wellanex.onthego.utils.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornerTransform implements Transformation {
    private float radius = 0;

    public RoundedCornerTransform() {}
    public RoundedCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Centered crop: a 400x300 source gives size 300, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            // Picasso expects a transformation to recycle the source when it returns a different
            // bitmap.
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
        if (bitmap == null) {
            bitmap = source;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The default corner radius is an eighth of the side, so 300 gives 37.5; any nonzero
        // radius from the constructor overrides it.
        float r = size / 8.0f;
        if (this.radius != 0)
            r = this.radius;
        canvas.drawRoundRect(new RectF(0, 0, size, size), r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // With the default constructor this yields "rounded_corners(radius=0.0)".
        return "rounded_corners(radius=" + radius + ")";
    }
}
