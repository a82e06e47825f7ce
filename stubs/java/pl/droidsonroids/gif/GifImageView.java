// Stands in for android-gif-drawable (pl.droidsonroids.gif): the served library decodes in native code built for Android devices, which can't load on this host.
// An ImageView that shows a GIF resource (android:src in a layout, or setImageResource) as a
// GifDrawable; any other image is shown as a plain ImageView shows it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.Locale;

public class GifImageView extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGifSrc(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGifSrc(attrs);
    }

    /** ImageView has already loaded android:src; a GIF src is swapped for a GifDrawable. */
    private void applyGifSrc(AttributeSet attrs) {
        if (attrs == null) return;
        int resId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (isGif(resId)) {
            setImageDrawable(new GifDrawable(getResources(), resId));
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (isGif(resId)) {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } else {
            super.setImageResource(resId);
        }
    }

    /** True when the resource's file name ends with .gif. */
    private boolean isGif(int resId) {
        if (resId == 0) return false;
        TypedValue value = new TypedValue();
        try {
            getResources().getValue(resId, value, true);
        } catch (Resources.NotFoundException e) {
            return false;
        }
        return value.string != null
                && value.string.toString().toLowerCase(Locale.US).endsWith(".gif");
    }
}
