/*
 * A text span that measures and draws text with a typeface loaded from the assets "fonts/" folder.
 * Up to 12 loaded typefaces stay in a static LRU cache keyed by file name. setContext must be
 * called before the first construction that misses the cache, because loading reads assets through
 * the static context.
 */
package com.wellanex.onthego.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan{
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface mTypeface;
    private static Context context;

    /**
     * Load the {@link Typeface} from the "fonts/" assets folder, using the cache when possible.
     */
    public TypefaceSpan(String typefaceName) {
        mTypeface = sTypefaceCache.get(typefaceName);

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), "fonts/" + typefaceName);

            // Cache the loaded Typeface
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    /**
     * Setting the same typeface and subpixel flag for measuring and drawing keeps measured widths
     * in line with the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static void setContext(Context c){
        context = c;
    }
}
