/*
 * Touch listener that makes ClickableSpans in a TextView tappable by mapping the touch point to a
 * character offset itself. The view must be a TextView; it claims a touch only when the press
 * lands on a link.
 */
package com.wellanex.onthego.utils.ui;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkMovement implements View.OnTouchListener {
    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        TextView widgetText = ((TextView) widget);
        CharSequence text = ((TextView) widget).getText();
        if (text instanceof Spanned) {
            Spanned buffer = (Spanned) text;

            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding is subtracted and scroll added to turn view coordinates into layout
                // coordinates; x 50 with 10 px left padding and no scroll gives 40.
                x -= widgetText.getTotalPaddingLeft();
                y -= widgetText.getTotalPaddingTop();

                x += widgetText.getScrollX();
                y += widgetText.getScrollY();

                Layout layout = widgetText.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // Claiming ACTION_DOWN lets this listener receive the matching ACTION_UP, where
                // only the first span at the offset is clicked.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widgetText);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
