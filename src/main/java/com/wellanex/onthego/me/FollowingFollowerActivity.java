/*
 * Lists the users whom a given user follows, or who follow that user, and lets the viewer follow
 * or unfollow each one. The "type" extra selects the list: FOLLOWING by default, any other value
 * shows followers. Every onResume clears the adapter and reloads it, and each response handler
 * records a load-generation number when it is created, so successful responses from handlers made
 * before the latest load are ignored. Tapping a follow button changes its look at once and then
 * sends the request; on success the handler writes the new state into that row's JSON, so later
 * redraws keep it. Unfollowing asks for confirmation first, and tapping a row opens MeActivity for
 * that user.
 */
package com.wellanex.onthego.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingFollowerActivity extends AppCompatActivity {
    /**
     * Values for the "type" extra; onCreate defaults to FOLLOWING, and any value other than
     * FOLLOWING is treated as the follower list.
     */
    public static final int FOLLOWING = 1;
    public static final int FOLLOWER = 2;

    private static final String TAG = "Following Follower";
    private UserAdapter mAdapter;

    /**
     * Read from the "user_id" extra, defaulting to 0 when it is absent; it is sent as
     * search_user_id on every load.
     */
    private int userId;
    private int mType;
    /**
     * Increased by every loadUsers; each UserResponseHandler copies it at construction so that
     * responses from older loads can be recognised.
     */
    private int mLoadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_follower);

        userId = getIntent().getIntExtra("user_id", 0);
        mType = getIntent().getIntExtra("type", FOLLOWING);

        ListView mainList = (ListView)findViewById(R.id.aff_main_list);
        mAdapter = new UserAdapter();
        mainList.setAdapter(mAdapter);
        mainList.setOnItemClickListener(new OnUserItemClickListener());

        ActionBar actionBar = getSupportActionBar();

        if(mType == FOLLOWING) {
            actionBar.setTitle(getResources().getString(R.string.im_follwoing));
        }
        else {
            actionBar.setTitle(getResources().getString(R.string.who_follows_me));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load handler only appends rows, so clearing here keeps a return to this screen from
        // duplicating the list.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        loadUsers();
    }

    private void loadUsers() {
        // Incremented before the handler is created, so the new handler captures the new value.
        // Example: the first resume gives 1; if a second resume makes it 2 before the first reply
        // arrives, that reply's handler still holds 1 and is dropped.
        mLoadGeneration++;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("search_user_id", String.valueOf(userId));

        String url;
        if(mType == FOLLOWING) {
            url = "https://backend.example:5000/get_following_by_user_id";
        }
        else {
            url = "https://backend.example:5000/get_follower_by_user_id";
        }

        httpClient.get(url, params, new UserResponseHandler());
    }

    /**
     * Holds one raw JSON object per user; the row position serves as the item id and as the follow
     * button's tag.
     */
    class UserAdapter extends BaseAdapter {
        private ArrayList<JSONObject> users;
        private LayoutInflater inflater;

        public UserAdapter() {
            super();
            users = new ArrayList<JSONObject>();
            inflater = LayoutInflater.from(FollowingFollowerActivity.this);
        }

        public void addItem(JSONObject user) {
            users.add(user);
        }

        public void clear() {
            users.clear();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            if(convertView == null) {
                // The click listener is attached only when a row is inflated, because recycled
                // rows keep it; the listener finds its row through the tag that is reset on every
                // bind.
                convertView = inflater.inflate(R.layout.container_follower, null);

                View followButton = convertView.findViewById(R.id.cf_follow_button);
                followButton.setOnClickListener(new OnFollowClickListener());
            }

            JSONObject userData = null;
            try {
                // If the position cannot be read, the row binds against an empty JSONObject
                // instead of failing.
                userData = mAdapter.getItem(i);
            } catch(Exception e) {
                e.printStackTrace();
                userData = new JSONObject();
            }

            ImageView profileImageView = (ImageView)convertView.findViewById(R.id.cf_profile_imageview);
            Picasso.with(FollowingFollowerActivity.this)
                    .load(JsonUtils.getJSONString(userData, "profile_image_dir"))
                    .transform(new CircleTransform())
                    .into(profileImageView);

            TextView nameTextView = (TextView)convertView.findViewById(R.id.cf_name_textview);
            nameTextView.setText(JsonUtils.getJSONString(userData, "name"));

            TextView followButton = (TextView)convertView.findViewById(R.id.cf_follow_button);
            followButton.setTag(i);
            // Hides the follow button on the viewer's own row by comparing the row's user_id with
            // the id stored in UserPref.
            if(JsonUtils.getJSONInt(userData, "user_id") == new UserPref(FollowingFollowerActivity.this).getUserId()) {
                followButton.setVisibility(View.GONE);
            }
            else {
                followButton.setVisibility(View.VISIBLE);

                // A check_following value of 1 shows the grey "following" style; any other value
                // shows the blue follow style.
                if(JsonUtils.getJSONInt(userData, "check_following") == 1) {
                    followButton.setText(getResources().getString(R.string.following));
                    followButton.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);

                    followButton.setTextColor(getResources().getColor(R.color.text_color_grey));
                }
                else {
                    followButton.setText(getResources().getString(R.string.follow));
                    followButton.setBackgroundResource(R.drawable.background_rounded_blue);

                    followButton.setTextColor(getResources().getColor(android.R.color.white));
                }
            }

            // Background changes reset padding, so reapply 8dp vertically
            int padding = (int)(8.0f * getResources().getDisplayMetrics().density + 0.5f);
            followButton.setPadding(0, padding, 0, padding);

            return convertView;
        }
    }

    /**
     * With no index it handles list loads; with an index it handles a follow or unfollow for that
     * row position. The operation code picks the branch.
     */
    class UserResponseHandler extends JsonHttpResponseHandler {
        private static final String GETFOLLOWING = "20";
        private static final String GETFOLLOWER = "21";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";

        private int index;
        /**
         * A field initializer runs when the handler is constructed, so this is the generation
         * current when the request was sent.
         */
        private final int generation = mLoadGeneration;

        public UserResponseHandler() {
            super();
        }

        public UserResponseHandler(int index) {
            super();
            this.index = index;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if(errorResponse != null)
                Log.e(TAG, errorResponse.toString());
            // Redrawing rebuilds each visible row from its stored JSON, so a button flipped by
            // followUser shows again the state still recorded in check_following.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] resultCodes = JsonUtils.getResultCode(response);

            if(resultCodes[1].equals(SUCCESS)) {
                // Drops a successful response whose handler predates the latest load; this covers
                // follow replies as well as list replies.
                if(generation != mLoadGeneration) {
                    return;
                }
                if(resultCodes[0].equals(GETFOLLOWING) || resultCodes[0].equals(GETFOLLOWER)) {
                    JSONArray users = JsonUtils.getJSONArray(response, "data");

                    // Appends each entry from the response's data array in order after the clear
                    // done in onResume.
                    for(int i = 0; i < users.length(); i++) {
                        mAdapter.addItem(JsonUtils.getJSONObjectFromArray(users, i));
                    }

                    mAdapter.notifyDataSetChanged();
                }
                else if(resultCodes[0].equals(FOLLOW)) {
                    // index is the row position captured when the button was tapped; recording
                    // check_following keeps the new state when the row is redrawn.
                    JSONObject userData = mAdapter.getItem(index);
                    try {
                        userData.put("check_following", 1);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    mAdapter.notifyDataSetChanged();
                }
                else if(resultCodes[0].equals(UNFOLLOW)) {
                    JSONObject userData = mAdapter.getItem(index);
                    try {
                        userData.put("check_following", 0);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
            else if(resultCodes[1].equals(LOGOUT)) {
                // The logout branch does not check the generation, so a stale response can still
                // force a logout.
                Utils.forceLogout(FollowingFollowerActivity.this);
            }
        }
    }

    /**
     * Decides between follow and unfollow by comparing the button's current text with the
     * "following" string; only unfollowing shows a confirmation dialog first.
     */
    class OnFollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            try {
                final JSONObject user = mAdapter.getItem((int) view.getTag());
                if (((TextView) view).getText().toString().equals(getResources().getString(R.string.following))) {
                    try {
                        final View dialogView = Utils.createInfoDialog(FollowingFollowerActivity.this, "Unfollow This User?");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(FollowingFollowerActivity.this);
                        builder.setView(dialogView);

                        final AlertDialog dialog = builder.create();
                        dialog.show();

                        // The info dialog's cancel button is reused as the red confirming "Yes"
                        // and its OK button as "No"; the vertical border is shown because both
                        // buttons are now visible.
                        Button cancelButton = (Button)dialogView.findViewById(R.id.dai_cancel_button);
                        cancelButton.setText("Yes");
                        cancelButton.setTextColor(Color.RED);
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Passes the tapped button itself, so followUser can read its text
                                // and its row tag.
                                followUser(user, view);
                            }
                        });

                        View border = dialogView.findViewById(R.id.dai_vertical_border);
                        border.setVisibility(View.VISIBLE);

                        Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
                        okButton.setText("No");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    followUser(user, view);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the follow or unfollow endpoint from the button's current text, flips the button's
     * look before the request, and sends the listed user's user_id as follower_id.
     */
    private void followUser(JSONObject user, View view) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        TextView followButton = (TextView)view;

        RequestParams params = Macros.createParams(this);
        params.put("follower_id", String.valueOf(JsonUtils.getJSONInt(user, "user_id")));

        String url = "https://backend.example:5000/follow_user";
        if(followButton.getText().toString().equals(getResources().getString(R.string.following))) {
            url = "https://backend.example:5000/unfollow_user";

            followButton.setText(getResources().getString(R.string.follow));
            followButton.setBackgroundResource(R.drawable.background_rounded_blue);
            followButton.setTextColor(getResources().getColor(android.R.color.white));
        }
        else {
            followButton.setText(getResources().getString(R.string.following));
            followButton.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
            followButton.setTextColor(getResources().getColor(R.color.text_color_grey));
        }

        // Converts 8dp to pixels and rounds to the nearest whole number: at density 3.0 this gives
        // 24.5, truncated to 24 pixels.
        int padding = (int)(8.0f * getResources().getDisplayMetrics().density + 0.5f);
        followButton.setPadding(0, padding, 0, padding);

        // The button's tag is its row position, and it is handed to the handler so that the
        // success branch updates the matching JSON.
        httpClient.get(url, params, new UserResponseHandler((int) view.getTag()));
    }

    class OnUserItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            // The clicked user's user_id is passed to MeActivity under the same "user_id" key that
            // this activity reads.
            JSONObject user = mAdapter.getItem(i);
            Intent intent = new Intent(FollowingFollowerActivity.this, MeActivity.class);
            intent.putExtra("user_id", JsonUtils.getJSONInt(user, "user_id"));
            startActivity(intent);
        }
    }
}
