/*
 * Shows a searchable, paged list of lectures fetched from a web service, with one header row and,
 * during an upload, a placeholder row that shows upload progress. onResume, searchTextChanged and
 * a successful upload set reload and clear allLoaded before calling loadLecture.
 * LectureResponseHandler then clears the adapter on the first response after a reload, puts back
 * any uploading lecture and appends the rest. LectureAdapter.getView asks for the next page
 * whenever the last lecture row is bound, until an empty page sets allLoaded. The fragment
 * registers with Lecture for upload callbacks in onCreateView and unregisters in onDestroy.
 * uploadingLecture, the progress bars and lastRegisteredTime are shared by the adapter, the upload
 * callbacks and the response handler.
 */
package com.wellanex.onthego.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ScrollsToTopFragment;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.lecture.InstructorListActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lecture.AddLectureActivity;
import com.wellanex.onthego.me.EditProfileActivity;
import com.wellanex.onthego.me.InstructorDetailActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.FileCache;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class LectureListFragment extends ScrollsToTopFragment
    implements Lecture.LectureUploadingListener
{
    private static final String TAG = "Lecture List Fragment";

    /**
     * Set from registered_instructor_time on each successful lecture response; the header compares
     * it with the stored preference to decide on the new-instructor badge, and choosing an
     * instructor stores it.
     */
    private long lastRegisteredTime;

    private LectureAdapter mAdapter;
    /**
     * Current search key. An empty string sends no search_key; onResume, upload completion and
     * paging reuse it so a refresh keeps the filter.
     */
    private String searchText;
    private ListView mMainList;
    /**
     * Lecture being uploaded, or null. While non-null it is put back into the adapter on every
     * reload, and it keeps the progress poll in updateUploadingProgress running.
     */
    private Lecture uploadingLecture;
    /**
     * Both bars are taken from the placeholder row in getView when a row with lecture id -1 is
     * bound; until then they are null.
     */
    private ProgressBar uploadingProgressBar;
    private ProgressBar uploadingProgressSpinner;

    /**
     * Becomes true when a page comes back empty and stops getView from requesting further pages;
     * every reload path clears it.
     */
    private boolean allLoaded;

    /**
     * Static, so one flag is shared by all instances. When true, the next successful response
     * replaces the list instead of appending to it; the response handler clears it.
     */
    private static boolean reload;

    /**
     * Looked up again each time the header row is bound.
     */
    ImageView beInstructorIv;

    /**
     * Registration with Lecture here is paired with removeCallback in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_lecture_list, container, false);
        searchText = "";

        ListView mainList = (ListView) view.findViewById(R.id.fll_lecture_list);
        mainList.setOnItemClickListener(new OnLectureItemClickListener());

        mAdapter = new LectureAdapter(getActivity());
        mainList.setAdapter(mAdapter);
        mMainList = mainList;

        Lecture.addCallback(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        allLoaded = false;
        reload = true;
        // Reloads from the top on every resume, asking for as many lectures as are held now so a
        // user who paged down gets the same amount back. Example: 30 rows held sends
        // limit_posts=30; with an empty list the limit is 0 and loadLecture sends no limit_posts.
        loadLecture(0, mAdapter.getNumRows(1), searchText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the activity-level lecture information overlay when this fragment is destroyed.
        ImageView informationIv =
                (ImageView) getActivity().findViewById(R.id.at_lecture_information_imageview);
        if (informationIv.getVisibility() == View.VISIBLE) {
            informationIv.setVisibility(View.GONE);
        }

        // Clearing the field also ends the progress poll, which reschedules itself only while the
        // field is set.
        uploadingLecture = null;
        Lecture.removeCallback(this);
    }

    @Override
    public void scrollToTop() {
        mMainList.setSelectionFromTop(0, 0);
    }

    /**
     * Called through Lecture when an upload starts: the lecture becomes the first row and the 100
     * ms progress poll starts.
     */
    @Override
    public void uploadingLecture(Lecture lecture) {
        uploadingLecture = lecture;

        mAdapter.insertUploading(uploadingLecture);
        mAdapter.notifyDataSetChanged();

        updateUploadingProgress();
    }

    @Override
    public void onUploadingDone(final boolean success, final boolean editMode) {
        // removeUploading removes whatever uploadingLecture holds, so it has to run before the
        // field is nulled on the next line.
        mAdapter.removeUploading();
        uploadingLecture = null;
        mAdapter.notifyDataSetChanged();

        // On success, waits 500 ms, marks the user as an instructor in preferences and reloads
        // from the top with the current row count as limit. On failure, reopens AddLectureActivity
        // flagged as a re-upload and passes on whether it was an edit.
        if (success) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserPref userPref = new UserPref(getActivity());
                    userPref.setIsInstructor(true);

                    reload = true;
                    allLoaded = false;
                    loadLecture(0, mAdapter.getNumRows(1), searchText);
                }
            }, 500);
        }
        else {
            Intent intent = new Intent(getActivity(), AddLectureActivity.class);
            intent.putExtra("is_reupload", true);
            intent.putExtra("is_edit", editMode);
            startActivity(intent);
        }
    }

    /**
     * Copies Lecture.getUploadingProgress into the placeholder bar every 100 ms while
     * uploadingLecture is set, and shows the spinner once progress reaches 99 or more. Before the
     * row is bound the bar is null, so only the rescheduling runs. The loop stops by itself once
     * onUploadingDone or onDestroy sets uploadingLecture to null.
     */
    private void updateUploadingProgress() {
        if (uploadingLecture != null) {
            if (uploadingProgressBar != null) {
                uploadingProgressBar.setProgress(Lecture.getUploadingProgress());
                if (Lecture.getUploadingProgress() >= 99) {
                    uploadingProgressSpinner.setVisibility(View.VISIBLE);
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUploadingProgress();
                }
            }, 100);
        }
    }


    /**
     * Section 0 is a single header row and section 1 holds the lectures. Lecture rows are kept
     * unique with contains, so equality on Lecture decides what counts as a duplicate.
     */
    class LectureAdapter extends SectionedAdapter {
        private ArrayList<Lecture> lectures;
        private OnInstructorInitialClickListener mInstructorInitialClickListener;
        /**
         * Built lazily the first time a video thumbnail is missing from the file cache, then
         * reused for later rows.
         */
        private Picasso videoPicasso;

        public LectureAdapter(Context context) {
            super(context);
            lectures = new ArrayList<Lecture>();
            mInstructorInitialClickListener = new OnInstructorInitialClickListener();

            // These names must match the strings returned by identifierForIndex.
            registerLayoutIdentifier("Header", R.layout.container_lecture_header);
            registerLayoutIdentifier("Lecture", R.layout.container_lecture);
        }

        @Override
        public int getNumSections() {
            return 2;
        }

        @Override
        public int getNumRows(int section) {
            if (section == 0) {
                return 1;
            }
            else if (section ==1) {
                return lectures.size();
            }
            return 0;
        }

        /**
         * Section 0 has no model object, so a placeholder is returned; every other section indexes
         * into lectures.
         */
        @Override
        public Object getItem(int section, int row) {
            if (section == 0) {
                return "";
            }
            else {
                return lectures.get(row);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public String identifierForIndex(int section, int row) {
            if (section == 0) {
                return "Header";
            }
            return "Lecture";
        }

        /**
         * The adapter is not refreshed here; callers call notifyDataSetChanged, as the response
         * handler does after merging.
         */
        public void clear() {
            lectures = new ArrayList<Lecture>();
        }

        /**
         * Skips a lecture that is already listed, so overlapping pages do not duplicate rows.
         */
        public void add(Lecture lecture) {
            if (!lectures.contains(lecture)) {
                lectures.add(lecture);
            }
        }

        /**
         * Puts an uploading lecture at the top. For id -1 with a non-zero editing id, it also
         * removes the lecture being edited, so the placeholder takes its place. The loop returns
         * right after remove, so iteration never continues over the changed list.
         */
        public void insertUploading(Lecture lecture) {
            if (!lectures.contains(lecture)) {
                lectures.add(0, lecture);

                // if editting
                if (lecture.getLectureId() == -1) {
                    int edittingLectureId = lecture.getEdittingLectureId();
                    if (edittingLectureId != 0) {
                        for (Lecture aLecture : lectures) {
                            if (aLecture.getLectureId() == edittingLectureId) {
                                lectures.remove(aLecture);
                                return;
                            }
                        }
                    }
                }
            }
        }

        public void removeUploading() {
            lectures.remove(uploadingLecture);
        }

        /**
         * Binds the header or a lecture row into convertView and returns the same view.
         */
        @Override
        public View getView(int section, int row, View convertView) {
            View view = convertView;
            if (section == 0) {
                final UserPref pref = new UserPref(getActivity());

                beInstructorIv = (ImageView) view.findViewById(R.id.fll_be_instructor_textview);

                // The icon depends on whether preferences already mark the user as an instructor.
                if (new UserPref(getActivity()).getIsInstructor()) {
                    beInstructorIv.setImageResource(R.mipmap.ic_edit_instructor);
                }
                else {
                    beInstructorIv.setImageResource(R.mipmap.ic_be_an_instructor);
                }

                beInstructorIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        beInstructor();
                    }
                });

                ButterKnife.findById(view, R.id.fll_choose_instructor_textview)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chooseInstructor();
                                // Storing the server time marks current registrations as seen, so
                                // the badge check below is false on the next bind.
                                pref.setLastRegisteredTime(lastRegisteredTime);
                            }
                        });

                View newInstructorView = ButterKnife.findById(view, R.id.fll_new_instructor_view);
                // Example: stored 100 and server 150 shows the badge; after a tap stores 150, the
                // next bind hides it.
                if (pref.getLastRegisteredTime() < lastRegisteredTime) {
                    newInstructorView.setVisibility(View.VISIBLE);
                }
                else {
                    newInstructorView.setVisibility(View.GONE);
                }
            }
            else {
                // The row index goes into the tag so that one shared listener can find the lecture
                // for any row.
                view.findViewById(R.id.cl_dot).setOnClickListener(mInstructorInitialClickListener);
                view.findViewById(R.id.cl_dot).setTag(row);

                Lecture lecture = lectures.get(row);

                // Lecture id -1 marks the local uploading placeholder, which gets the cover and
                // the progress views.
                view.findViewById(R.id.cl_uploading_cover).setVisibility(
                        lecture.getLectureId() == -1 ? View.VISIBLE : View.GONE);

                if (lecture.getLectureId() == -1) {
                    view.findViewById(R.id.cl_uploading_cover).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.cl_uploading_cover).bringToFront();
                    // These references feed updateUploadingProgress. The spinner starts hidden
                    // until progress reaches 99.
                    uploadingProgressBar = (ProgressBar) view.findViewById(R.id.cl_uploading_progressbar);
                    uploadingProgressSpinner = (ProgressBar) view.findViewById(R.id.cl_uploading_spinner);
                    uploadingProgressSpinner.setVisibility(View.GONE);
                }
                else {
                    view.findViewById(R.id.cl_uploading_cover).setVisibility(View.GONE);
                }

                // With no embedded video, the first photo is loaded with Glide. Otherwise the
                // proxied video URL is looked up in the file cache and a frame is extracted on a
                // miss. Any exception while choosing the source falls back to the empty-photo
                // image.
                try {
                    if (lecture.getEmbeddedVideo().equals("")) {
                        Glide.with(getActivity())
                                .load(lecture.getPhotos().get(0))
                                .into((ImageView) view.findViewById(R.id.cl_imageview));
                    }
                    else {
                        // The proxied URL is both the file-cache key and the request URI handed to
                        // the video Picasso.
                        final String url = Application.getProxy()
                                .getProxyUrl(lecture.getEmbeddedVideo());
                        final FileCache fileCache = new FileCache(getActivity());
                        final File file = fileCache.getFile(url);
                        if (file.exists()) {
                            Picasso.with(getActivity())
                                    .load(file)
                                    .placeholder(R.mipmap.empty_photo)
                                    .into((ImageView) view.findViewById(R.id.cl_imageview));
                        }
                        else {
                            if (videoPicasso == null) {
                            videoPicasso = new Picasso.Builder(getActivity())
                                    .addRequestHandler(new RequestHandler() {
                                        @Override
                                        public Result load(Request request, int i) throws IOException {
                                            // Opens the video at the request URI, reads its
                                            // rotation, takes the frame closest to 2000 with
                                            // OPTION_CLOSEST and rotates it by that many degrees.
                                            // Integer.parseInt throws if the rotation metadata is
                                            // absent, which fails this load.
                                            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                                            try {
                                            retriever.setDataSource(request.uri.toString());
                                            int deg = Integer.parseInt(retriever.extractMetadata(
                                                    FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                                            Bitmap rawBitmap = Utils.rotateImage(retriever.getFrameAtTime(
                                                    2000,
                                                    FFmpegMediaMetadataRetriever.OPTION_CLOSEST), deg);

                                            // Cached under the same URL, so the next bind of this
                                            // row finds the file and uses the default Picasso
                                            // instead.
                                            fileCache.putImage(request.uri.toString(), rawBitmap);
                                            return new Result(rawBitmap, Picasso.LoadedFrom.NETWORK);
                                            } finally {
                                                // Runs on success and on any exception, so the
                                                // retriever is released either way.
                                                retriever.release();
                                            }
                                        }

                                        @Override
                                        public boolean canHandleRequest(Request request) {
                                            // Every request made through this Picasso instance is
                                            // sent to this handler.
                                            return true;
                                        }
                                    })
                                    .build();
                            }

                            videoPicasso.load(url)
                                    .placeholder(R.mipmap.empty_photo)
                                    .into((ImageView) view.findViewById(R.id.cl_imageview));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((ImageView) view.findViewById(R.id.cl_imageview)).setImageResource(R.mipmap.empty_photo);
                }

                ((TextView) view.findViewById(R.id.cl_title)).setText(lecture.getTitle());
                ((TextView) view.findViewById(R.id.cl_subtype)).setText(lecture.getDate());
                ((TextView) view.findViewById(R.id.cl_date)).setText(lecture.getDate());
                ((TextView) view.findViewById(R.id.cl_initial)).setText(lecture.getInstructorInitial());
                ((TextView) view.findViewById(R.id.cl_name_textview)).setText(lecture.getInstructorName());

                // The per-row badge comes straight from the lecture's own flag.
                View newInstructorView = view.findViewById(R.id.cl_is_new_instructor);
                if (lecture.isNewInstructor()) {
                    newInstructorView.setVisibility(View.VISIBLE);
                }
                else {
                    newInstructorView.setVisibility(View.GONE);
                }

                // Binding the last lecture row asks for the next page with num_of_posts equal to
                // the lectures held and no limit. Example: 20 lectures, row 19 bound sends
                // num_of_posts=20. Requests stop once allLoaded is set.
                if ((row == getNumRows(section) - 1) &&
                        !allLoaded) {
                    loadLecture(lectures.size(), 0, searchText);
                }
            }

            return view;
        }
    }

    /**
     * Restarts from the top with the new key; a limit of 0 leaves limit_posts out of the request.
     */
    public void searchTextChanged(String searchText) {
        this.searchText = searchText;

        reload = true;
        allLoaded = false;
        loadLecture(0, 0, searchText);
    }

    /**
     * For instructors who have not dismissed it, shows the instructor-page tutorial overlay and
     * hides the lecture information overlay. Tapping the overlay hides it, saves the flag locally
     * and posts checked_instructor_page=1; only the base handler processes the response.
     */
    public void showInformation(final Activity context) {
        final UserPref userPref = new UserPref(context);

        if (userPref.getIsInstructor() &&
                userPref.getCheckedCreateLectureInfo()) {
            if (userPref.getCheckedInstructorPageInfo()) {

            }
            else {

            }
        }

        if (!userPref.getCheckedInstructorPageInfo()
                && userPref.getIsInstructor()) {
            final ImageView instructorPageInformation =
                    (ImageView) context.findViewById(R.id.at_instructor_page_information);
            instructorPageInformation.setVisibility(View.VISIBLE);
            instructorPageInformation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instructorPageInformation.setVisibility(View.GONE);
                    new UserPref(context).setCheckedInstructorPageInfo(true);

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(context);
                    // Parameters start from Macros.createParams, with the flag added as the string
                    // "1".
                    params.put("checked_instructor_page", String.valueOf(1));

                    client.post("https://api.example:5000/mark_as_read_tutorial",
                            params, new OTGJsonHttpResponseHandler() {
                    });
                }
            });
            context.findViewById(R.id.at_lecture_information_imageview).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the row index from the tag set in getView and opens MeActivity for that lecture's
     * instructor id.
     */
    class OnInstructorInitialClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            Lecture lecture = (Lecture) mAdapter.getItem(1, position);

            Intent intent = new Intent(getActivity(), MeActivity.class);
            intent.putExtra("user_id", lecture.getInstructorId());
            startActivity(intent);
        }
    }

    /**
     * List position 0 is the header, so the lecture index is position minus 1; placeholder rows
     * with id -1 do not open details.
     */
    class OnLectureItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (position == 0) {
                return;
            }

            Lecture lecture = (Lecture) mAdapter.getItem(1, position - 1);

            if (lecture.getLectureId() != -1) {
                Intent intent = new Intent(getActivity(), LectureDetailActivity.class);
                intent.putExtra("lecture", lecture);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts the instructor list through the host activity, so the result for request code 10101
     * goes to the activity's onActivityResult and not to this fragment.
     */
    class OnShowInstructorClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), InstructorListActivity.class);
            getActivity().startActivityForResult(intent, 10101);
        }
    }

    /**
     * Instructors get their own info fetched and shown in InstructorDetailActivity, with the data
     * object passed as a HashMap; everyone else gets the tutorial. Called from both the Butter
     * Knife binding and the listener set in getView.
     */
    @OnClick(R.id.fll_be_instructor_textview)
    public void beInstructor() {
        UserPref pref = new UserPref(getActivity());

        if (pref.getIsInstructor()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(getActivity());
            params.put("user_id", pref.getUserId());

            client.get("https://api.example:5000/v1.3/get_me_info", params, new OTGJsonHttpResponseHandler() {
                private static final String GET_USER_INFO = "34";
                private static final String SUCCESS = "00";

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject json) {
                    // Index 1 of the result code is checked against SUCCESS, and index 0 against
                    // the expected kind.
                    String[] resultCode = JsonUtils.getResultCode(json);

                    if (resultCode[1].equals(SUCCESS)) {
                        if (resultCode[0].equals(GET_USER_INFO)) {
                            // The response can arrive after the fragment is detached; getActivity
                            // is then null and no screen is opened.
                            if (getActivity() == null) {
                                return;
                            }

                            JSONObject user = JsonUtils.getJsonObject(json, "data");

                            Intent intent = new Intent(getActivity(),
                                    InstructorDetailActivity.class);
                            intent.putExtra("user", (HashMap) JsonUtils.jsonToMap(user));
                            startActivity(intent);
                        }
                    }
                }
            });
        }
        else {
            Intent intent = new Intent(getActivity(), TutorialActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Like OnShowInstructorClickListener, the result for 10101 goes to the host activity.
     */
    @OnClick(R.id.fll_choose_instructor_textview)
    public void chooseInstructor() {
        Intent intent = new Intent(getActivity(), InstructorListActivity.class);
        getActivity().startActivityForResult(intent, 10101);
    }

    /**
     * Sends one page request: numOfPosts goes out as num_of_posts and limitPosts as limit_posts,
     * each only when above 0, and the key only when non-empty. If there is no activity or no
     * connection, nothing is sent and reload and allLoaded keep the values set by the caller. The
     * host must be a TabActivity, or the cast throws.
     */
    private void loadLecture(int numOfPosts, int limitPosts, String searchKey) {
        TabActivity activity = (TabActivity) getActivity();
        if (activity == null || !Utils.isOnline(activity)) {
            if (activity != null) {
                activity.showNetworkError();
            }
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);

        RequestParams params = new RequestParams();

        if (numOfPosts > 0) {
            params.put("num_of_posts", String.valueOf(numOfPosts));
        }

        if (limitPosts > 0) {
            params.put("limit_posts", String.valueOf(limitPosts));
        }

        if (searchKey != null && !searchKey.equals("")) {
            params.put("search_key", searchKey);
        }

        // The access token from preferences goes with every page request.
        String token = new UserPref(getActivity()).getToken();
        params.put("access_token", token);

        client.get("https://api.example:5000/get_new_lecture",
                params,
                new LectureResponseHandler());
    }

    /**
     * Both failure overloads show the network error. On success the error is hidden. With status
     * SUCCESS and kind LECTURE, lastRegisteredTime is updated and the data array is merged into
     * the adapter; with status LOGOUT the user is logged out.
     */
    class LectureResponseHandler extends JsonHttpResponseHandler {
        private static final String LECTURE = "05";
        private static final String LOGOUT = "98";
        private static final String SUCCESS = "00";

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject json) {
            throwable.printStackTrace();

            if (json != null) {
                Log.e(TAG, json.toString());
            }
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.showNetworkError();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            TabActivity activity = (TabActivity) getActivity();
            if (activity != null) {
                activity.hideNetworkError();
            }

            String[] resultCode = JsonUtils.getResultCode(response);
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(LECTURE)) {
                    // lectures
                    JSONArray result = JsonUtils.getJSONArray(response, "data");

                    // registered instructor time
                    lastRegisteredTime = JsonUtils.getJSONLong(
                            JsonUtils.getJsonObject(response, "data1"),
                            "registered_instructor_time");

                    // The first response after a reload replaces the list. The uploading lecture
                    // is added back first so it stays at the top.
                    if (reload) {
                        reload = false;
                        mAdapter.clear();

                        if (uploadingLecture != null) {
                            mAdapter.add(uploadingLecture);
                        }
                    }

                    // An empty page ends paging until the next reload.
                    if (result.length() == 0) {
                        allLoaded = true;
                    }

                    // While an edit is uploading, the server's copy of the edited lecture is
                    // skipped because the placeholder stands in for it. A value of 0 lets every
                    // row through.
                    int edittingLecutreId = 0;
                    if (uploadingLecture != null) {
                        edittingLecutreId = uploadingLecture.getEdittingLectureId();
                    }

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject lectureJson = JsonUtils.getJSONObjectFromArray(result, i);

                        Log.d(TAG, lectureJson.toString());

                        Lecture lecture = new Lecture(lectureJson);
                        if (edittingLecutreId == 0 || lecture.getLectureId() != edittingLecutreId) {
                            mAdapter.add(lecture);
                        }
                    }
                    // A single refresh after the whole page is merged.
                    mAdapter.notifyDataSetChanged();
                }
            } else if (resultCode[1].equals(LOGOUT)) {
                Utils.forceLogout(getActivity());
            }
        }
    }
}
