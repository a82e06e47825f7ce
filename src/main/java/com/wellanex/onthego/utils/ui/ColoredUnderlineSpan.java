/*
 * Text span that underlines text in a chosen color by calling a TextPaint underline method through
 * reflection each time the span is drawn.
 */
package com.wellanex.onthego.utils.ui;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import java.lang.reflect.Method;

public class ColoredUnderlineSpan extends CharacterStyle implements UpdateAppearance {
    private final int mColor;

    public ColoredUnderlineSpan(int color) {
        this.mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        try {
            // If the lookup or the call throws, the catch falls back to a plain underline drawn in
            // the text color.
            Method method = TextPaint.class.getMethod("setUnderlineText", int.class, float.class);
            method.invoke(ds, mColor, 3.0f);
        } catch (Exception e) {
            ds.setUnderlineText(true);
        }
    }
}
