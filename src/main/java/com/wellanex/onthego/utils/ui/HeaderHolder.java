/*
 * RecyclerView holder for a header row whose title TextView is bound from the item view by
 * ButterKnife in the constructor.
 */
package com.wellanex.onthego.utils.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.clh_title_textview) public TextView titleTv;

    public HeaderHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
