/*
 * Shows the signed-in user's friends in a paged RecyclerView whose first row is a header holding
 * following and follower counts. Each resume fetches the counts and reloads the list. The adapter
 * then requests further pages of 20 whenever the last friend row is bound, until the server
 * returns an empty page. The fields friends, loading, allLoaded and the two counts are shared by
 * the network callbacks, the adapter and both holder types. Row taps open a profile, and the
 * follow and exclude buttons call the server and then refresh the list.
 */
package com.wellanex.onthego.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.me.FollowingFollowerActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListFragment extends ScrollsToTopFragment {
    @Bind(R.id.ffl_main_list) RecyclerView mainRv;
    private FriendListAdapter mAdapter;

    /**
     * Counts shown in the header row. They stay 0 until loadUserInfo succeeds.
     */
    private int followingCount = 0;
    private int followerCount = 0;
    /**
     * Friend rows in server order, each a map of JSON fields. The list is created in onCreateView,
     * cleared only by a successful request with offset 0, and read by the adapter at position
     * minus one.
     */
    private ArrayList<HashMap<String, Object>> friends;

    /**
     * True while a friends request is in flight. loadFriends drops any call made meanwhile instead
     * of queuing it.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty. It stops the adapter from requesting more rows until
     * reloadFriends resets it.
     */
    private boolean allLoaded = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        ButterKnife.bind(this, view);
        // The list and adapter are rebuilt each time the view is created, so rows loaded for an
        // earlier view are not kept.
        friends = new ArrayList<>();
        mAdapter = new FriendListAdapter();
        mainRv.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a screen opened here refetches both the counts
        // and the list.
        loadUserInfo();
        reloadFriends();
    }

    /**
     * Fetches the user's following and follower counts and redraws only the header row. A failure
     * shows the activity's network error. Any success response hides it, even when the result code
     * is not 00.
     */
    private void loadUserInfo() {
        if (getActivity() == null) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = Macros.createParams(getActivity());
        UserPref pref = new UserPref(getActivity());
        params.put("user_id", pref.getUserId());
        client.get("https://api.backend.example:5000/v1.3/get_me_info", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.showNetworkError();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.hideNetworkError();
                }
                // Index 1 of the result code pair is the status, and only 00 updates the counts. A
                // missing or non-numeric count throws and is caught here, which leaves the old
                // values on screen.
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    try {
                        JSONObject object = JsonUtils.getJsonObject(response, "data");
                        Map userInfo = JsonUtils.jsonToMap(object);
                        followingCount = Integer.parseInt(userInfo.get("following").toString());
                        followerCount = Integer.parseInt(userInfo.get("followers").toString());
                        // The header is adapter position 0, so only that row is rebound.
                        mAdapter.notifyItemChanged(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reloads from offset 0 and asks for as many rows as are shown now, so a refresh keeps the
     * list length. For example, with 45 friends it sends limit_posts=45 and no num_of_posts. On
     * first load the list is empty, so neither paging parameter is sent.
     */
    private void reloadFriends() {
        allLoaded = false;
        loadFriends(0, friends.size());
    }

    /**
     * number is the offset, sent as num_of_posts, and max is the page size, sent as limit_posts. A
     * value of 0 leaves its parameter out.
     */
    private void loadFriends(int number, int max) {
        if (loading) {
            return;
        }
        loading = true;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        if (number > 0) {
            params.put("num_of_posts", String.valueOf(number));
        }
        if (max > 0) {
            params.put("limit_posts", String.valueOf(max));
        }
        client.get(getActivity(), "https://api.backend.example:5000/v1.4/search_in_friends", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                // Clearing the flag on failure lets the next bind or resume try again.
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading = false;
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    // An offset-0 request replaces the list and any other offset appends. Clearing
                    // here, after the response arrives, keeps the old rows visible while the
                    // request runs.
                    if (number == 0) {
                        friends.clear();
                    }
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    // Only an empty page marks the end. A non-empty page, even one shorter than
                    // requested, leaves paging on.
                    allLoaded = array.length() == 0;
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, Object> friend = (HashMap) JsonUtils.jsonToMap(JsonUtils.getJSONObjectFromArray(array, i));
                        friends.add(friend);
                    }
                    // Rebinds every row, including the header.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Posted to the list so the scroll runs after any layout already queued on it.
        mainRv.post(new Runnable() {
            @Override
            public void run() {
                mainRv.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Maps position 0 to the header and position p to friends index p - 1. For example, with 3
     * friends there are 4 items, and position 3 shows index 2.
     */
    class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.container_friend_header, parent, false);
                return new FriendHeaderHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.container_friend, parent, false);
                return new FriendHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                FriendHeaderHolder headerHolder = (FriendHeaderHolder) holder;
                headerHolder.setData();
            } else if (type == 1){
                int index = position - 1;
                HashMap<String, Object> friend = friends.get(index);
                FriendHolder friendHolder = (FriendHolder) holder;
                friendHolder.setUser(friend);
                // Binding the last friend row starts the next page. For example, with 20 friends,
                // binding position 20 (index 19) calls loadFriends(20, 20). The loading flag keeps
                // repeated binds of that row from sending duplicate requests.
                if (index == friends.size() - 1 && !allLoaded) {
                    loadFriends(friends.size(), 20);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the header, so an empty list still shows the counts.
            return friends.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class FriendHeaderHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cfh_following_textview) TextView followingTv;
        @Bind(R.id.cfh_follower_textview) TextView followerTv;

        public FriendHeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Reads the fragment's current counts on each bind, which is why notifyItemChanged(0) is
         * enough to refresh them.
         */
        private void setData() {
            followingTv.setText(followingCount + "");
            followerTv.setText(followerCount + "");
        }

        @OnClick(R.id.cfh_invite_imageview)
        void onCreateClick() {
            // Opens an SMS composer with a prefilled invitation and no recipient.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", "I invite you to use this app, SCHOOOL. This must be great to you.\n\nDownload here. http://bit.ly/2q4szx9");
            startActivity(sendIntent);
        }

        @OnClick(R.id.cfh_following_imageview)
        void onFollowingClick() {
            if (getActivity() == null) {
                return;
            }
            // Opens the following list for the signed-in user's id, read from UserPref.
            Intent intent = new Intent(getActivity(), FollowingFollowerActivity.class);
            intent.putExtra("type", FollowingFollowerActivity.FOLLOWING);
            intent.putExtra("user_id", new UserPref(getActivity()).getUserId());
            startActivity(intent);
        }

        @OnClick(R.id.cfh_follower_imageview)
        void onFollowerClick() {
            if (getActivity() == null) {
                return;
            }
            // Same as onFollowingClick except for the FOLLOWER type.
            Intent intent = new Intent(getActivity(), FollowingFollowerActivity.class);
            intent.putExtra("type", FollowingFollowerActivity.FOLLOWER);
            intent.putExtra("user_id", new UserPref(getActivity()).getUserId());
            startActivity(intent);
        }
    }

    class FriendHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cf_profile_imageview) ImageView profileIv;
        @Bind(R.id.cf_name_textview) TextView nameTv;
        @Bind(R.id.cf_location_textview) TextView locationTv;
        @Bind(R.id.cf_follow_imageview) ImageView followTv;
        @Bind(R.id.cf_exclude_friend_imageview) ImageView excludeFriendIv;

        /**
         * The friend map currently shown in this row. It is replaced on each bind, so the click
         * handlers act on whichever friend the recycled row now displays.
         */
        private HashMap<String, Object> user;

        public FriendHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
            // A tap on the row opens MeActivity for this friend. user_id is parsed to an int, so
            // its value must be numeric.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    intent.putExtra("user_id", Integer.parseInt(user.get("user_id").toString()));
                    startActivity(intent);
                }
            });
        }

        /**
         * Loads the friend's image, fitted, center-cropped and cut to a circle, with a placeholder
         * shown until it arrives. It then sets the name and a "base_language, location" line. A
         * missing key in that line prints as null through string concatenation.
         */
        public void setUser(HashMap<String, Object> user) {
            this.user = user;
            Picasso.with(getActivity())
                    .load(user.get("profile_image_dir").toString())
                    .placeholder(R.mipmap.ic_placeholder)
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(profileIv);
            nameTv.setText((String) user.get("name"));
            locationTv.setText(user.get("base_language") + ", " + user.get("location"));
        }

        /**
         * Sends this friend's id as follower_id. Only a reply whose result pair is FOLLOW with
         * SUCCESS reloads the list from offset 0 at its current length.
         */
        @OnClick(R.id.cf_follow_imageview)
        void onFollowClick() {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("follower_id", String.valueOf(user.get("user_id")));
            client.get("https://api.backend.example:5000/follow_user", params, new JsonHttpResponseHandler() {
                private static final String FOLLOW = "12";
                private static final String SUCCESS = "00";

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String[] result = JsonUtils.getResultCode(response);
                    if (result[1].equals(SUCCESS)) {
                        if (result[0].equals(FOLLOW)) {
                            if (getActivity() == null) {
                                return;
                            }
                            loadFriends(0, friends.size());
                        }
                    }
                }
            });
        }

        @OnClick(R.id.cf_exclude_friend_imageview)
        void onExcludeClick() {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("exclude_id", String.valueOf(user.get("user_id")));
            // The success callback reaches the fragment through this reference to reload it.
            WeakReference wr = new WeakReference(FriendListFragment.this);
            client.get(getActivity(), "https://api.backend.example:5000/exclude_friend", params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    String[] resultCode = JsonUtils.getResultCode(response);
                    // On status 00 the whole list is reloaded at its current length, so the rows
                    // reflect the server's new result.
                    if (resultCode[1].equals("00")) {
                        ((FriendListFragment) wr.get()).reloadFriends();
                    }
                }
            });
        }
    }
}
