/*
 * Lists the instructors the server returns, optionally filtered by a search keyword, with a follow
 * or unfollow button on each row. onResume, the keyboard's done action and the cancel button each
 * clear the adapter and then request the list again with the current search text. The response
 * handler appends the rows it gets back. A follow button sends a follow or unfollow request
 * carrying that row's Instructor. On success the handler flips the instructor's following flag and
 * redraws the list. One handler class serves both list loads and follow changes, picking a branch
 * by the request-type code in the reply.
 */
package com.wellanex.onthego.lecture;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructorListActivity extends AppCompatActivity {

    private static final String TAG = "Instructor List";

    /**
     * Its text is the keyword for every reload, including the one in onResume.
     */
    private InstructorAdapter mAdapter;
    private EditText mSearchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.ail_main_list);

        mAdapter = new InstructorAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnInstructorItemClickListener());

        mSearchEt = (EditText) findViewById(R.id.ail_search_edittext);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action searches. The list is cleared first, so the results replace
                // the old rows instead of being added after them. Returning false leaves the
                // editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mAdapter.clear();
                    loadInstructors(mSearchEt.getText().toString());
                }
                return false;
            }
        });

        final TextView searchCancelTv = (TextView) findViewById(R.id.ail_back_button);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cancel button is visible only while the search text is not empty.
                if (editable.toString().equals("")) {
                    searchCancelTv.setVisibility(View.GONE);
                } else {
                    searchCancelTv.setVisibility(View.VISIBLE);
                }
            }
        });

        searchCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText also fires afterTextChanged, which hides the button as well. The
                // unfiltered list is then loaded from scratch.
                mSearchEt.setText("");
                searchCancelTv.setVisibility(View.GONE);
                mAdapter.clear();
                loadInstructors("");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        mAdapter.clear();
        // Reloading with the current text keeps an active search across returns to this screen.
        loadInstructors(mSearchEt.getText().toString());
    }

    private void loadInstructors(String keyword) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = Macros.createParams(this);
        // A null or empty keyword leaves out search_key, so the request asks for the unfiltered
        // list.
        if (keyword != null && !keyword.equals("")) {
            rp.put("search_key", keyword);
        }
        client.get("https://lessons-server.example:5000/get_my_instructor_list", rp, new InstructorResponseHandler());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void apply(View v) {
        Intent intent = new Intent(InstructorListActivity.this, PromoteToInstructorActivity.class);
        startActivity(intent);
    }

    class InstructorAdapter extends BaseAdapter {

        private ArrayList<Instructor> instructors;
        private LayoutInflater inflater;

        public InstructorAdapter() {
            instructors = new ArrayList<>();
            inflater = LayoutInflater.from(InstructorListActivity.this);
        }

        public void addItem(Instructor instructor) {
            instructors.add(instructor);
        }

        /**
         * Unlike the lecture adapter, clear notifies at once, so the list empties while the new
         * request is still pending.
         */
        public void clear() {
            instructors.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return instructors.size();
        }

        @Override
        public Instructor getItem(int i) {
            return instructors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.container_instructor, null);
                // The listener is attached only once, when a view is inflated. Views get reused
                // for other rows, so the listener reads the row position from the tag set on each
                // bind, not from a captured value.
                view.findViewById(R.id.ci_add_button).setOnClickListener(new OnAddClickListener());
            }

            Instructor instructor = getItem(position);

            try {
                ImageView profileImageView = (ImageView) view.findViewById(R.id.ci_profile_imageview);
                // Loading the image is wrapped in try/catch, so a failure there still lets the
                // rest of the row bind. The placeholder shows until the image loads.
                Picasso.with(InstructorListActivity.this).load(instructor.getProfileImageDir()).placeholder(R.mipmap.ic_placeholder).into(profileImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) view.findViewById(R.id.ci_name_textview)).setText(instructor.getUsername());
            TextView instructorType = (TextView) view.findViewById(R.id.ci_type_textview);
            String location = instructor.getLocation();
            // An empty location is shown as "No Location".
            instructorType.setText(location.equals("") ? "No Location" : location);
            ((TextView) view.findViewById(R.id.ci_base_language_textview)).setText(instructor.getBaseLng());
            TextView addTextView = ((TextView) view.findViewById(R.id.ci_add_button));
            // OnAddClickListener reads this tag to find the instructor behind the button.
            addTextView.setTag(position);

            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;
            // Converts dp to pixels with rounding. At density 2.0, 12 dp gives 24.5, which
            // truncates to 24 px, and 30 dp gives 60.5, which truncates to 60 px.
            int padding12dp = (int) (12 * scale + 0.5f);
            int padding30dp = (int) (30 * scale + 0.5f);

            // The follow button is hidden on the current user's own row
            if (instructor.getUserId() == new UserPref(InstructorListActivity.this).getUserId()) {
                addTextView.setVisibility(View.GONE);
            } else {
                addTextView.setVisibility(View.VISIBLE);
                if (instructor.isFollowing()) {
                    addTextView.setText("Following");
                    addTextView.setTextColor(getResources().getColor(R.color.text_color_grey));
                    addTextView.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
                } else {
                    addTextView.setText("+ Follow");
                    addTextView.setTextColor(getResources().getColor(R.color.default_blue));
                    addTextView.setBackgroundResource(R.drawable.background_rounded_white_blue_borders);
                }
            }
            // Padding is set again after the background, because setBackgroundResource replaces
            // the view's padding with the drawable's padding.
            addTextView.setPadding(padding30dp, padding12dp, padding30dp, padding12dp);

            return view;
        }

    }

    class OnInstructorItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            Instructor instructor = mAdapter.getItem(position);
            Intent intent = new Intent(InstructorListActivity.this, MeActivity.class);
            intent.putExtra("user_id", instructor.getUserId());
            startActivity(intent);
        }

    }

    class OnAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The position comes from the tag getView set on the button for this row.
            int position = (int) view.getTag();
            Instructor instructor = mAdapter.getItem(position);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rp = Macros.createParams(InstructorListActivity.this);
            rp.put("follower_id", String.valueOf(instructor.getUserId()));
            // The endpoint depends on the instructor's current flag. The flag changes only in the
            // handler, after the server answers with success.
            if (instructor.isFollowing()) {
                client.get("https://lessons-server.example:5000/unfollow_user", rp, new InstructorResponseHandler(instructor));
            } else {
                client.get("https://lessons-server.example:5000/follow_user", rp, new InstructorResponseHandler(instructor));
            }
        }

    }

    class InstructorResponseHandler extends JsonHttpResponseHandler {

        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";

        private static final String GETINSTRUCTOR = "20";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";

        /**
         * Null when the handler serves a list load. It is the tapped row's instructor when it
         * serves a follow change.
         */
        private Instructor instructor;

        public InstructorResponseHandler() {}

        public InstructorResponseHandler(Instructor instructor) {
            this.instructor = instructor;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Unlike the lecture handler, this one checks throwable for null before printing it.
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] resultCode = JsonUtils.getResultCode(response);
            // Index 1 holds the status and index 0 the request type, checked against
            // GETINSTRUCTOR, FOLLOW and UNFOLLOW.
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(GETINSTRUCTOR)) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                        Instructor instructor = new Instructor(jsonObject);
                        mAdapter.addItem(instructor);
                    }
                    // The list is notified once, after all returned instructors have been
                    // appended.
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(FOLLOW)) {
                    // The same object is held in the adapter's list, so changing its flag and
                    // notifying redraws the button as "Following".
                    instructor.setIsFollowing(true);
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode[0].equals(UNFOLLOW)) {
                    // The flag is cleared and the list redrawn, so the button reads "+ Follow"
                    // again.
                    instructor.setIsFollowing(false);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (resultCode[1].equals(LOGOUT)) {
                // A LOGOUT status forces a logout, whichever request produced it.
                Utils.forceLogout(InstructorListActivity.this);
            }
        }

    }

}
