package com.wellanex.onthego.build;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.BuildReview;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of a "Build" post (extra "build"): its sentence, theme and level, like toggle and count,
 * and its comments (GET get_build_reply). Writing, replying to and editing one's own comment go
 * through BuildAddReviewActivity; comments reload on resume.
 */
public class BuildDetailActivity extends BaseActivity {
    private static final String TAG = "Build Detail";

    private Build build;
    private ReplyAdapter mAdapter;
    private ArrayList<BuildReview> replies;

    private ImageView likeIv;
    private TextView likeCountTv;
    private TextView replyCountTv;
    private boolean liking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_detail);
        setTitle("Build English");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        build = (Build) getIntent().getSerializableExtra("build");
        if (build == null) {
            finish();
            return;
        }
        // Build.getContent resolves its colours through this static context.
        if (Build.context == null) Build.context = getApplicationContext();

        TextView contentTv = (TextView) findViewById(R.id.abd_content_textview);
        contentTv.setText(build.getContent(this));
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        String theme = build.getTheme() == null ? "" : build.getTheme();
        String difficulty = build.getDifficulty() == null ? "" : build.getDifficulty();
        ((TextView) findViewById(R.id.abd_theme_textview))
                .setText(difficulty.equals("") ? theme : theme + " · " + difficulty);

        likeIv = (ImageView) findViewById(R.id.abd_like_imageview);
        likeCountTv = (TextView) findViewById(R.id.abd_like_count_textview);
        replyCountTv = (TextView) findViewById(R.id.abd_reply_count_textview);
        likeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        likeCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuildDetailActivity.this, WhoLikedActivity.class);
                intent.putExtra("postId", build.getBuildId());
                intent.putExtra("key", "build_id");
                startActivity(intent);
            }
        });
        findViewById(R.id.abd_write_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeReply(0);
            }
        });
        updateCounts();

        replies = new ArrayList<>();
        mAdapter = new ReplyAdapter();
        ListView listView = (ListView) findViewById(R.id.abd_main_list);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (build != null) loadReplies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateCounts() {
        likeIv.setImageResource(build.isCheckLike() ? R.mipmap.ic_useful_like_blue : R.mipmap.ic_useful_like_grey);
        likeCountTv.setText("Liked " + build.getLikeCount());
        int count = replies == null || replies.size() == 0 ? build.getReplyCount() : replies.size();
        replyCountTv.setText("Comments " + count);
    }

    private void writeReply(int replyingTo) {
        Intent intent = new Intent(this, BuildAddReviewActivity.class);
        intent.putExtra("type", Constants.ShareAddReviewType.REPLY);
        intent.putExtra("build", build);
        intent.putExtra("user_id", replyingTo);
        startActivity(intent);
    }

    private void editReply(BuildReview review) {
        Intent intent = new Intent(this, BuildAddReviewActivity.class);
        intent.putExtra("type", Constants.ShareAddReviewType.EDIT);
        intent.putExtra("review", review);
        startActivity(intent);
    }

    private void loadReplies() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("build_id", String.valueOf(build.getBuildId()));
        client.get("https://api.reviewservice.example:5000/get_build_reply", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideNetworkError();
                if (!JsonUtils.getResultCode(response)[1].equals("00")) return;
                JSONArray data = JsonUtils.getJSONArray(response, "data");
                ArrayList<BuildReview> loaded = new ArrayList<>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    loaded.add(new BuildReview(JsonUtils.getJSONObjectFromArray(data, i)));
                }
                replies = loaded;
                mAdapter.notifyDataSetChanged();
                updateCounts();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                showNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showNetworkError();
            }
        });
    }

    private void toggleLike() {
        if (liking) return;
        liking = true;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("build_id", String.valueOf(build.getBuildId()));
        String url = build.isCheckLike() ? "https://service.example:5000/unset_build_like"
                : "https://service.example:5000/set_build_like";
        client.get(url, params, new OTGJsonHttpResponseHandler() {
            private static final String LIKE = "31";
            private static final String UNLIKE = "32";

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                liking = false;
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    if (resultCode[0].equals(LIKE) && !build.isCheckLike()) {
                        build.setCheckLike(true);
                        build.setLikeCount(build.getLikeCount() + 1);
                    } else if (resultCode[0].equals(UNLIKE) && build.isCheckLike()) {
                        build.setCheckLike(false);
                        build.setLikeCount(build.getLikeCount() - 1);
                    }
                    updateCounts();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                liking = false;
                showNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                liking = false;
                showNetworkError();
            }
        });
    }

    class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public BuildReview getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ContainerReview holder;
            if (view == null) {
                view = LayoutInflater.from(BuildDetailActivity.this).inflate(R.layout.container_review, parent, false);
                holder = new ContainerReview(BuildDetailActivity.this, view);
                view.setTag(holder);
                holder.likeIv.setVisibility(View.GONE);
                holder.likedTv.setVisibility(View.GONE);
                holder.replyTv.setText("Reply");
                holder.replyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        writeReply(getItem((int) v.getTag()).getUserId());
                    }
                });
                holder.profileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BuildDetailActivity.this, MeActivity.class);
                        intent.putExtra("user_id", getItem((int) v.getTag()).getUserId());
                        startActivity(intent);
                    }
                });
            } else {
                holder = (ContainerReview) view.getTag();
            }

            final BuildReview review = getItem(position);
            holder.setReview(review);
            holder.setTag(position);
            holder.likeIv.setVisibility(View.GONE);
            holder.likedTv.setVisibility(View.GONE);
            if (review.getUserId() == new UserPref(BuildDetailActivity.this).getUserId()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editReply(review);
                    }
                });
            } else {
                view.setOnClickListener(null);
            }
            return view;
        }
    }
}
