/*
 * Shows friends matching the search text in a two-section list: section 0 is a single invite row,
 * hidden when standalone, and section 1 holds friends loaded from the server. onCreateView and
 * onTextChange start a fresh load for searchQuery, and binding the last friend row asks for the
 * next page at offset items.size(), with loadingPage blocking repeats. Each FriendsResponseHandler
 * remembers the query it was created for, drops replies for older queries, and either replaces or
 * appends rows. Row holders send follow and exclude requests, and a successful reply reloads the
 * list.
 */
package com.wellanex.onthego.share.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchFragment extends Fragment implements
        TotalSearchActivity.OnSearchListener{

    private static final String TAG = "Friends Search";

    /**
     * Current search text. Response handlers compare it with the query they captured, and setUser
     * shows the follow button only while it is empty.
     */
    private String searchQuery;

    private FriendsSearchAdapter mAdapter;

    /**
     * When true, section 0 has zero rows, so the invite row disappears. It is read on every
     * getNumRows call, so it takes effect on the next redraw.
     */
    private boolean standalone;

    /**
     * Set by getView when it starts a next-page request and cleared in
     * FriendsResponseHandler.onFinish for non-refresh requests. The last row is bound again on
     * every redraw, so without this flag each redraw would send another request.
     */
    private boolean loadingPage;

    public FriendSearchFragment(){
        // required empty constructor
        standalone = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate){

        final View view = inflater.inflate(R.layout.fragment_friend_search, container, false);

        ListView listView = (ListView) view.findViewById(R.id.ffs_main_list);
        mAdapter = new FriendsSearchAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnFriendItemClickListener());
        listView.setDividerHeight(0);

        // Reset before the first load so the handler's captured query and the equals check in
        // setUser never see null.
        searchQuery = "";

        // Passing (0, 0) sends neither num_of_posts nor limit_posts and marks the request as a
        // refresh, so the list is replaced.
        loadFriends(0, 0);

        return view;
    }

    @Override
    public void onTextChange(String query) {
        searchQuery = query;
        // Replies still in flight for the old text are discarded by their handlers, because their
        // captured query no longer matches.
        loadFriends(0,0);
    }


    /**
     * numOfPosts is the count already loaded, used as the offset, and limitPosts caps the result;
     * values of 0 or less are left out. For example, (20, 0) sends num_of_posts=20 and appends
     * rows, while (0, 35) sends limit_posts=35 and replaces the list.
     */
    private void loadFriends(int numOfPosts, int limitPosts){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        if(numOfPosts > 0)
            params.put("num_of_posts", String.valueOf(numOfPosts));
        if(limitPosts > 0){
            params.put("limit_posts", String.valueOf(limitPosts));
        }
        // search_key is always sent, as an empty string when nothing is typed.
        params.put("search_key", searchQuery);

        // The handler is built here, so it captures searchQuery as it stands at request time.
        client.get(getActivity(), "https://api.server.example:5000/v1.4/search_in_friends", params,
                new FriendsResponseHandler(numOfPosts == 0));
    }

    class FriendsSearchAdapter extends SectionedAdapter{

        /**
         * Rows of section 1, one map per friend object from the response; user_id, name, location,
         * base_language and profile_image_dir are read from these maps.
         */
        private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

        public FriendsSearchAdapter(){
            super(getActivity());
            registerLayoutIdentifier("friend", R.layout.container_friend);
            registerLayoutIdentifier("invite", R.layout.container_invite_friends);
        }

        public void clear(){
            items.clear();
        }

        public void add(HashMap<String, Object> item){
            items.add(item);
        }

        @Override
        public int getNumRows(int section) {
            if(section == 0){
                return (standalone) ? 0:1;
            }else{
                return items.size();
            }
        }

        @Override
        public HashMap<String,Object> getItem(int section, int row) {
            // The invite row carries no data, so section 0 yields null.
            if(section == 0){
                return null;
            }else{
                return items.get(row);
            }
        }

        @Override
        public View getView(int section, int row, View convertView) {

            // Only friend rows need data; the invite row's view is returned as it is.
            if(section != 0){
                // The holder is cached in the view's tag, so a recycled row reuses its bound views
                // instead of binding again.
                Object tag = convertView.getTag();
                FriendHolder holder;
                if(tag == null){
                    holder = new FriendHolder(convertView);
                    convertView.setTag(holder);
                }else{
                    holder = (FriendHolder) tag;
                }

                holder.setUser(getItem(section, row));

                // Binding the last friend row starts the next page. For example, with 20 friends
                // loaded, binding row 19 requests num_of_posts=20, and further bindings are
                // ignored until that request finishes.
                if(row == items.size()-1 && !loadingPage){
                    loadingPage = true;
                    loadFriends(items.size(), 0);
                }
            }

            return convertView;
        }

        @Override
        public int getNumSections() {
            return 2;
        }

        @Override
        public String identifierForIndex(int section, int row) {
            if(section == 0) return "invite";
            else return "friend";
        }
    }

    class OnFriendItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {

            // The flat list position is split into {section, row}; section 0 is the invite row.
            int[] indexes = mAdapter.positionToIndex(position);
            if(indexes[0] == 0){
                // invite friend
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:")); // This ensures only SMS apps respond
                intent.putExtra("sms_body",
                        "I invite you to use this app, SCHOOOL. This must be great to you.\n\nDownload here. http://download.example/app");

                startActivity(intent);
            }else{
                HashMap<String, Object> user = mAdapter.getItem(indexes[0], indexes[1]);
                Intent intent = new Intent(getActivity(), MeActivity.class);
                // user_id is stored as a plain Object, so it goes through toString and parseInt to
                // become an int extra.
                intent.putExtra("user_id", Integer.parseInt(user.get("user_id").toString()));
                startActivity(intent);
            }
        }
    }

    class FriendHolder{
        @Bind(R.id.cf_profile_imageview) ImageView profileIv;
        @Bind(R.id.cf_name_textview) TextView nameTv;
        @Bind(R.id.cf_location_textview) TextView locationTv;
        @Bind(R.id.cf_follow_imageview) ImageView followTv;

        /**
         * The row's current friend map, replaced whenever the holder is reused for another row.
         */
        private HashMap<String, Object> user;
        /**
         * True while a follow request is pending or has succeeded; only onFailure or the next
         * setUser resets it.
         */
        private boolean following;

        public FriendHolder(View v){
            ButterKnife.bind(this, v);
            following = false;
        }

        public void setUser(final HashMap<String, Object> user){
            this.user = user;
            // Reset because a recycled holder now shows a different user.
            following = false;
            Picasso.with(getActivity()).load(user.get("profile_image_dir").toString())
                    .placeholder(R.mipmap.ic_placeholder)
                    .fit().centerCrop().transform(new CircleTransform()).into(profileIv);

            nameTv.setText((String) user.get("name"));
            // Plain string concatenation, so a missing key shows up as the text null.
            locationTv.setText(user.get("base_language") + ", " + user.get("location"));

            if(searchQuery.equals("")){
                followTv.setVisibility(View.VISIBLE);
                followTv.setBackgroundResource(R.drawable.background_rounded_blue);
            }else{
                followTv.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.cf_follow_imageview)
        void onFollowClick(){

            // Ignores repeated taps while a request is pending or after one has succeeded for this
            // user.
            if(following) return;
            following = true;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            // The parameter named follower_id carries the id of the user shown in this row.
            params.put("follower_id", String.valueOf(user.get("user_id")));
            client.get("https://api.server.example:5000/follow_user", params, new JsonHttpResponseHandler() {
                private static final String FOLLOW = "12";
                private static final String SUCCESS = "00";

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    following = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String[] result = JsonUtils.getResultCode(response);

                    // result[1] is checked against SUCCESS and result[0] against FOLLOW; only then
                    // does the list reload.
                    if(result[1].equals(SUCCESS)){
                        // Reloads from offset 0 with the adapter's count as the limit, so the list
                        // is replaced. The getActivity check skips this if the fragment has been
                        // detached by the time the reply arrives.
                        if(result[0].equals(FOLLOW)){
                            // reload the loaded rows
                            if(getActivity() != null) loadFriends(0, mAdapter.getCount());
                        }
                    }
                }
            });
        }

        @OnClick(R.id.cf_exclude_friend_imageview)
        void onExcludeClick(){
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("exclude_id", String.valueOf(user.get("user_id")));
            // The callback reaches the fragment through this reference to trigger the reload.
            WeakReference wr = new WeakReference(FriendSearchFragment.this);
            client.get(getActivity(), "https://api.server.example:5000/exclude_friend", params, new OTGJsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    String[] result = JsonUtils.getResultCode(response);
                    // On success the list is reloaded from scratch, so the excluded friend drops
                    // out.
                    if(result[1].equals("00")){
                        ((FriendSearchFragment)wr.get()).loadFriends(0, 0);
                    }
                }
            });
        }

    }

    /**
     * One handler per list request: refresh replaces the rows, otherwise the reply is appended as
     * the next page.
     */
    class FriendsResponseHandler extends OTGJsonHttpResponseHandler{

        private static final String FRIEND = "40";
        private static final String SUCCESS = "00";
        private boolean refresh;
        /**
         * The field initializer runs when loadFriends builds the handler, so this holds the query
         * the request was sent for.
         */
        private final String query = searchQuery;

        public FriendsResponseHandler(boolean refresh){
            super();
            this.refresh = refresh;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Only page loads clear loadingPage, because only getView sets it; refresh replies
            // leave it alone.
            if(!refresh) loadingPage = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);

            if(result[1].equals(SUCCESS)){
                if(result[0].equals(FRIEND)){
                    // get friends
                    JSONArray friends = JsonUtils.getJSONArray(response, "data");

                    // Drops stale replies. For example, after typing "a" and then "ab", a late
                    // reply for "a" is ignored, though onFinish still runs for it.
                    if(!query.equals(searchQuery)) return;
                    // The list is cleared only once a current reply has arrived, so old rows stay
                    // visible until then.
                    if(refresh) mAdapter.clear();

                    for(int i=0; i < friends.length(); i++){

                        HashMap<String, Object> friend = (HashMap<String, Object>) JsonUtils.jsonToMap(JsonUtils.getJSONObjectFromArray(friends, i));
                        mAdapter.add(friend);
                    }

                    // An empty next page changes nothing: redrawing would bind the last row, which asks again.
                    if(refresh || friends.length() > 0) mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Takes effect on the next redraw, through getNumRows.
     */
    public void setStandalone(boolean standalone){
        this.standalone = standalone;
    }
}
