/*
 * RecyclerView holder that only wraps its item view, with no bound child views.
 */
package com.wellanex.onthego.utils.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
