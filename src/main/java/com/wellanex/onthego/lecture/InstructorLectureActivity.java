/*
 * Shows one instructor's lectures in a list that grows page by page as the user scrolls to its
 * end. Every onResume starts over: it clears the adapter and asks the server for the first page.
 * When the last row is drawn, getView asks for the page after that row's lecture id. Each response
 * handler remembers the load generation it was created in, so a reply from an earlier load is
 * dropped. Tapping a row opens LectureDetailActivity with that Lecture as an extra.
 */
package com.wellanex.onthego.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructorLectureActivity extends AppCompatActivity {

    private static final String TAG = "Instructor Lecture";

    /**
     * Read from the "instructor_id" extra, which falls back to 0 when it is absent, and sent with
     * every page request.
     */
    private int instructorId;

    private LectureAdapter mAdapter;

    /**
     * Raised on each onResume. Every response handler copies it when created, and onSuccess
     * ignores replies whose copy differs, so a page from a previous load never lands in the
     * freshly cleared list.
     */
    private int loadGeneration;
    /**
     * Id of the lecture after which the next page was last requested, or -1 for none yet. getView
     * can bind the last row many times, and this keeps it to one request per page end.
     */
    private int requestedLastId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_lecture);

        Intent intent = getIntent();
        instructorId = intent.getIntExtra("instructor_id", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.ail_main_list);

        mAdapter = new LectureAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnLectureItemClickListener());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The generation is raised before clearing and reloading, which turns any handler still in
        // flight stale.
        loadGeneration++;
        requestedLastId = -1;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // 0 marks the first page: loadLectures sends last_lecture_id only for ids above 0.
        loadLectures(0);
    }

    /**
     * Requests the page that follows lastLectureId, using Macros.createParams plus the instructor
     * id. The new handler takes its generation from loadGeneration at this moment.
     */
    private void loadLectures(int lastLectureId) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = Macros.createParams(this);
        rp.put("instructor_id", String.valueOf(instructorId));
        if (lastLectureId > 0) {
            rp.put("last_lecture_id", String.valueOf(lastLectureId));
        }
        client.get("https://lessons-server.example:5000/get_instructor_lecture_by_id", rp, new InstructorLectureResponseHandler());
    }

    class LectureAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Lecture> lectures;

        public LectureAdapter() {
            inflater = LayoutInflater.from(InstructorLectureActivity.this);
            lectures = new ArrayList<>();
        }

        public void addItem(Lecture lecture) {
            lectures.add(lecture);
        }

        public void clear() {
            lectures.clear();
        }

        @Override
        public int getCount() {
            return lectures.size();
        }

        @Override
        public Lecture getItem(int i) {
            return lectures.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.container_lecture, null);
                // Kept non-clickable so that taps on the initial reach the row's item click.
                view.findViewById(R.id.cl_initial).setClickable(false);
            }

            Lecture lecture = lectures.get(i);

            ImageView lectureImageView = (ImageView) view.findViewById(R.id.cl_imageview);
            Picasso.with(InstructorLectureActivity.this).load(lecture.getPhotos().get(0)).into(lectureImageView);

            ((TextView) view.findViewById(R.id.cl_title)).setText(lecture.getTitle());
            ((TextView) view.findViewById(R.id.cl_subtype)).setText(lecture.getType());
            ((TextView) view.findViewById(R.id.cl_date)).setText(lecture.getDate());
            TextView instructorInitial = ((TextView) view.findViewById(R.id.cl_initial));
            instructorInitial.setText(lecture.getInstructorInitial());
            // The row position is stored on the initial's view as its tag.
            instructorInitial.setTag(i);

            // Reaching the last row requests the next page
            if (i == getCount() - 1 && lecture.getLectureId() != requestedLastId) {
                requestedLastId = lecture.getLectureId();
                loadLectures(lecture.getLectureId());
            }

            return view;
        }

    }

    class OnLectureItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            // The click position indexes the adapter's list directly.
            Lecture lecture = mAdapter.getItem(position);
            Intent intent = new Intent(InstructorLectureActivity.this, LectureDetailActivity.class);
            intent.putExtra("lecture", lecture);
            startActivity(intent);
        }

    }

    class InstructorLectureResponseHandler extends JsonHttpResponseHandler {

        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";

        private static final String GET_LECTURE = "21";

        /**
         * A field initializer, so it runs when the handler is constructed inside loadLectures, not
         * when the reply arrives.
         */
        private final int generation = loadGeneration;

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Index 1 holds the status, compared with SUCCESS and LOGOUT. Index 0 holds the
            // request type, compared with GET_LECTURE.
            String[] resultCode = JsonUtils.getResultCode(response);
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(GET_LECTURE) && generation == loadGeneration) {
                    JSONArray jsonArray = JsonUtils.getJSONArray(response, "data");
                    for (int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = JsonUtils.getJSONObjectFromArray(jsonArray, i);
                        Lecture lecture = new Lecture(jsonObject);
                        mAdapter.addItem(lecture);
                    }
                    // The list is notified once, after the whole page has been appended.
                    mAdapter.notifyDataSetChanged();
                }
            } else if (resultCode[1].equals(LOGOUT)) {
                // A LOGOUT status forces a logout, whatever the request type.
                Utils.forceLogout(InstructorLectureActivity.this);
            }
        }

    }

}
