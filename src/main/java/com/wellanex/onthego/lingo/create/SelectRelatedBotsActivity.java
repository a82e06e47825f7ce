/*
 * Lets the user choose several topics from a list and returns their ids as the activity result.
 * The candidate topics come from the "topics" extra, or from the user's own topics loaded through
 * Topic.loadFavorites when that list is empty. The current topic is taken out of the loaded list.
 * The selection starts from the "selected" extra. TopicAdapter and TopicHolder are inner classes
 * that read and change the activity's topics and selectedTopics lists directly, so any change to
 * those lists is reflected once the adapter is told to refresh. Pressing the done menu item turns
 * the selection into a list of ids and finishes the activity.
 */
package com.wellanex.onthego.lingo.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SelectRelatedBotsActivity extends BaseActivity {
    @Bind(R.id.asrb_main_recyclerview) RecyclerView mainRv;

    private TopicAdapter mAdapter;

    /**
     * The list the adapter shows; it is replaced, not changed in place, when favorites load.
     */
    private ArrayList<Topic> topics;
    private Topic topic;
    /**
     * Membership is checked with contains and remove, so selection depends on Topic's equals
     * rather than on object identity.
     */
    private ArrayList<Topic> selectedTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_related_bots);
        setTitle("");
        ButterKnife.bind(this);

        Intent i = getIntent();
        // The topic being edited; its id is compared with -1 below to decide whether it must be
        // kept out of the candidates.
        topic = (Topic) i.getSerializableExtra("topic");
        if (i.hasExtra("topics")) topics = (ArrayList<Topic>) i.getSerializableExtra("topics");
        else topics = new ArrayList<>();
        if (i.hasExtra("selected")) selectedTopics = (ArrayList<Topic>) i.getSerializableExtra("selected");
        else selectedTopics = new ArrayList<>();

        mAdapter = new TopicAdapter();
        mainRv.setAdapter(mAdapter);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));

        // Only an empty or missing "topics" extra starts a network load; a caller that supplies
        // topics gets that list with no request.
        if (topics.size() == 0)
        Topic.loadFavorites(this, new Topic.OnFavoriteTopicsLoaded() {
            @Override
            public void onLoaded(List<Topic> myTopics, List<Topic> favTopics, boolean isNetworkError) {
                if (isNetworkError) showNetworkError();
                else {
                    hideNetworkError();
                    if (myTopics != null) {
                        // Drops the edited topic from its own candidate list, so a topic cannot be
                        // related to itself, unless its id is -1.
                        if (topic.getId() != -1) myTopics.remove(topic);
                        topics = new ArrayList<>(myTopics);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mld_done) {
            // The result carries only ids under the key "topics"; this is a list of integers and
            // is not the list of topics this activity reads in.
            ArrayList<Integer> selectedIds = new ArrayList<>();
            for (Topic topic : selectedTopics) selectedIds.add(topic.getId());
            Intent i = new Intent();
            i.putExtra("topics", selectedIds);
            setResult(RESULT_OK, i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {
        @Override
        public TopicHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View root = LayoutInflater.from(SelectRelatedBotsActivity.this).inflate(
                    R.layout.container_related_bot, viewGroup, false);
            final TopicHolder holder = new TopicHolder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(TopicHolder topicHolder, int i) {
            topicHolder.setTopic(topics.get(i));
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }

    class TopicHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.crb_profile_imageview) ImageView profileIv;
        @Bind(R.id.crb_name_textview) TextView nameTv;
        @Bind(R.id.crb_organization_textview) TextView organizationTv;
        @Bind(R.id.crb_check_imageview) ImageView checkIv;

        private Topic topic;

        public TopicHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(TopicHolder.this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row toggles it. A topic that is already selected is removed, and
                    // any other topic is added.
                    if (selectedTopics.contains(topic)) selectedTopics.remove(topic);
                    else {
                        selectedTopics.add(topic);
                    }
                    // The whole list is redrawn so the check mark of the tapped row updates
                    // through setTopic.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void setTopic(Topic t) {
            topic = t;
            Picasso.with(SelectRelatedBotsActivity.this)
                    .load(topic.getProfileImage())
                    .centerCrop().fit()
                    .transform(new RoundedCornerTransform())
                    .into(profileIv);

            nameTv.setText(topic.getTopic());
            organizationTv.setText(topic.getOrganization());

            // The check mark is set on every bind, so a recycled row never keeps the state of the
            // topic it showed before.
            checkIv.setVisibility(selectedTopics.contains(topic) ? View.VISIBLE : View.GONE);
        }
    }
}
