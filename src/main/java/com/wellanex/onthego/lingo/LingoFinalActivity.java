/*
 * Shows the closing screen for a Topic read from the launching intent. The screen displays the
 * topic's rating and lets the user change it, and it lists related topics that load
 * asynchronously. It then finishes with a result telling the caller where to go next. TopicAdapter
 * reads relatedTopics on every call, so the load callback swaps that list and notifies the
 * adapter. Each exit path (back, try again, home, root or tapping a related topic) sets its own
 * result code or extras before finish().
 */
package com.wellanex.onthego.lingo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LingoFinalActivity extends BaseActivity {

    @Bind(R.id.alf_rate_bar)
    RatingBar ratingBar;

    @Bind(R.id.alf_related_textview)
    TextView relatedTv;

    @Bind(R.id.alf_related_recyclerview)
    RecyclerView relatedRv;

    private TopicAdapter mAdapter;
    private ArrayList<Topic> relatedTopics;
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lingo_final);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0A7EAC")));
            actionBar.setElevation(0);
            actionBar.hide();
        }

        // Status bar coloring needs API 21. The translucent flag must be cleared or it overrides
        // the color set here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF0A7EAC"));
        }

        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // Starts empty, so the adapter reports zero items until related topics arrive.
        relatedTopics = new ArrayList<>();
        mAdapter = new TopicAdapter();
        relatedRv.setAdapter(mAdapter);
        relatedRv.setLayoutManager(new LinearLayoutManager(this));
        relatedRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        // The launching intent must carry a Serializable Topic under "topic", since the rest of
        // onCreate dereferences it.
        topic = (Topic) getIntent().getSerializableExtra("topic");

        topic.loadRelated(this, new Topic.OnTopicLoaded() {
            @Override
            public void loaded(List<Topic> topics) {
                // A null or empty result leaves the heading and list at their layout visibility
                // and the list empty.
                if (topics != null && topics.size() > 0) {
                    relatedTv.setVisibility(View.VISIBLE);
                    relatedRv.setVisibility(View.VISIBLE);
                    // The field is replaced rather than mutated, and the adapter reads the field
                    // on each call, so notifying afterwards is enough.
                    relatedTopics = new ArrayList<>(topics);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The cast drops the fraction, so a stored rate of 3.7 shows as 3 stars.
        ratingBar.setRating((int) topic.getRate());
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tints the third layer of the bar's progress drawable white; the cast requires a
        // LayerDrawable with at least three layers.
        stars.getDrawable(2).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes are handled here. The setRating call below reports fromUser
                // false, so it does not re-enter this branch.
                if (fromUser) {
                    // Rounds partial stars up, so a touch at 2.5 becomes 3, which is both shown
                    // and sent to setRate.
                    ratingBar.setRating((float) Math.ceil(rating));
                    topic.setRate(LingoFinalActivity.this, (float) Math.ceil(rating), new Topic.OnTopicProcessListener() {
                        @Override
                        public void onDone(boolean success, boolean networkError) {
                            // The error banner follows only the networkError flag; success is not
                            // used here.
                            if (networkError)
                                showNetworkError();
                            else
                                hideNetworkError();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns code 1010101 with no data, which the caller can tell apart from 0 (try
        // again) and RESULT_OK (the other exits).
        setResult(1010101);
        finish();
    }

    @OnClick(R.id.alf_try_again_textview)
    void onTryAgain() {
        setResult(0);
        finish();
    }

    @OnClick(R.id.alf_lingo_home_textview)
    void onLingoHome() {
        Intent data = new Intent();
        // RESULT_OK with root false and no topic extra sets this apart from a related-topic tap,
        // which also adds the topic.
        data.putExtra("root", false);
        setResult(RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.alf_root_textview)
    void onRootClick() {
        Intent data = new Intent();
        // This is the only exit that sends root as true.
        data.putExtra("root", true);
        setResult(RESULT_OK, data);
        finish();
    }

    class TopicHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.clt_profile_image)
        ImageView profileIv;

        @Bind(R.id.clt_topic_textview)
        TextView topicTv;

        @Bind(R.id.clt_organization_textview)
        TextView organizationTv;

        /**
         * Set by setTopic on every bind. The click listener reads it at click time, so a recycled
         * holder returns the topic it currently shows.
         */
        private Topic topic;

        public TopicHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("root", false);
                    data.putExtra("topic", topic);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        private void setTopic(Topic topic) {
            this.topic = topic;

            // Picasso loads asynchronously and sizes the image to the ImageView before rounding
            // its corners. Loading into the same view again on rebind cancels any earlier pending
            // load.
            Picasso.with(LingoFinalActivity.this)
                    .load(topic.getProfileImage())
                    .centerCrop()
                    .fit()
                    .transform(new RoundedCornerTransform())
                    .into(profileIv);

            topicTv.setText(topic.getTopic());
            organizationTv.setText(topic.getOrganization());
        }
    }

    class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LingoFinalActivity.this).inflate(R.layout.container_lingo_topic, parent, false);
            return new TopicHolder(view);
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            holder.setTopic(relatedTopics.get(position));
        }

        @Override
        public int getItemCount() {
            return relatedTopics.size();
        }
    }
}
