/*
 * Lists the users who liked an item and lets the viewer open a user's profile or follow and
 * unfollow them. The "key", "postId", "url" and "code" extras choose which request onResume sends;
 * each reply goes to a WhoLikedResponseHandler, which either builds a new WhoLikedAdapter from the
 * returned "data" array or, after a follow change, rewrites that user's "is_following" value in
 * the adapter. Row taps open MeActivity; follow button taps go through followUser, which flips the
 * button at once and keeps the user in usersInFollowProgress until the reply arrives.
 */
package com.wellanex.onthego.general;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Shows lists of people who liked a post
 * User can follow/unfollow people or move to the people's profile
 */
public class WhoLikedActivity extends AppCompatActivity {

    private static final String TAG = "Who Liked Activity";

    /**
     * Name of the id parameter sent with the list request; its value also picks the endpoint in
     * onResume.
     */
    private String key;
    /**
     * Falls back to 1 when the extra is missing.
     */
    private int postId;
    /**
     * Endpoint used when key is neither build key; its reply is shown only if its result code
     * equals code.
     */
    private String url;
    /**
     * First result code expected in a reply from url; it is checked last in onSuccess.
     */
    private String code;

    /**
     * Null until the first list reply arrives, then replaced by a new instance on every list
     * reply.
     */
    private WhoLikedAdapter adapter;

    /**
     * Users whose follow or unfollow request is still running; taps on them are ignored. contains
     * relies on JSONObject equality, which is identity, so only the same object instance matches.
     */
    private ArrayList<JSONObject> usersInFollowProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_liked);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Who Liked");
        actionBar.setDisplayHomeAsUpEnabled(true);

        key = getIntent().getStringExtra("key");
        postId = getIntent().getIntExtra("postId", 1);
        url = getIntent().getStringExtra("url");
        code = getIntent().getStringExtra("code");

        usersInFollowProgress = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only after create, so coming back from a profile where the
        // follow state changed shows fresh data. The two build keys are checked before url, and
        // the fixed endpoint is used only when url is absent.
        if (key.equals("build_id")) {
            loadBuildLikedUsers();
        } else if (key.equals("build_reply_id")) {
            loadBuildReviewLikedUsers();
        } else if (url != null) {
            loadGeneralUsers();
        } else {
            loadUsers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends postId as an int under key.
     */
    private void loadBuildLikedUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put(key, postId);

        client.get("https://service-host.example:5000/get_build_who_like", params, new WhoLikedResponseHandler(0));
    }

    private void loadBuildReviewLikedUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put(key, postId);

        client.get("https://service-host.example:5000/get_build_reply_who_likes", params, new WhoLikedResponseHandler(0));
    }

    /**
     * Unlike the build requests, postId is sent as a string here and in loadGeneralUsers.
     */
    private void loadUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put(key, String.valueOf(postId));

        client.get("https://service-host.example:5000/get_who_like", params, new WhoLikedResponseHandler(0));
    }

    private void loadGeneralUsers() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put(key, String.valueOf(postId));

        // Uses the address passed in the intent; the reply fills the list only if its first result
        // code equals code.
        client.get(url, params, new WhoLikedResponseHandler(0));
    }

    /**
     * Scans the adapter matching on "user_id" rather than object identity, because the stored item
     * may have been replaced since the request began. Returns -1 when no row has that id, and
     * callers then change nothing.
     */
    private int findUserIndex(JSONObject user) {
        int userId = JsonUtils.getJSONInt(user, "user_id");
        for (int i = 0; i < adapter.getCount(); i++) {
            if (JsonUtils.getJSONInt(adapter.getItem(i), "user_id") == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The current button text decides the request: "Following" sends unfollow, any other text
     * sends follow. The button gets the opposite look before the request goes out; if the request
     * fails or reports a non-success status, the handler's notifyDataSetChanged redraws the row
     * from the unchanged "is_following" value, restoring the old look.
     */
    private void followUser(JSONObject user, View row) {
        // Added first, so another tap during the request is ignored by OnFollowClickListener.
        usersInFollowProgress.add(user);

        final TextView btn = (TextView) row;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("follower_id", String.valueOf(JsonUtils.getJSONInt(user, "user_id")));

        String apiPath;
        if (btn.getText().toString().equals("Following")) {
            apiPath = "https://service-host.example:5000/unfollow_user";
        } else {
            apiPath = "https://service-host.example:5000/follow_user";
        }

        if (apiPath.equals("https://service-host.example:5000/unfollow_user")) {
            btn.setVisibility(View.VISIBLE);
            btn.setText("+ Follow");
            btn.setTextColor(getResources().getColor(android.R.color.white));
            btn.setBackgroundResource(R.drawable.background_rounded_blue);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Following");
            btn.setTextColor(getResources().getColor(android.R.color.black));
            btn.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
        }

        // The follow button's tag holds the row position set in getView.
        int pos = (Integer) row.getTag();
        WhoLikedResponseHandler handler = new WhoLikedResponseHandler(pos);
        // A non-null targetUser marks this handler as a follow request, which tells onSuccess and
        // onFailure to clear the in-progress entry.
        handler.targetUser = user;
        client.get(apiPath, params, handler);
    }

    class OnUserClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The row tag is the position from its latest bind, so a recycled row opens the user
            // it shows now.
            int tag = (Integer) v.getTag();
            JSONObject user = adapter.getItem(tag);

            Intent intent = new Intent(WhoLikedActivity.this, MeActivity.class);
            intent.putExtra("user_id", JsonUtils.getJSONInt(user, "user_id"));
            startActivity(intent);
        }
    }

    class OnFollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final JSONObject user = adapter.getItem((Integer) v.getTag());
            // A user whose request is still running cannot trigger another one.
            if (usersInFollowProgress.contains(user)) {
                return;
            }

            // Unfollowing asks for confirmation while following goes straight through. The
            // dialog's cancel button is relabelled "Yes" and confirms; the ok button, relabelled
            // "No", only closes the dialog.
            if (((TextView) v).getText().toString().equals("Following")) {
                View dialogView = Utils.createInfoDialog(WhoLikedActivity.this, "Unfollow This User?");
                AlertDialog.Builder builder = new AlertDialog.Builder(WhoLikedActivity.this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();

                Button cancelBtn = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                cancelBtn.setText("Yes");
                cancelBtn.setTextColor(Color.RED);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // v is the tapped follow button, whose text followUser reads to choose
                        // unfollow.
                        followUser(user, v);
                    }
                });

                dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);

                Button okBtn = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okBtn.setText("No");
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            } else {

                followUser(user, v);
            }
        }
    }

    class WhoLikedResponseHandler extends OTGJsonHttpResponseHandler {

        // Response codes
        private static final String SUCCESS = "00";                     // Everything works fine
        /**
         * Compared with the first result code to pick a branch in onSuccess; SUCCESS and LOGOUT
         * are compared with the second.
         */
        private static final String WHOLIKED = "07";
        private static final String LOGOUT = "98";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String BUILD_LIKED = "40";
        private static final String BUILD_REPLY_LIKED = "42";

        private int index;
        /**
         * Null for list requests; set by followUser for follow and unfollow requests.
         */
        private JSONObject targetUser;

        public WhoLikedResponseHandler(int pos) {
            index = pos;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            // List failures are only logged, leaving any earlier list on screen. For a follow
            // request, dropping the user from the in-progress list enables taps again and the
            // redraw restores the button from adapter data.
            throwable.printStackTrace();

            if (response != null) {
                Log.e(TAG, response.toString());
            }

            if (targetUser != null) {
                usersInFollowProgress.remove(targetUser);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // codes[0] names the operation and codes[1] its status, as the comparisons below use
            // them. Any non-success reply to a follow request clears the in-progress entry and
            // redraws, undoing the optimistic button change.
            String[] codes = JsonUtils.getResultCode(response);
            if (targetUser != null && !codes[1].equals(SUCCESS)) {
                usersInFollowProgress.remove(targetUser);
                adapter.notifyDataSetChanged();
            }
            if (codes[1].equals(SUCCESS)) {
                if (codes[0].equals(FOLLOW)) {

                    // User's follow status has been changed
                    // So replace the current item in adapter with new one
                    usersInFollowProgress.remove(targetUser);
                    // On success the stored user gets "is_following" set to "1", so getView then
                    // draws "Following"; if the user is no longer in the list, nothing changes.
                    int pos = findUserIndex(targetUser);
                    if (pos >= 0) {
                        JSONObject newUser = JsonUtils.putDataToJson(adapter.getItem(pos), "is_following", "1");
                        adapter.replaceItem(newUser, pos);
                        adapter.notifyDataSetChanged();
                    }

                } else if (codes[0].equals(UNFOLLOW)) {

                    usersInFollowProgress.remove(targetUser);
                    int pos = findUserIndex(targetUser);
                    if (pos >= 0) {
                        // Same as the follow branch, with "0" so the row returns to "+ Follow".
                        JSONObject newUser = JsonUtils.putDataToJson(adapter.getItem(pos), "is_following", "0");
                        adapter.replaceItem(newUser, pos);
                        adapter.notifyDataSetChanged();
                    }

                } else if (codes[0].equals(WHOLIKED)) {

                    // Generate arraylist of users from server
                    // Then create WhoLikedAdapter with it
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    // Each list branch builds the same list in server order; the adapter is
                    // recreated and attached every time, replacing rows from an earlier load.
                    ArrayList<JSONObject> users = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = JsonUtils.getJSONObjectFromArray(array, i);
                        users.add(user);
                    }

                    ListView mainListV = (ListView) findViewById(R.id.awl_main_list);
                    adapter = new WhoLikedAdapter(WhoLikedActivity.this, users);
                    mainListV.setAdapter(adapter);

                } else if (codes[0].equals(BUILD_LIKED)) {

                    // Generate arraylist of users from server
                    // Then create WhoLikedAdapter with it
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<JSONObject> users = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = JsonUtils.getJSONObjectFromArray(array, i);
                        users.add(user);
                    }

                    ListView mainListV = (ListView) findViewById(R.id.awl_main_list);
                    adapter = new WhoLikedAdapter(WhoLikedActivity.this, users);
                    mainListV.setAdapter(adapter);

                } else if (codes[0].equals(BUILD_REPLY_LIKED)) {

                    // Generate arraylist of users from server
                    // Then create WhoLikedAdapter with it
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    ArrayList<JSONObject> users = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = JsonUtils.getJSONObjectFromArray(array, i);
                        users.add(user);
                    }

                    ListView mainListV = (ListView) findViewById(R.id.awl_main_list);
                    adapter = new WhoLikedAdapter(WhoLikedActivity.this, users);
                    mainListV.setAdapter(adapter);

                } else if (codes[0].equals(code)) {

                    // Generate arraylist of users from server
                    // Then create WhoLikedAdapter with it
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    // Checked after the fixed codes, so if code equals one of them, that earlier
                    // branch handles the reply instead, with the same result.
                    ArrayList<JSONObject> users = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = JsonUtils.getJSONObjectFromArray(array, i);
                        users.add(user);
                    }

                    ListView mainListV = (ListView) findViewById(R.id.awl_main_list);
                    adapter = new WhoLikedAdapter(WhoLikedActivity.this, users);
                    mainListV.setAdapter(adapter);
                }

            } else if (codes[1].equals(LOGOUT)) {
                // A LOGOUT status logs the user out whatever the first code is.
                Utils.forceLogout(WhoLikedActivity.this);
            }
        }

    }

    /**
     * Holds the users in the order the server sent them; the list passed in is stored as is, not
     * copied.
     */
    class WhoLikedAdapter extends BaseAdapter {

        private LayoutInflater mInflator;
        private ArrayList<JSONObject> items;

        public WhoLikedAdapter(Context c, ArrayList<JSONObject> i) {
            mInflator = LayoutInflater.from(c);
            items = i;
        }

        /**
         * Removing and inserting at the same index keeps the order; pos must be in range, which
         * findUserIndex ensures for its non-negative results.
         */
        public void replaceItem(JSONObject item, int pos) {
            items.remove(pos);
            items.add(pos, item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // The row listener is attached only when a row is inflated; recycled rows keep it, and
            // the tag set below tells it which user the row shows now.
            if (row == null) {
                row = mInflator.inflate(R.layout.container_people, null);
                row.setOnClickListener(new OnUserClickListener());
            }

            JSONObject user = getItem(position);

            ImageView profileIV = (ImageView) row.findViewById(R.id.cp_profile_imageview);
            Picasso.with(WhoLikedActivity.this)
                    .load(JsonUtils.getJSONString(user, "profile_image_dir"))
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(profileIV);

            TextView userNameTv = (TextView) row.findViewById(R.id.cp_name_textview);
            userNameTv.setText(JsonUtils.getJSONString(user, "name"));

            row.setTag(position);

            TextView mFollowBtn = (TextView) ButterKnife.findById(row, R.id.cp_follow_textview);
            // A new follow listener is set on each bind; it finds its user through the tag set
            // just before returning.
            mFollowBtn.setOnClickListener(new OnFollowClickListener());

            UserPref pref = new UserPref(WhoLikedActivity.this);
            // The viewer's own entry gets no follow button; others show "Following" when
            // "is_following" is 1 and "+ Follow" otherwise, the same two looks followUser switches
            // between.
            if (pref.getUserId() == JsonUtils.getJSONInt(user, "user_id")) {
                mFollowBtn.setVisibility(View.GONE);
            } else {
                if (JsonUtils.getJSONInt(user, "is_following") == 1) {
                    mFollowBtn.setVisibility(View.VISIBLE);
                    mFollowBtn.setText("Following");
                    mFollowBtn.setTextColor(getResources().getColor(android.R.color.black));
                    mFollowBtn.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
                } else {
                    mFollowBtn.setVisibility(View.VISIBLE);
                    mFollowBtn.setText("+ Follow");
                    mFollowBtn.setTextColor(getResources().getColor(android.R.color.white));
                    mFollowBtn.setBackgroundResource(R.drawable.background_rounded_blue);
                }
            }

            mFollowBtn.setTag(position);

            return row;
        }
    }
}
