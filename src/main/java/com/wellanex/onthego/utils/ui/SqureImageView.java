/*
 * ImageView that always measures itself as a square sized by its width: the width spec is passed
 * for both dimensions, and the measured height is then forced to equal the width if the superclass
 * produced something else.
 */
package com.wellanex.onthego.utils.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqureImageView extends ImageView {


    public SqureImageView(Context context) {
        super(context);
    }

    public SqureImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SqureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SqureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reusing the width spec for height gives both dimensions the same constraint before the
        // superclass measures.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // For example, a superclass result of 200x150 becomes 200x200.
        if (w != h) {
            setMeasuredDimension(w , w);
        }
    }
}
