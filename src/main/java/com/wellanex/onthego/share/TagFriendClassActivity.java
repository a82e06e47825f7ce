/*
 * Searches the server for users and classes and lets the user tag one or, in multi-select mode,
 * pick several. Each change to the search text and each resume restarts the search at offset 0.
 * Binding the last row of the main list fetches the next 20 results and appends them.
 * latestRequest and loading are shared by the response handlers and the adapter, so stale replies
 * are dropped and scrolling does not start a page load while one is pending. In single mode a tap
 * returns that row at once; in multi mode taps toggle items in users or classes, and the done item
 * returns both lists.
 */
package com.wellanex.onthego.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.HorizontalSpaceItemDecoration;
import com.wellanex.onthego.utils.ui.VerticalSpaceItemDecoration;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagFriendClassActivity extends BaseActivity {

    @Bind(R.id.atfc_selected_recycler_view) RecyclerView selectedRv;
    @Bind(R.id.atfc_main_list) RecyclerView mainList;
    @Bind(R.id.atfc_search_edittext) EditText searchEt;
    @Bind(R.id.atfc_tag_textview) TextView tagTv;

    /**
     * Holds the current results, a mix of User and OTGClass objects in server order. A response
     * for offset 0 replaces the list and any later page is appended to it.
     */
    private ArrayList<Object> objects;
    private ObjectAdapter mAdapter;
    /**
     * Created only in multi-select mode; the holders touch it only in that mode.
     */
    private SelectedAdapter mSelectedAdapter;

    /**
     * Set when a page comes back empty. It stops end-of-list paging until a fresh search resets
     * it.
     */
    private boolean allLoaded;

    /** Counts requests so that only the response to the newest one is applied. */
    private int latestRequest;
    /** True while the newest request has not answered yet. */
    private boolean loading;

    /**
     * Read from the "select_multiple" extra. Picked users and classes are kept in separate lists
     * because the result carries them under separate keys and SelectedAdapter shows users first.
     */
    private boolean selectMultiple;
    private ArrayList<User> users;
    private ArrayList<OTGClass> classes;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before the layout is inflated, so the views
        // take the white theme.
        if(getIntent().getBooleanExtra("white", false))
            setTheme(R.style.AppWhiteTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_friend_class);
        ButterKnife.bind(this);

        objects = new ArrayList<>();
        mAdapter = new ObjectAdapter();
        mainList.setAdapter(mAdapter);
        // Puts 1 dp of vertical space between result rows.
        mainList.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx2(this, 1)));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new search text restarts paging from offset 0 with limit 0, the same call
                // onResume makes.
                allLoaded = false;
                loadObjects(0, 0);
            }
        });

        selectMultiple = getIntent().getBooleanExtra("select_multiple", false);
        // Both lists are created in every mode because onCreateOptionsMenu reads their sizes even
        // when multi-select is off.
        users = new ArrayList<>();
        classes = new ArrayList<>();
        if(selectMultiple) {
            // The result defaults to canceled, so leaving without pressing done returns
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            tagTv.setVisibility(View.GONE);
            searchEt.setHint("Search classes or user names");
            mSelectedAdapter = new SelectedAdapter();
            selectedRv.setAdapter(mSelectedAdapter);
            selectedRv.addItemDecoration(new HorizontalSpaceItemDecoration(Utils.dpToPx2(this, 10)));
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The done item appears only when something is picked. Each selection change calls
        // supportInvalidateOptionsMenu to rerun this. In single mode nothing is ever added to the
        // lists, so the item never shows.
        if(users.size() > 0 || classes.size() > 0)
            inflater.inflate(R.menu.menu_lingo_done, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.mld_done)
        {
            Intent resultIntent = new Intent();
            // Both lists go into the result as Serializable extras under "users" and "classes".
            resultIntent.putExtra("users", users);
            resultIntent.putExtra("classes", classes);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list fills with
        // results for the current text and refreshes on return.
        allLoaded = false;
        loadObjects(0, 0);
    }

    private void loadObjects(int numOfPosts, int limit)
    {
        // Each call takes a new number, and only the handler holding the newest number may change
        // the list or clear loading. Example: typing quickly sends requests 1 and 2; if 1 answers
        // after 2, its data is ignored.
        final int request = ++latestRequest;
        loading = true;
        OTGHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("search_key", searchEt.getText().toString());
        // numOfPosts is the offset, meaning how many results are already shown, and limit is the
        // page size requested.
        params.put("num_of_posts", String.valueOf(numOfPosts));
        params.put("limit_posts", String.valueOf(limit));
        String url = "https://api.service.example:5000/search_user_class_for_tag";
        // Multi-select mode uses a different endpoint and asks the server to leave out the current
        // user.
        if(selectMultiple) {
            params.put("remove_self", "1");
            url = "https://api.service.example:5000/study_flow/for_tag";
        }
        client.get(this, url, params, new OTGJsonHttpResponseHandler() {
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When an older request fails, loading is left set because the newer request is
                // still in flight. The error is shown in both cases.
                if(request == latestRequest)
                    loading = false;
                showNetworkError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(request != latestRequest)
                    return;
                loading = false;
                hideNetworkError();
                // Data is applied only when the second element of the result code equals "00";
                // otherwise the list keeps what it had.
                if(JsonUtils.getResultCode(response)[1].equals("00")) {
                    ArrayList<Object> temp = new ArrayList<>();
                    JSONArray array = JsonUtils.getJSONArray(response, "data");
                    // An empty page ends paging and nothing is appended.
                    if(array.length() == 0)
                        allLoaded = true;
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject gObj = JsonUtils.getJSONObjectFromArray(array, i);
                        // Entries of type 1 get their id copied under "user_id" and become User
                        // objects; any other type becomes an OTGClass.
                        if (JsonUtils.getJSONInt(gObj, "type") == 1) {
                            JsonUtils.putDataToJson(gObj, "user_id", JsonUtils.getJSONInt(gObj, "id"));
                            temp.add(new User(gObj));
                        }
                        else
                            temp.add(new OTGClass(gObj));
                    }
                    // Example: with 20 rows shown, binding row 19 requests offset 20 and limit 20,
                    // and the reply is appended to make 40 rows. A reply for offset 0 replaces the
                    // list instead.
                    if(numOfPosts == 0)
                        objects = temp;
                    else
                        objects.addAll(temp);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * One avatar in the strip of picked items. Tapping it removes the item from the picks.
     */
    class SelectedHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cts_profile_imageview) ImageView profileIv;

        Object object;
        public SelectedHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal uses the list's equals-based remove; anything that is not a User is
                    // treated as a class.
                    if(object instanceof User)
                        users.remove(object);
                    else
                        classes.remove(object);
                    mSelectedAdapter.notifyDataSetChanged();
                    // The main list is refreshed too, so the removed item's checkbox is redrawn
                    // unchecked.
                    mAdapter.notifyDataSetChanged();
                    // The strip is shown while it has items and hidden when the last one is
                    // removed.
                    if(mSelectedAdapter.getItemCount() > 0)
                        selectedRv.setVisibility(View.VISIBLE);
                    else
                        selectedRv.setVisibility(View.GONE);
                    supportInvalidateOptionsMenu();
                }
            });
        }

        public void setObject(Object object) {
            this.object = object;
            if(object instanceof User) {
                User user = (User)object;
                // An empty image path is replaced by the placeholder resource. Both branches crop
                // the image to a circle.
                if(user.getProfileImage().equals(""))
                    Picasso.with(TagFriendClassActivity.this)
                            .load(R.mipmap.ic_placeholder)
                            .transform(new CircleTransform())
                            .into(profileIv);
                else
                    Picasso.with(TagFriendClassActivity.this)
                            .load(user.getProfileImage())
                            .transform(new CircleTransform())
                            .into(profileIv);
            }
            else {
                // Classes always load their image path directly, with no placeholder fallback.
                OTGClass otgc = (OTGClass)object;
                Picasso.with(TagFriendClassActivity.this)
                        .load(otgc.getProfileImageDir())
                        .transform(new CircleTransform())
                        .into(profileIv);
            }
        }
    }

    /**
     * Lists users first and then classes in one run. Example: with 2 users and 3 classes, the
     * count is 5 and position 3 shows classes.get(1).
     */
    class SelectedAdapter extends RecyclerView.Adapter<SelectedHolder> {
        @Override public SelectedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TagFriendClassActivity.this).inflate(R.layout.container_tag_selected, parent, false);
            return new SelectedHolder(view);
        }

        @Override public void onBindViewHolder(SelectedHolder holder, int position) {
            if(position < users.size())
                holder.setObject(users.get(position));
            else
                holder.setObject(classes.get(position - users.size()));
        }

        @Override public int getItemCount() {
            return users.size() + classes.size();
        }
    }

    /**
     * One row of search results, showing avatar, name and, in multi mode, a checkbox.
     */
    class ObjectHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ciu_profile_imageview) ImageView profileIv;
        @Bind(R.id.ciu_name_textview) TextView nameTv;
        @Bind(R.id.ciu_checkbox) CheckBox checkBox;

        private Object object;
        public ObjectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox is hidden in single mode because a tap picks the row at once.
            if(!selectMultiple)
                checkBox.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectMultiple) {
                        if(object instanceof User) {
                            // A tap toggles the item: it is removed if already picked and added
                            // otherwise. contains and remove compare with equals.
                            if (users.contains(object))
                                users.remove(object);
                            else
                                users.add((User)object);
                        }
                        else {
                            if (classes.contains(object))
                                classes.remove(object);
                            else
                                classes.add((OTGClass)object);
                        }
                        // The same refresh as in SelectedHolder: both lists redraw, strip
                        // visibility follows the pick count, and the menu is rebuilt.
                        mSelectedAdapter.notifyDataSetChanged();
                        mAdapter.notifyDataSetChanged();
                        if(mSelectedAdapter.getItemCount() > 0)
                            selectedRv.setVisibility(View.VISIBLE);
                        else
                            selectedRv.setVisibility(View.GONE);
                        supportInvalidateOptionsMenu();
                    }
                    else {
                        // Single mode returns the tapped User or OTGClass under "data" and closes
                        // the screen.
                        Intent intent = new Intent();
                        intent.putExtra("data", (Serializable) object);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        public void setObject(Object object) {
            this.object = object;
            if(object instanceof User)
            {
                User user = (User)object;
                if(user.getProfileImage().equals(""))
                    Picasso.with(TagFriendClassActivity.this)
                            .load(R.mipmap.ic_placeholder)
                            .transform(new CircleTransform())
                            .into(profileIv);
                else
                    Picasso.with(TagFriendClassActivity.this)
                            .load(user.getProfileImage())
                            .transform(new CircleTransform())
                            .into(profileIv);
                nameTv.setText(user.getName());
                // The checkbox state is worked out from the pick lists on every bind, so recycled
                // rows show the right state after notifyDataSetChanged.
                checkBox.setChecked(users.contains(object));
            }
            else {
                OTGClass otgc = (OTGClass)object;
                Picasso.with(TagFriendClassActivity.this)
                        .load(otgc.getProfileImageDir())
                        .transform(new CircleTransform())
                        .into(profileIv);
                nameTv.setText(otgc.getName());
                checkBox.setChecked(classes.contains(object));
            }
        }
    }

    class ObjectAdapter extends RecyclerView.Adapter<ObjectHolder> {
        @Override public ObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.container_invite_user, parent, false);
            return new ObjectHolder(view);
        }

        @Override public void onBindViewHolder(ObjectHolder holder, int position) {
            holder.setObject(objects.get(position));
            // Binding the last row loads the next 20 results, unless paging has ended or a request
            // is still pending.
            if(position == objects.size() - 1 && !allLoaded && !loading)
                loadObjects(objects.size(), 20);
        }

        @Override public int getItemCount() {
            return objects.size();
        }
    }
}
