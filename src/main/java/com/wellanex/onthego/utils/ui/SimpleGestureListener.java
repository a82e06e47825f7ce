package com.wellanex.onthego.utils.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that reports each scroll step as either horizontal or vertical, whichever
 * direction moved more. Equal distances count as vertical.
 */
public class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // true so the detector keeps following the gesture
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listener == null) {
            return false;
        }
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            listener.onScrollHorizontal(distanceX);
        } else {
            listener.onScrollVertical(distanceY);
        }
        return true;
    }

    public interface Listener {
        void onScrollHorizontal(float distanceX);
        void onScrollVertical(float distanceY);
    }
}
