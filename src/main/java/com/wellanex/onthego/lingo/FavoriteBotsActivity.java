/*
 * Shows the user's own bots and bookmarked bots in a list of up to two sections, and lets each row
 * open, edit, start or remove its bot. onResume calls loadTopics, which replaces the two topic
 * lists and refreshes the adapter. The adapter and each row holder read those lists directly, so
 * the sections and row actions follow the latest load. Tapping a row opens bot selection for a
 * result, and onActivityResult either chains into another selection or passes the result back and
 * finishes. The row's action icon and onActionClick use the same three-way test, so the icon shows
 * what a tap will do.
 */
package com.wellanex.onthego.lingo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.lingo.create.AddRepetitionActivity;
import com.wellanex.onthego.lingo.create.EditBotActivity;
import com.wellanex.onthego.objects.lingo.Expression;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.studyflow.StudyflowContentActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.HeaderHolder;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteBotsActivity extends BaseActivity {

    /**
     * The adapter reads ownTopics and favoriteTopics straight from this activity, and
     * numberOfSections calls size() on both, so they must never be null; loadTopics swaps them
     * whole.
     */
    private FavoriteBotsAdapter mAdapter;
    private List<Topic> ownTopics;
    private List<Topic> favoriteTopics;

    /**
     * These are package-private so the view binder can assign them; they are null before
     * ButterKnife.bind and after unbind.
     */
    @Bind(R.id.afb_main_list) RecyclerView mainRv;
    @Bind(R.id.afb_no_bots_textview) TextView noBotsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_bots);
        setTitle("My Bots");
        // bind has to run after setContentView because the views it looks up by id exist only once
        // the layout is inflated.
        ButterKnife.bind(this);

        // Starting with empty lists gives the adapter zero sections until the first load finishes,
        // instead of failing on null.
        ownTopics = new ArrayList<>();
        favoriteTopics = new ArrayList<>();

        mAdapter = new FavoriteBotsAdapter();
        mainRv.setAdapter(mAdapter);
        mainRv.setLayoutManager(new LinearLayoutManager(this));
        mainRv.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
    }

    public void onResume() {
        super.onResume();
        // This reloads on every resume, including a return from the screens this one opens, so
        // changes made there show in the list.
        loadTopics();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying a "topic" extra reopens bot selection for that topic with request code
        // 0, so the chain can repeat. Any other OK result is handed back to this screen's caller,
        // and the screen closes. A non-OK result does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("topic")) {
                Topic selectedTopic = (Topic) data.getSerializableExtra("topic");
                Intent intent = new Intent(this, LingoBotSelectionActivity.class);
                intent.putExtra("topic", selectedTopic);
                startActivityForResult(intent, 0);
            }
            else {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void loadTopics() {
        Topic.loadFavorites(this, new Topic.OnFavoriteTopicsLoaded() {
            @Override
            public void onLoaded(List<Topic> ownTopics, List<Topic> favoriteTopics, boolean isError) {
                if (isError) {
                    showNetworkError();
                }
                else {
                    hideNetworkError();
                    // Null lists without an error leave the previous lists and the shown rows
                    // untouched.
                    if (ownTopics == null || favoriteTopics == null) return;

                    // The fields are qualified with FavoriteBotsActivity.this because the
                    // callback's parameters shadow them.
                    FavoriteBotsActivity.this.ownTopics = ownTopics;
                    FavoriteBotsActivity.this.favoriteTopics = favoriteTopics;
                    mAdapter.notifyDataSetChanged();

                    // The empty-state text shows only when both lists are empty; otherwise it is
                    // set to GONE, so it takes no space.
                    if (ownTopics.size() == 0 && favoriteTopics.size() == 0)
                        noBotsView.setVisibility(View.VISIBLE);
                    else
                        noBotsView.setVisibility(View.GONE);
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Favorite Bots Recycler view
    // -------------------------------------------------------------------------

    class FavoriteBotsAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, FavoriteBotsActivity> {

        /**
         * Type 0 is the section header and type 1 is a bot row; getItemViewType returns these same
         * numbers.
         */
        public FavoriteBotsAdapter() {
            super(FavoriteBotsActivity.this);
            registerViewForViewType(0, R.layout.container_list_header, HeaderHolder.class);
            registerViewForViewType(1, R.layout.container_favorite_lingo_bot, LingoBotHolder.class);
        }

        @Override
        public int numberOfSections() {
            // Each non-empty list adds one section: 3 own bots and 0 bookmarks give 1 section,
            // both lists non-empty give 2, and both empty give 0.
            return (ownTopics.size() > 0 ? 1 : 0) + (favoriteTopics.size() > 0 ? 1 : 0);
        }

        @Override
        public int numberOfRows(int i) {
            // Section 0 holds the own bots when there are any, otherwise the bookmarks. Section 1
            // exists only when both lists are non-empty, so it is always bookmarks. Each count
            // adds one row for the header, so 3 own bots and 2 bookmarks give 4 rows, then 3 rows.
            if (i == 0) {
                if (ownTopics.size() > 0)
                    return ownTopics.size() + 1;
                else
                    return favoriteTopics.size() + 1;
            }
            return favoriteTopics.size() + 1;
        }

        private String titleForSection(int i) {
            // The titles are built in the same order as the sections, so with no own bots, index 0
            // yields "MY BOOKMARKS".
            List<String> titles = new ArrayList<>();
            if (ownTopics.size() > 0) titles.add("MY LINGOBOTS");
            if (favoriteTopics.size() > 0) titles.add("MY BOOKMARKS");
            return titles.get(i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, int j) {
            // Row 0 of a section is its header. Later rows map to list index j - 1, so j = 3 binds
            // the third topic.
            if (j == 0) {
                ((HeaderHolder) viewHolder).titleTv.setText(titleForSection(i));
            }
            else {
                int row = j - 1;
                LingoBotHolder holder = ((LingoBotHolder) viewHolder);
                // This picks the list for section 0 with the same test as numberOfRows.
                if (i == 0)
                    holder.setTopic((ownTopics.size() > 0 ? ownTopics : favoriteTopics).get(row));
                else
                    holder.setTopic(favoriteTopics.get(row));
            }
        }

        @Override
        public int getItemViewType(int i, int j) {
            // Only the first row of each section is a header.
            return j == 0 ? 0 : 1;
        }
    }

    public class LingoBotHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cflb_profile_imageview) ImageView profileIv;
        @Bind(R.id.cflb_name_textview) TextView nameTv;
        @Bind(R.id.cflb_owner_textview) TextView ownerTv;
        @Bind(R.id.cflb_action_imageview) ImageView actionIv;
        @Bind(R.id.cflb_share_indicator_imageview) ImageView shareIndicatorIv;
        /**
         * Holds the topic last bound by setTopic. The row click and onActionClick both act on it,
         * and it is replaced when the holder is rebound to another row.
         */
        private Topic topic;

        public LingoBotHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // A row tap opens bot selection for a result with request code 0, which
            // onActivityResult handles.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FavoriteBotsActivity.this, LingoBotSelectionActivity.class);
                    intent.putExtra("topic", topic);
                    startActivityForResult(intent, 0);
                }
            });
        }

        private void setTopic(Topic topic) {
            this.topic = topic;
            // Picasso fits the image to the view, center-crops it and rounds its corners before
            // showing it.
            Picasso.with(FavoriteBotsActivity.this).load(topic.getProfileImage()).fit().centerCrop().transform(new RoundedCornerTransform()).into(profileIv);
            nameTv.setText(topic.getTopic());
            ownerTv.setText(topic.getOrganization());

            // The share indicator appears only for the user's own shared notebook. INVISIBLE keeps
            // its space in the layout, whereas GONE would not.
            if (topic.isMyNotebook(FavoriteBotsActivity.this) && topic.isShared())
                shareIndicatorIv.setVisibility(View.VISIBLE);
            else
                shareIndicatorIv.setVisibility(View.INVISIBLE);

            // An own bot with a non-zero flow id shows the study-flow icon. Otherwise, a bot owned
            // by the current user shows the edit icon, and any other bot shows the remove-bookmark
            // icon. contains depends on Topic's equals.
            if (ownTopics.contains(topic) && topic.getFlowId() != 0) {
                Picasso.with(FavoriteBotsActivity.this).load(R.mipmap.ic_studyflow_indicator).into(actionIv);
            }
            else {
                int drawableId;
                if (topic.getOwnerId() == new UserPref(FavoriteBotsActivity.this).getUserId())
                    drawableId = R.mipmap.ic_edit_bot;
                else
                    drawableId = R.mipmap.ic_delete_favorite_bot;
                Picasso.with(FavoriteBotsActivity.this).load(drawableId).into(actionIv);
            }
        }

        @OnClick(R.id.cflb_action_imageview)
        void onActionClick() {
            // These are the same tests in the same order as in setTopic, so a tap does what the
            // icon shows.
            if (ownTopics.contains(topic) && topic.getFlowId() != 0) {
                AsyncHttpClient client = new OTGHttpClient();
                RequestParams params = Macros.createParams(FavoriteBotsActivity.this);
                // Fetches the study flow for the topic's flow id and, on success, opens its
                // content screen.
                client.get("https://lingo-api.example:5000/study_flow/" + topic.getFlowId(), params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Beyond the base handler, a failure here only prints the stack trace;
                        // nothing opens.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        String[] result = JsonUtils.getResultCode(json);
                        // The flow opens only when the second slot of the result code is "00"; any
                        // other code does nothing further here.
                        if (result[1].equals("00")) {
                            JSONObject data = JsonUtils.getJsonObject(json, "data");
                            Studyflow studyflow = new Studyflow(data);

                            Intent intent = new Intent(FavoriteBotsActivity.this, StudyflowContentActivity.class);
                            intent.putExtra("flow", studyflow);
                            startActivity(intent);
                        }
                    }
                });
            }
            else if (topic.getOwnerId() == new UserPref(FavoriteBotsActivity.this).getUserId()) {
                // Loads the bot's expressions before opening an editor, which receives them inside
                // the topic. A null list opens nothing.
                topic.loadExpressions(FavoriteBotsActivity.this, new Expression.OnExpressionLoaded() {
                    @Override
                    public void loaded(List<Expression> expressions) {
                        if (expressions != null) {
                            // Daily-archive bots open the repetition editor in edit mode; all
                            // other bots open the bot editor.
                            if (topic.isDailyArchive()) {
                                if (expressions.size() == 0) {
                                    // With no expressions, one new Expression with its answers
                                    // cleared is added, so the editor receives a single blank
                                    // entry instead of an empty list.
                                    expressions.add(new Expression());
                                    expressions.get(0).getAnswers().clear();
                                }
                                // The topic gets its own ArrayList holding the loaded expressions.
                                topic.setExpressions(new ArrayList<>(expressions));

                                Intent intent = new Intent(FavoriteBotsActivity.this, AddRepetitionActivity.class);
                                intent.putExtra("edit", true);
                                intent.putExtra("topic", topic);
                                startActivity(intent);
                            } else {
                                topic.setExpressions(new ArrayList<>(expressions));

                                Intent intent = new Intent(FavoriteBotsActivity.this, EditBotActivity.class);
                                intent.putExtra("topic", topic);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
            else {
                // Any other bot belongs to someone else, so it is a bookmark, and a Yes/No dialog
                // confirms removing it.
                View dialogLayout = Utils.createInfoDialog(FavoriteBotsActivity.this, "Remove This Bot");

                AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteBotsActivity.this);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                // The dialog is shown before its buttons are set up; the buttons are found inside
                // dialogLayout, the view passed to the builder.
                dialog.show();

                Button cancelBtn = (Button) dialogLayout.findViewById(R.id.dai_cancel_button);
                cancelBtn.setText("No");
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialogLayout.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                Button okBtn = (Button) dialogLayout.findViewById(R.id.dai_ok_button);
                okBtn.setText("Yes");
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes dismisses the dialog, then clears the favorite flag. An error shows
                        // the network error; otherwise the list reloads only when the callback's
                        // first flag is true.
                        dialog.dismiss();
                        topic.setFavorite(FavoriteBotsActivity.this, false, new Topic.OnTopicProcessListener() {
                            @Override
                            public void onDone(boolean topics, boolean isError) {
                                if (isError) {
                                    showNetworkError();
                                }
                                else {
                                    hideNetworkError();
                                    if (topics)
                                        loadTopics();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
