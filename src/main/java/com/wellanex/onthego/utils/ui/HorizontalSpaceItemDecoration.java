/*
 * Item decoration that puts a fixed gap to the right of every item, except the one at an optional
 * adapter position.
 */
package com.wellanex.onthego.utils.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceWidth;
    private int skipSpaceIndex;

    public HorizontalSpaceItemDecoration(int horizontalSpaceWidth) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
        // -1 equals RecyclerView.NO_POSITION, so by default no real item is skipped.
        skipSpaceIndex = -1;
    }

    public void setSkipSpaceIndex(int skipSpaceIndex) {
        this.skipSpaceIndex = skipSpaceIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: width 16 and skip index 4 give every item but item 4 a 16 px right gap.
        if (parent.getChildAdapterPosition(view) != skipSpaceIndex) {
            outRect.right = horizontalSpaceWidth;
        }
    }
}
