/*
 * Horizontal list of pad cards with an optional expression pad pinned in front. The adapter maps
 * each position through padForIndex to the expression, an entry of pads, or null. A null binds as
 * an add-new card, and tapping a card passes its pad, possibly null, to the delegate.
 */
package com.wellanex.onthego.glass.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.HorizontalOnlyRecyclerView;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GlassListView extends HorizontalOnlyRecyclerView {

    private GlassPad expression;
    private ArrayList<GlassPad> pads;
    private PadAdapter mAdapter;
    private GlassListViewDelegate delegate;

    public GlassListView(Context context) {
        super(context);
        initalize();
    }

    public GlassListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initalize();
    }

    public GlassListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initalize();
    }

    private void initalize() {
        pads = new ArrayList<>();

        mAdapter = new PadAdapter();
        setAdapter(mAdapter);

        // Items are spaced 5 dp apart and laid out left to right.
        addItemDecoration(new HorizontalSpaceItemDecoration(Utils.dpToPx2(getContext(), 5)));
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setExpression(GlassPad pad) {
        this.expression = pad;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the adapter, so the rows change on the next refresh,
     * such as setExpression.
     */
    public void setPads(ArrayList<GlassPad> pads) {
        this.pads = pads;
    }

    /**
     * With an expression, position 0 is the expression and position i shows pads[i-1] while pads
     * has at least i entries; past that the result is null, the add-new card. Example with one
     * pad: 0 is the expression, 1 is pads[0], 2 gives null.
     */
    private GlassPad padForIndex(int i) {
        if (expression == null) return pads.get(i);
        else if (i == 0) return expression;
        else return pads.size() >= i ? pads.get(i-1) : null;
    }

    public void setDelegate(GlassListViewDelegate d) {
        delegate = d;
    }


    class PadAdapter extends RecyclerView.Adapter<PadHolder> {

        @Override
        public PadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.container_glass_roll, parent, false);
            return new PadHolder(view);
        }

        @Override
        public void onBindViewHolder(PadHolder holder, int position) {
            holder.setPad(padForIndex(position));
        }

        /**
         * With n pads and no expression the count is n. An expression adds one for itself and,
         * only when n is 0 or 1, one more for the add-new card: n = 0 gives 2, n = 1 gives 3, and
         * n = 3 gives 4 with no add-new card.
         */
        @Override
        public int getItemCount() {
            int count = pads.size();
            if (expression != null) {
                count += count > 1 ? 0 : 1;
                count++;
            }
            return count;
        }

    }

    class PadHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cgr_background_imageview) ImageView backgroundIv;
        @Bind(R.id.cgr_title_textview) TextView titleTv;
        @Bind(R.id.cgr_name_textview) TextView nameTv;
        @Bind(R.id.cgr_share_indicator_imageview) ImageView shareIv;

        private GlassPad pad;

        public PadHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);

            // The pad field is read at click time, so a recycled holder reports the pad it is
            // currently showing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) delegate.onPadPressed(pad);
                }
            });
        }

        private void setPad(GlassPad pad) {
            this.pad = pad;
            // Cancels any pending image load for this recycled ImageView so an earlier pad's image
            // cannot arrive after this one is bound.
            Picasso.with(getContext()).cancelRequest(backgroundIv);

            if (pad == null) {
                backgroundIv.setImageResource(R.mipmap.ic_glass_mini_add_new);
                nameTv.setText("");
                titleTv.setText("");
                shareIv.setVisibility(View.GONE);
            } else {
                // An empty profile image clears the background instead of loading one.
                if (!pad.getProfileImage().equals("")) Picasso.with(getContext()).load(pad.getProfileImage()).into(backgroundIv);
                else backgroundIv.setImageBitmap(null);

                titleTv.setText(pad.getTitle());
                nameTv.setText(pad.getUsername());
                if (pad.isShared()) {
                    shareIv.setVisibility(View.VISIBLE);
                    // The share icon is blue when isMyNotebook is true and dark otherwise.
                    if (pad.isMyNotebook(getContext())) shareIv.setImageResource(R.mipmap.ic_shared_blue);
                    else shareIv.setImageResource(R.mipmap.ic_shared_dark);
                } else {
                    shareIv.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface GlassListViewDelegate {
        void onPadPressed(GlassPad pad);
    }
}
