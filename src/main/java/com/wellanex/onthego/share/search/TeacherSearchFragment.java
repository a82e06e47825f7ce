/*
 * Lists instructors matching the search text, each row with a follow or unfollow button.
 * onCreateView and onTextChange start refresh loads, and binding the last row asks for the next
 * page at offset items.size(), guarded by mLoadingPage. InstructorResponseHandler has two roles:
 * list replies, where instructor is null and the captured query filters out stale results, and
 * follow or unfollow replies tied to one Instructor, whose flag it changes before redrawing. Each
 * add button is tagged with its row position, so its listener can find the instructor to act on.
 */
package com.wellanex.onthego.share.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Instructor;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherSearchFragment extends Fragment implements
        TotalSearchActivity.OnSearchListener{

    private static final String TAG = "Instructor Search";

    private TeacherSearchAdapter mAdapter;

    private String searchQuery;

    /**
     * loadInstructors sets this to numOfPosts > 0: true while a page load is pending and false
     * after a refresh starts. The handler clears it for current non-refresh replies.
     */
    private boolean mLoadingPage;

    public TeacherSearchFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_teacher_search, container, false);

        ListView listView = (ListView) view.findViewById(R.id.fts_main_list);
        listView.setOnItemClickListener(new OnInstructorItemClickListener());
        mAdapter = new TeacherSearchAdapter();
        listView.setAdapter(mAdapter);

        searchQuery = "";

        loadInstructors(0, 0);

        return view;
    }

    @Override
    public void onTextChange(String query) {
        searchQuery = query;
        loadInstructors(0,0);
    }

    /**
     * numOfPosts is the count already loaded and is sent as an offset; zero values are left out,
     * and search_key is sent only when the text is non-empty. A request with numOfPosts == 0 is a
     * refresh that replaces the list.
     */
    private void loadInstructors(int numOfPosts, int limitPosts){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(getActivity());
        if(numOfPosts > 0)
            params.put("num_of_posts", String.valueOf(numOfPosts));
        if(limitPosts > 0)
            params.put("num_of_posts", String.valueOf(limitPosts));
        if(searchQuery != null && !searchQuery.equals(""))
            params.put("search_key", searchQuery);
        // Set before the request so getView sees it at once. A refresh sets it to false, so paging
        // can start again under the new query.
        mLoadingPage = numOfPosts > 0;
        // The handler is built here and captures the current searchQuery.
        client.get("https://api.server.example:5000/v1.4/search_in_teachers", params, new InstructorResponseHandler(numOfPosts==0));
    }

    class TeacherSearchAdapter extends BaseAdapter{

        private ArrayList<Instructor> items = new ArrayList<>();

        public TeacherSearchAdapter(){
        }

        public void addItem(Instructor item){
            items.add(item);
        }

        public void clear(){
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Instructor getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only newly inflated rows get a listener; recycled rows keep theirs.
            if(convertView == null){
                convertView = View.inflate(getActivity(), R.layout.container_instructor, null);
                convertView.findViewById(R.id.ci_add_button).setOnClickListener(new OnAddClickListener());
            }

            Instructor instructor = getItem(position);

            ImageView iv = (ImageView) convertView.findViewById(R.id.ci_profile_imageview);
            Picasso.with(getActivity()).load(instructor.getProfileImageDir()).placeholder(R.mipmap.ic_placeholder).into(iv);

            TextView tv = (TextView) convertView.findViewById(R.id.ci_name_textview);
            tv.setText(instructor.getUsername());

            tv = (TextView) convertView.findViewById(R.id.ci_type_textview);
            tv.setText(instructor.getInstructorTheme());

            tv = (TextView) convertView.findViewById(R.id.ci_base_language_textview);
            tv.setText(instructor.getBaseLng());

            TextView addButton = (TextView) convertView.findViewById(R.id.ci_add_button);
            // The tag is updated on every bind, so a recycled button points to the row it now
            // shows.
            addButton.setTag(Integer.valueOf(position));

            // Converts dp to pixels, with +0.5f rounding to the nearest pixel. At density 2.0,
            // 12dp gives (int)24.5 = 24px and 30dp gives 60px.
            final float scale = getResources().getDisplayMetrics().density;
            int pixPadding = (int) (12 * scale + 0.5f);
            int pixWidth = (int) (30 * scale + 0.5f);

            if(instructor.isFollowing() == true){
                addButton.setText("Following");
                addButton.setTextColor(getResources().getColor(android.R.color.white));
                addButton.setBackgroundResource(R.drawable.background_rounded_blue);
            }else{
                addButton.setText("+ Follow");
                addButton.setTextColor(getResources().getColor(R.color.text_color_grey));
                addButton.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
            }

            // Padding is set after setBackgroundResource so it replaces any padding the background
            // applied.
            addButton.setPadding(pixWidth, pixPadding, pixWidth, pixPadding);

            // Binding the last row asks for the next page unless one is already pending.
            if(position == items.size()-1 && !mLoadingPage){
                loadInstructors(items.size(), 0);
            }

            return convertView;
        }
    }


    class InstructorResponseHandler extends JsonHttpResponseHandler{

        private static final String GETINSTRUCTOR = "41";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";
        private Instructor instructor;
        private boolean refresh;
        /**
         * Captured when the handler is created, meaning the query the request was sent for.
         */
        private String query = searchQuery;

        public InstructorResponseHandler(){
            super();
            refresh = false;
        }

        public InstructorResponseHandler(boolean refresh){
            this.refresh = refresh;
        }

        /**
         * A non-null instructor marks a follow or unfollow reply, which skips the query and paging
         * checks.
         */
        public InstructorResponseHandler(Instructor instructor){
            super();
            this.instructor = instructor;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            // Only a failed page load for the current query unblocks paging; refresh and follow
            // failures leave the flag alone.
            if(instructor == null && !refresh && query.equals(searchQuery)) mLoadingPage = false;
            if(errorResponse != null){
                Log.e(TAG, errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);

            // List replies for an older query are discarded, even before the result code is
            // checked.
            if(instructor == null && !query.equals(searchQuery)) return;
            // Cleared before the result code is checked, so a reply that is not a success still
            // unblocks paging.
            if(instructor == null && !refresh) mLoadingPage = false;

            if(result[1].equals(SUCCESS)){
                if(result[0].equals(GETINSTRUCTOR)){
                    // get instructors
                    JSONArray instructors = JsonUtils.getJSONArray(response, "data");

                    // The list is cleared only once a current reply has arrived.
                    if(refresh) mAdapter.clear();

                    for(int i=0; i < instructors.length(); i++){
                        Instructor item = new Instructor(JsonUtils.getJSONObjectFromArray(instructors, i));
                        mAdapter.addItem(item);
                    }

                    // An empty next page changes nothing: redrawing would bind the last row, which asks again.
                    if(refresh || instructors.length() > 0) mAdapter.notifyDataSetChanged();
                }else if(result[0].equals(FOLLOW)){
                    // notify data changed
                    instructor.setIsFollowing(true);

                    // The Instructor held by the adapter is changed in place, so the redraw turns
                    // its button into the following style.
                    mAdapter.notifyDataSetChanged();
                }else if(result[0].equals(UNFOLLOW)){
                    instructor.setIsFollowing(false);

                    mAdapter.notifyDataSetChanged();
                }
            }else if(result[1].equals(LOGOUT)){
                // A result of LOGOUT forces a logout through Utils.forceLogout.
                Utils.forceLogout(getActivity());
            }
        }
    }

    class OnAddClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // The tag holds the row position set in getView, and the cast unboxes it to an int.
            Instructor instructor = mAdapter.getItem((int)v.getTag());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("follower_id", String.valueOf(instructor.getUserId()));

            boolean following = instructor.isFollowing();

            // The current flag chooses between the unfollow and follow endpoints; the handler tied
            // to this instructor flips the flag once the reply succeeds.
            client.get(((following)? "https://api.server.example:5000/unfollow_user": "https://api.server.example:5000/follow_user"), params, new InstructorResponseHandler(instructor));

        }
    }
    /**
     * Go to instructor's profile after clicking on instructor from list
     * via MeActivity
     * */
    class OnInstructorItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // A plain BaseAdapter with no sections, so the list position is the index into items.
            Instructor instructor = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), MeActivity.class);
            intent.putExtra("user_id", instructor.getUserId());
            startActivity(intent);
        }
    }

}
