/*
 * Shows a horizontal strip of study flows, each in a recycled card holder, with an optional theme
 * pad in the first slot. The owner calls setFlows to supply the list and may call
 * setShouldShowThemePad and setListener, and the adapter reads that shared state whenever it
 * counts or binds items. A touch listener keeps ancestor containers from taking horizontal swipes.
 * A tap on a card dims it briefly and then either hands the flow to the listener or opens a
 * content or detail screen itself.
 */
package com.wellanex.onthego.studyflow.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.studyflow.StudyflowDetailActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.HorizontalOnlyRecyclerView;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StudyflowRollsView extends HorizontalOnlyRecyclerView {



    /**
     * Receives the tapped flow instead of the default screen navigation; for the theme pad the
     * flow passed is null.
     */
    public interface StudyflowClickListener {
        void showFlow(Studyflow studyflow);
    }


    private ArrayList<Studyflow> flows = new ArrayList<>();
    private StudyflowAdapter mAdapter;
    /**
     * Read only when the adapter counts or binds items, so a change shows after the next refresh,
     * such as setFlows.
     */
    private boolean shouldShowThemePad = false;

    private StudyflowClickListener listener;


    public StudyflowRollsView(Context context) {
        super(context);
        initialize();
    }

    public StudyflowRollsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StudyflowRollsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Every constructor funnels here, so all three ways of creating the view get the same adapter,
     * horizontal layout, spacing and touch handling.
     */
    private void initialize() {
        mAdapter = new StudyflowAdapter();
        setAdapter(mAdapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Converts 11 dp to pixels for the current screen density, which sets the gap that the
        // decoration places between cards.
        int padding = Utils.dpToPx2(getContext(), 11);
        addItemDecoration(new HorizontalSpaceItemDecoration(padding));
        addOnItemTouchListener(new ItemTouchListener());
    }


    public void setShouldShowThemePad(boolean shouldShow) {
        shouldShowThemePad = shouldShow;
    }


    /**
     * The list itself is kept, not copied, so later changes to it by the caller show at the next
     * refresh; it must not be null because getItemCount reads its size.
     */
    public void setFlows(ArrayList<Studyflow> flows) {
        this.flows = flows;
        mAdapter.notifyDataSetChanged();
    }


    public void setListener(StudyflowClickListener listener) {
        this.listener = listener;
    }





    /**
     * Adds up absolute movement on each axis from ACTION_DOWN and uses the totals to decide
     * whether ancestors may intercept the gesture.
     */
    class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        float prevX;
        float prevY;
        float diffX;
        float diffY;


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // getAction is compared without masking, so only single-pointer down and move events
            // match these cases.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Totals restart on every new touch, so earlier gestures do not affect this
                    // one.
                    diffX = 0;
                    diffY = 0;
                    prevX = e.getX();
                    prevY = e.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    diffY += Math.abs(prevY - e.getY());
                    diffX += Math.abs(prevX - e.getX());
                    // Keep the enclosing container several levels up from stealing the gesture
                    rv.getParent().getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    // The gesture counts as horizontal when total X movement is at least 1.2 times
                    // total Y. For example, diffX 12 and diffY 10 gives 12 >= 12, so the direct
                    // parent is also told not to intercept.
                    if (diffX >= diffY * 1.2) {
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    prevX = e.getX();
                    prevY = e.getY();
                    break;
            }

            // Returning false leaves every event to the RecyclerView's own scrolling and click
            // handling; this listener only adjusts what the ancestors may do.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }


    class StudyflowAdapter extends RecyclerView.Adapter<StudyflowHolder> {

        @Override
        public StudyflowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.container_studyflow_roll, parent, false);
            return new StudyflowHolder(view);
        }

        @Override
        public void onBindViewHolder(StudyflowHolder holder, int position) {
            // With the pad on and three flows there are four items: position 0 binds null, and
            // position 2 binds flows.get(1).
            if (shouldShowThemePad && position == 0) {
                holder.setFlow(null);
            } else {
                // The theme pad takes the first slot, so flows start one position later
                position = shouldShowThemePad ? position - 1 : position;
                holder.setFlow(flows.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // The count grows by one for the pad, matching the shift applied in onBindViewHolder.
            return shouldShowThemePad ? flows.size() + 1 : flows.size();
        }
    }


    class StudyflowHolder extends RecyclerView.ViewHolder
    {
        @Bind(R.id.csr_title_textview) TextView titleTv;
        @Bind(R.id.csr_background_imageview) ImageView backgroundIv;
        @Bind(R.id.csr_profile_imageview) ImageView profileIv;
        @Bind(R.id.csr_username_textview) TextView usernameTv;
        @Bind(R.id.csr_overlay_view) View overlayView;

        private Studyflow flow;


        public StudyflowHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The click handler and delayed runnable hold the item view through this weak
            // reference, not directly.
            final WeakReference<View> wr = new WeakReference<>(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dims the card to 30% opacity as tap feedback, then a Handler on the clicking
                    // thread restores full opacity 500 ms later.
                    wr.get().setAlpha(0.3f);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wr.get().setAlpha(1);
                        }
                    }, 500);

                    if (listener != null) {
                        // flow is whatever setFlow last stored for this holder, so recycled
                        // holders report their current item.
                        listener.showFlow(flow);

                    } else {
                        // Flows the user has added, owns, or has received as a share open the
                        // content screen; any other flow opens the detail screen. Both receive the
                        // flow under the extra key "flow".
                        if (flow.isAdded() ||
                        flow.isMyFlow(getContext()) ||
                        flow.isSharedToMe(getContext())) {

                            Intent goContentIntent = new Intent(getContext(), StudyflowContentActivity.class);
                            goContentIntent.putExtra("flow", flow);
                            getContext().startActivity(goContentIntent);


                        } else {

                            Intent goDetailIntent = new Intent(getContext(), StudyflowDetailActivity.class);
                            goDetailIntent.putExtra("flow", flow);
                            getContext().startActivity(goDetailIntent);

                        }
                    }
                }
            });
        }


        /**
         * Holders are recycled, so each branch sets every widget: this keeps text, images or
         * overlay state from a previous item from showing on the new one.
         */
        public void setFlow(Studyflow flow) {
            this.flow = flow;
            // A null flow is the theme pad. It shows a fixed theme image with empty texts, no
            // profile picture and the overlay hidden.
            if (flow == null) {
                Picasso.with(getContext()).load(R.mipmap.ic_studyflow_theme).fit().centerCrop().into(backgroundIv);
                titleTv.setText("");
                profileIv.setImageBitmap(null);
                usernameTv.setText("");
                overlayView.setVisibility(View.GONE);
            } else {
                // The overlay is made visible again because this holder may have hidden it while
                // showing the theme pad.
                overlayView.setVisibility(View.VISIBLE);

                // The flow's profile image fills the background, cropped to fit, and the user
                // profile picture is cropped into a circle by CircleTransform.
                Picasso.with(getContext()).load(flow.getProfileImage()).fit().centerCrop().into(backgroundIv);
                titleTv.setText(flow.getTitle());
                Picasso.with(getContext()).load(flow.getUserProfile()).fit().centerCrop().transform(new CircleTransform()).into(profileIv);
                usernameTv.setText(flow.getUsername());
            }
        }
    }

}
