/*
 * Lets the user search their friends and start a chat with one. Each keystroke requests the first
 * 20 matches from the chat friends endpoint, and binding the last row requests the next 20, with
 * numPosts as the offset; the loading flag keeps such page requests from overlapping and allLoaded
 * stops them after an empty page. Replies for a search text that no longer matches the field are
 * dropped. Picking a friend opens MessageActivity and closes this screen.
 */
package com.wellanex.onthego.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendActivity extends BaseActivity {
    final static private String TAG = "Search Friend";

    @Bind(R.id.asf_search_edittext)
    EditText searchEt;
    @Bind(R.id.asf_friend_listview)
    RecyclerView friendRv;

    private FriendAdapter mAdapter;
    /**
     * Each entry is one result's JSON object turned into a map; the holder reads
     * profile_image_dir, name and user_id from it.
     */
    private ArrayList<Map<String, Object>> friends;
    private boolean allLoaded;
    /**
     * Set only while a page request with an offset above 0 is in flight; searches from offset 0
     * never set it, so they can run alongside one.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        setTitle("New Message");

        ButterKnife.bind(this);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every edit starts a fresh search from offset 0; replies to earlier keystrokes
                // are dropped later by the search-key check.
                loadFriends(0, 20, charSequence.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        this.friends = new ArrayList<>();
        this.mAdapter = new FriendAdapter();
        this.friendRv.setAdapter(this.mAdapter);
        this.friendRv.setLayoutManager(new LinearLayoutManager(this));
        this.allLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadFriends();
    }

    /**
     * Refetches from offset 0 as many friends as are listed for the current text; with an empty
     * list the limit is 0, so limit_posts is left out of the request.
     */
    private void reloadFriends() {
        this.allLoaded = false;
        loadFriends(0, this.friends.size(), this.searchEt.getText().toString());
    }

    private void loadFriends(final int numPosts, int limitPosts, final String searchKey) {
        if (Utils.isOnline(this)) {
            if (numPosts > 0) {
                loading = true;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(this);
            params.put("num_of_posts", numPosts);
            // A limit of 0 or less omits limit_posts from the request altogether.
            if (limitPosts > 0) {
                params.put("limit_posts", limitPosts);
            }
            // The key is sent lowercased, but the stale-reply check below compares the raw text of
            // the field.
            params.put("search_key", searchKey.toLowerCase());
            client.get(this, "https://chat-api.example:5000/chat/friends", params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (numPosts > 0) {
                        loading = false;
                    }
                    hideNetworkError();
                    // Drops replies for a search text the user has since changed, so a slow early
                    // reply cannot overwrite newer results. The loading flag is cleared before
                    // this check so paging is not left blocked.
                    if (!searchKey.equals(searchEt.getText().toString())) {
                        return;
                    }
                    String[] status = JsonUtils.getResultCode(response);
                    // Rows are applied only when the second result-code entry is "00"; any other
                    // code is ignored without showing an error.
                    if (status[1].equals("00")) {
                        JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                        allLoaded = jsonArray.length() == 0;
                        // Offset 0 means a new search or a reload, so the old rows are replaced
                        // rather than appended to.
                        if (numPosts == 0) {
                            friends.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Map<String, Object> data = JsonUtils.toMap(JsonUtils.getJSONObjectFromArray(jsonArray, i));
                            friends.add(data);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (numPosts > 0) {
                        loading = false;
                    }
                    // Failures log the stack trace and any error body, then show the network
                    // error; the list is left as it was.
                    throwable.printStackTrace();
                    if (errorResponse != null) {
                        Log.e(TAG, errorResponse.toString());
                    }
                    showNetworkError();
                }
            });
        } else {
            showNetworkError();
        }
    }


    /**
     * The whole row is clickable; its listener is set once per holder and acts on whichever friend
     * was last bound.
     */
    class FriendHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cmf_profile_imageview)
        ImageView profileIv;
        @Bind(R.id.cmf_username_textview)
        TextView usernameTv;

        private Map<String, Object> friend;

        public FriendHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserClick();
                }
            });
        }

        private void setFriend(Map<String, Object> friend) {
            this.friend = friend;
            Picasso.with(SearchFriendActivity.this).load((String) friend.get("profile_image_dir")).transform(new CircleTransform()).into(profileIv);
            usernameTv.setText((String) friend.get("name"));
        }

        private void onUserClick() {
            Intent intent = new Intent(SearchFriendActivity.this, MessageActivity.class);
            // user_id must be stored as an Integer in the map, or the cast throws. Unlike the
            // rooms list, no room_id is passed, and finish() removes the search screen so going
            // back from the chat skips it.
            intent.putExtra("user_id", ((Integer) friend.get("user_id")).intValue());
            intent.putExtra("name", (String) friend.get("name"));
            startActivity(intent);
            finish();
        }
    }

    class FriendAdapter extends RecyclerView.Adapter<FriendHolder> {

        @Override
        public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchFriendActivity.this).inflate(R.layout.container_message_friend, parent, false);
            return new FriendHolder(view);
        }

        @Override
        public void onBindViewHolder(FriendHolder holder, int position) {
            holder.setFriend(friends.get(position));

            // Paging starts only at the last row, with more expected and no page request in
            // flight. Example: with 20 friends listed, binding position 19 calls loadFriends(20,
            // 20, text).
            if (position == friends.size() - 1 && !allLoaded && !loading) {
                loadFriends(friends.size(), 20, searchEt.getText().toString());
            }
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }
    }
}
