package com.wellanex.onthego.utils.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface style (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC) on text that may hold
 * Chinese, Japanese or Korean characters. Unlike StyleSpan it never fakes a missing style: fake
 * bold smears and fake italic skews CJK glyphs, so a style the font lacks is left out. It also
 * clears any fake bold or skew set before it.
 */
public class OreientalCharacterStyleSpan extends MetricAffectingSpan {
    private final int style;

    public OreientalCharacterStyleSpan(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, style);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, style);
    }

    private static void apply(Paint paint, int style) {
        Typeface old = paint.getTypeface();
        Typeface typeface = old == null ? Typeface.defaultFromStyle(style) : Typeface.create(old, style);
        paint.setFakeBoldText(false);
        paint.setTextSkewX(0f);
        paint.setTypeface(typeface);
    }
}
