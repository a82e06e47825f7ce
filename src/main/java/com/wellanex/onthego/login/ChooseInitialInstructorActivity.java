package com.wellanex.onthego.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.lecture.InstructorInfoActivity;
import com.wellanex.onthego.objects.Instructor;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Onboarding step after the English level: follow a few instructors to start with; a row opens the
 * instructor's page (InstructorInfoActivity) with their lectures. Next (or
 * skipping them all) goes on to the profile photo step, which ends in the main tabs.
 */
public class ChooseInitialInstructorActivity extends BaseActivity {

    private static final String TAG = "Choose Initial Instructor";

    private InstructorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_initial_instructor);

        setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.acii_main_list);
        mAdapter = new InstructorAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChooseInitialInstructorActivity.this, InstructorInfoActivity.class);
                intent.putExtra("instructor", mAdapter.getItem(position));
                startActivity(intent);
            }
        });

        loadInstructors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_theme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.mct_next) {
            startActivity(new Intent(this, AddPhotoActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadInstructors() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        client.get(this, "https://lessons-server.example:5000/get_my_instructor_list", params, new InstructorResponseHandler(null));
    }

    class InstructorAdapter extends BaseAdapter {

        private ArrayList<Instructor> instructors = new ArrayList<>();

        public void addItem(Instructor instructor) {
            instructors.add(instructor);
        }

        public void clear() {
            instructors.clear();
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
                view = LayoutInflater.from(ChooseInitialInstructorActivity.this).inflate(R.layout.container_instructor, viewGroup, false);
                view.findViewById(R.id.ci_add_button).setOnClickListener(new OnFollowClickListener());
            }

            Instructor instructor = getItem(position);

            try {
                ImageView profileImageView = (ImageView) view.findViewById(R.id.ci_profile_imageview);
                Picasso.with(ChooseInitialInstructorActivity.this).load(instructor.getProfileImageDir()).placeholder(R.mipmap.ic_placeholder).into(profileImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) view.findViewById(R.id.ci_name_textview)).setText(instructor.getUsername());
            String location = instructor.getLocation();
            ((TextView) view.findViewById(R.id.ci_type_textview)).setText(location == null || location.equals("") ? "No Location" : location);
            ((TextView) view.findViewById(R.id.ci_base_language_textview)).setText(instructor.getBaseLng());

            TextView followTv = (TextView) view.findViewById(R.id.ci_add_button);
            followTv.setTag(position);

            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;
            int padding12dp = (int) (12 * scale + 0.5f);
            int padding30dp = (int) (30 * scale + 0.5f);

            if (instructor.getUserId() == new UserPref(ChooseInitialInstructorActivity.this).getUserId()) {
                followTv.setVisibility(View.GONE);
            } else {
                followTv.setVisibility(View.VISIBLE);
                if (instructor.isFollowing()) {
                    followTv.setText("Following");
                    followTv.setTextColor(resources.getColor(R.color.text_color_grey));
                    followTv.setBackgroundResource(R.drawable.background_rounded_white_grey_borders);
                } else {
                    followTv.setText("+ Follow");
                    followTv.setTextColor(resources.getColor(R.color.default_blue));
                    followTv.setBackgroundResource(R.drawable.background_rounded_white_blue_borders);
                }
            }
            followTv.setPadding(padding30dp, padding12dp, padding30dp, padding12dp);

            return view;
        }
    }

    class OnFollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            Instructor instructor = mAdapter.getItem(position);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(ChooseInitialInstructorActivity.this);
            params.put("follower_id", String.valueOf(instructor.getUserId()));
            if (instructor.isFollowing()) {
                client.get(ChooseInitialInstructorActivity.this, "https://lessons-server.example:5000/unfollow_user", params, new InstructorResponseHandler(instructor));
            } else {
                client.get(ChooseInitialInstructorActivity.this, "https://lessons-server.example:5000/follow_user", params, new InstructorResponseHandler(instructor));
            }
        }
    }

    class InstructorResponseHandler extends OTGJsonHttpResponseHandler {

        private static final String SUCCESS = "00";

        private static final String GET_INSTRUCTOR = "20";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";

        private Instructor instructor;

        public InstructorResponseHandler(Instructor instructor) {
            this.instructor = instructor;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            showNetworkError();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showNetworkError();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Forced update (00.00) and sign-out on an invalid token (xx.98)
            super.onSuccess(statusCode, headers, response);
            hideNetworkError();

            String[] resultCode = JsonUtils.getResultCode(response);
            if (resultCode.length < 2 || !resultCode[1].equals(SUCCESS)) {
                return;
            }

            if (resultCode[0].equals(GET_INSTRUCTOR)) {
                mAdapter.clear();
                JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                    mAdapter.addItem(new Instructor(jsonObject));
                }
                mAdapter.notifyDataSetChanged();
            } else if (resultCode[0].equals(FOLLOW) && instructor != null) {
                instructor.setIsFollowing(true);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode[0].equals(UNFOLLOW) && instructor != null) {
                instructor.setIsFollowing(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
