package com.wellanex.onthego.utils;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard opens or closes, from the height of the window's visible area:
 * the keyboard is taken as shown when it hides more than a quarter of the root view. Callbacks run
 * on the UI thread, once per change.
 */
public class SoftKeyboard {
    private ViewGroup layout;
    private InputMethodManager im;
    private SoftKeyboardChanged callback;
    private boolean isKeyboardShow = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                SoftKeyboard.this.layout.getWindowVisibleDisplayFrame(visible);
                int rootHeight = SoftKeyboard.this.layout.getRootView().getHeight();
                if (rootHeight == 0) {
                    return;
                }
                boolean shown = rootHeight - visible.height() > rootHeight / 4;
                if (shown != isKeyboardShow) {
                    isKeyboardShow = shown;
                    if (callback != null) {
                        if (shown) {
                            callback.onSoftKeyboardShow();
                        } else {
                            callback.onSoftKeyboardHide();
                        }
                    }
                }
            }
        };
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    /**
     * Stops watching the layout. Call it when the screen is destroyed.
     */
    public void unRegisterSoftKeyboardCallback() {
        callback = null;
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void closeSoftKeyboard() {
        im.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();
        void onSoftKeyboardShow();
    }
}
