/*
 * RecyclerView that takes over a touch gesture only when it moves more sideways than up or down,
 * so vertical drags stay with an enclosing scrolling parent. A GestureDetector built in every
 * constructor judges the intercepted events.
 */
package com.wellanex.onthego.utils.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HorizontalOnlyRecyclerView extends RecyclerView {

    public HorizontalOnlyRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public HorizontalOnlyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HorizontalOnlyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private GestureDetector mGestureDetector;

    private void initialize() {
        mGestureDetector = new GestureDetector(getContext(), new XScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Both must agree; because of &&, the detector sees an event only when the normal
        // RecyclerView logic already wants to intercept it.
        return super.onInterceptTouchEvent(e) && mGestureDetector.onTouchEvent(e);
    }

    // Return false if we're scrolling in the y direction to yield to the parent scroll view
    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceX 12 and distanceY 5 give true; a diagonal with equal distances
            // gives false.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }
    }
}
