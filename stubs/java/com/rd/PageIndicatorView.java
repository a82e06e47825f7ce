// Stand-in for com.rd.PageIndicatorView (PageIndicatorView by romandanylyk), which no package
// registry serves: a row of dots, one per page, with the selected page's dot filled in. It keeps
// the count and selection the app sets and draws them without animations.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page in a row centred in the view, filling the selected page's dot with its
 * own paint. Radius, gap and colours are fixed in code, and the attribute set reaches only View,
 * unlike the library, which styles itself from its own XML attributes.
 */
public class PageIndicatorView extends View {

    private static final int RADIUS_DP = 3;
    private static final int PADDING_DP = 8;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setColor(Color.parseColor("#ffffff"));
        unselectedPaint.setColor(Color.parseColor("#33ffffff"));
    }

    public void setCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (this.count != count) {
            this.count = count;
            if (selection > count - 1) {
                selection = Math.max(0, count - 1);
            }
            requestLayout();
            invalidate();
        }
    }

    /** Selects the dot of page {@code position} (clamped to the pages there are). */
    public void setSelected(int position) {
        position = Math.max(0, Math.min(position, count - 1));
        if (selection != position) {
            selection = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int radius = Math.round(RADIUS_DP * density);
        int padding = Math.round(PADDING_DP * density);
        int width = count == 0 ? 0 : count * 2 * radius + (count - 1) * padding;
        width += getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = RADIUS_DP * density;
        float step = 2 * radius + PADDING_DP * density;
        float contentWidth = count == 0 ? 0 : count * 2 * radius + (count - 1) * PADDING_DP * density;
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + radius + i * step, cy, radius,
                    i == selection ? selectedPaint : unselectedPaint);
        }
    }
}
