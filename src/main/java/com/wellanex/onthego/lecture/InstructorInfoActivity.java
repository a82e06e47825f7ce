/*
 * Shows one instructor in a two-section list: a profile card on top and, below it, the
 * instructor's lectures, fetched page by page from the server. The Instructor arrives as an intent
 * extra and is shared by the card, the click handlers and the response handlers. When the adapter
 * draws the last lecture row, it requests the next page after that lecture's id, and the response
 * handler appends the results and refreshes the list. The card's go button withdraws the user's
 * own instructor status or toggles following. On success, InstructorResponseHandler updates the
 * Instructor and the goTv the adapter saved from the card.
 */
package com.wellanex.onthego.lecture;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.objects.Instructor;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructorInfoActivity extends AppCompatActivity {
    /**
     * Log tag used by both response handlers when a request fails.
     */
    private static final String TAG = "Instructor Info";
    /**
     * Request code checked in onActivityResult to pick out results from the profile editor.
     */
    private static final int EDIT_PROFILE = 1;

    /**
     * Read from the "instructor" extra in onCreate and replaced when an EDIT_PROFILE result
     * arrives; most methods dereference it without a null check.
     */
    private Instructor instructor;
    private LectureAdapter mAdapter;
    /**
     * Id of the last lecture whose following page was already requested; starting at -1 means the
     * first time the last row is drawn always triggers a request.
     */
    private int requestedLastId = -1;
    /**
     * Set from the info card in getView, so they point at the card drawn most recently and stay
     * null until section 0 has been drawn once.
     */
    TextView goTv, profileTv;
    @Bind(R.id.aii_instructor_lecture_list) ListView instructorLectureLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_info);
        // Binding must run before instructorLectureLv is used below.
        ButterKnife.bind(this);

        // Setup tool bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // Initialization of instructor class.
        Intent intent = getIntent();
        // The caller must pass a Serializable Instructor under "instructor"; onResume and the
        // adapter call methods on it directly.
        instructor = (Instructor)intent.getSerializableExtra("instructor");

        // Adapter setup.
        mAdapter = new LectureAdapter();
        instructorLectureLv.setAdapter(mAdapter);
        // Section 0 holds a single card row, so OnLectureItemClickListener shifts positions by one
        // before it looks up a lecture.
        instructorLectureLv.setOnItemClickListener(new OnLectureItemClickListener());

        setContent();

        // Passing 0 fails the lastLectureId > 0 test in loadLectures, so no last_lecture_id is
        // sent and the first page is requested.
        loadLectures(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is one-shot: after the first loaded callback it fills the profile text and
        // unregisters itself. Each resume registers a new one before loadProfile runs.
        instructor.setProfileLoadedListener(new Instructor.InstructorProfileLoadedListener() {
            @Override
            public void loaded() {
                setProfile();
                instructor.setProfileLoadedListener(null);
            }
        });

        instructor.loadProfile(this);
    }

    /**
     * Rebuilds the profile text from scratch into the card's profileTv: location and organization,
     * then email and homepage if present, then the themes line, with links detected at the end.
     */
    private void setProfile() {
        profileTv.setText("");

        // Two line breaks shrunk to 30% size act as a short gap between blocks. The same Spannable
        // is appended several times below.
        Spannable lb = new SpannableString("\n\n");
        lb.setSpan(new RelativeSizeSpan(0.3f), 0, lb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable locationOrg;
        // With no location only the organization is shown, all gray. Otherwise the organization
        // follows the location after four spaces and only it is tinted. For location "Seoul"
        // (length 5), the tint starts at index 5+4 = 9, the organization's first character.
        if (instructor.getLocation() == null || instructor.getLocation().equals("")) {
            locationOrg = new SpannableString(instructor.getOrganization());
            locationOrg.setSpan(new ForegroundColorSpan(Color.GRAY), 0, locationOrg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            locationOrg = new SpannableString(instructor.getLocation() + "    " + instructor.getOrganization());
            locationOrg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_grey)), instructor.getLocation().length()+4, locationOrg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Bold covers the whole location and organization line in both branches.
        locationOrg.setSpan(new StyleSpan(Typeface.BOLD), 0, locationOrg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        profileTv.append(locationOrg);
        profileTv.append(lb);

        // Email and homepage are shown only when they are neither null nor empty, each followed by
        // the short gap.
        if (instructor.getEmail() != null && !instructor.getEmail().equals("")) {
            SpannableString emailString = new SpannableString(instructor.getEmail());
            profileTv.append(emailString);
            lb.setSpan(new RelativeSizeSpan(0.3f), 0, lb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            profileTv.append(lb);
        }

        if (instructor.getHomepage() != null && !instructor.getHomepage().equals("")) {
            SpannableString homepageString = new SpannableString(instructor.getHomepage());
            profileTv.append(homepageString);
            lb.setSpan(new RelativeSizeSpan(0.3f), 0, lb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            profileTv.append(lb);
        }

        SpannableString themeString = new SpannableString("LECTURE THEMES: ");
        themeString.setSpan(new StyleSpan(Typeface.BOLD), 0, themeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        profileTv.append(themeString);
        profileTv.append(instructor.theme());

        // Scans the full text after it is assembled, so the email and homepage become tappable
        // links.
        Linkify.addLinks(profileTv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    // Loads the instructor's lectures, continuing after lastLectureId when it is positive.
    private void loadLectures(int lastLectureId) {
        // A new client is created for each call; the response is handled asynchronously by
        // InstructorLectureResponseHandler, which appends to the adapter.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);

        // Instructor id.
        params.put("instructor_id", String.valueOf(instructor.getUserId()));

        // Last lecture id.
        if (lastLectureId > 0)
            params.put("last_lecture_id", String.valueOf(lastLectureId));

        // Pages accumulate: the handler only adds lectures and never clears the adapter, so each
        // response extends the list.
        client.get("https://api.lecture-hub.example:5000/get_instructor_lecture_by_id", params, new InstructorLectureResponseHandler());
    }

    ///////////////////////////////////////////////////////////////
    // Event handler methods.

    public void showInstructorLecture(View view) {
        // Sends the instructor's numeric user id, not the serialized Instructor, to the lecture
        // list screen.
        final Intent intent = new Intent(this, InstructorLectureActivity.class);
        intent.putExtra("instructor_id", instructor.getUserId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with the EDIT_PROFILE code replaces the shared instructor with the
        // edited copy returned in the result's "instructor" extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_PROFILE) {
                instructor = (Instructor)data.getSerializableExtra("instructor");
                setContent();
            }
        }
    }

    public void withdraw() {
        // A confirmation dialog built from the shared info-dialog layout, with the border and
        // cancel button shown so it offers two choices.
        final View v = Utils.createInfoDialog(this, "Are you sure you want to withdraw from the instructor position?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set buttons.
        v.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button okBt = (Button)v.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is sent. On success,
                // InstructorResponseHandler clears the user's instructor preferences and finishes
                // this screen.
                dialog.dismiss();

                // Send request.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(InstructorInfoActivity.this);
                client.get("https://api.lecture-hub.example:5000/withdraw_from_instructor", params, new InstructorResponseHandler());
            }
        });

        Button cancelBt = (Button)v.findViewById(R.id.dai_cancel_button);
        cancelBt.setVisibility(View.VISIBLE);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Single-button message dialog; OK only dismisses it.
     */
    private void displayInfoDialog(String msg) {
        final View v = Utils.createInfoDialog(this, msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBt = (Button)v.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /////////////////////////////////////////////////////////
    // ViewHolder.

    class InstructorInfoHolder {
        /**
         * Holds the views of the section-0 card. The adapter creates it once per card view and
         * keeps it in the view's tag.
         */
        @Bind(R.id.aii_profile_imageview) ImageView profileIv;
        @Bind(R.id.aii_name_textview) TextView usernameTv;
        @Bind(R.id.aii_initial_textview) TextView initialTv;
        @Bind(R.id.aii_go_button) TextView goTv;
        @Bind(R.id.cii_location_container) LinearLayout locationContainer;
        @Bind(R.id.cii_organization_container) LinearLayout organizationContainer;
        @Bind(R.id.cii_location_textview) TextView locationTv;
        @Bind(R.id.cii_organization_textview) TextView organizationTv;
        @Bind(R.id.aii_profile_textview) TextView profileTv;
        @Bind(R.id.aii_edit_button) Button editProfileBt;
        @Bind(R.id.aii_edit_theme_button) Button editThemeBt;

        public InstructorInfoHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @OnClick(R.id.aii_go_button) void onGoButton() {
            // If the user is instructor, just withdraw from instructor status.
            if (instructor.getUserId() == new UserPref(InstructorInfoActivity.this).getUserId()) {
                withdraw();
            }
            // Follow instructor.
            else {
                // Send request.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = Macros.createParams(InstructorInfoActivity.this);
                params.put("instructor_id", String.valueOf(instructor.getUserId()));
                // The endpoint is chosen from the current follow state: when following it
                // unfollows, otherwise it follows. The response handler flips isFollowing and the
                // button text only on success.
                String path = "https://api.lecture-hub.example:5000/" + (instructor.isFollowing() ? "unfollow_instructor" : "follow_instructor");
                client.get(path, params, new InstructorResponseHandler());
            }
        }

        @OnClick(R.id.aii_edit_button) void onProfileEdit() {
            Intent intent = new Intent(InstructorInfoActivity.this, InstructorEditProfileActivity.class);
            // Started with startActivity, so no result comes back to onActivityResult.
            intent.putExtra("instructor", instructor);
            startActivity(intent);
        }

        @OnClick(R.id.aii_profile_imageview) void showProfileImage() {
            List<String> photos = new ArrayList<>();
            // The image viewer receives a one-element list holding the profile image path.
            photos.add(instructor.getProfileImageDir());
            final Intent intent = new Intent(InstructorInfoActivity.this, ShowImagesActivity.class);
            intent.putExtra("photos", (ArrayList<String>) photos);
            startActivity(intent);
        }
    }

    /////////////////////////////////////////////////////////
    // Adapter.

    class LectureAdapter extends SectionedAdapter {
        /**
         * Lectures shown in section 1; row r of that section is lectures.get(r).
         */
        private ArrayList<Lecture> lectures;

        public LectureAdapter() {
            super(InstructorInfoActivity.this);
            lectures = new ArrayList<>();

            // Maps each row identifier to the layout inflated for it: "Info" for the card and
            // "Lecture" for each lecture row.
            registerLayoutIdentifier("Info", R.layout.container_instructor_info);
            registerLayoutIdentifier("Lecture", R.layout.container_lecture);
        }

        @Override
        public int getNumSections() {
            // Always two sections: section 0 is the info card and section 1 is the lecture list.
            return 2;
        }

        @Override
        public int getNumRows(int section) {
            // The card section always has exactly one row, even before any lectures load.
            if (section == 0)
                return 1;

            return lectures.size();
        }

        @Override
        public String identifierForIndex(int section, int row) {
            return section == 0 ? "Info" : "Lecture";
        }

        @Override
        public Lecture getItem(int section, int row) {
            // Ignores section and returns lectures.get(row), so callers must pass a lecture index;
            // section 0 has no item.
            return lectures.get(row);
        }

        @Override
        public View getView(int section, int row, View v) {
            if (section == 0) {
                InstructorInfoHolder instructorCard;

                // The holder is created and bound only the first time a card view is seen and is
                // reused from the tag after that.
                if (v.getTag() == null) {
                    instructorCard = new InstructorInfoHolder(v);
                    v.setTag(instructorCard);
                } else
                    instructorCard = (InstructorInfoHolder)v.getTag();

                // Set cards.
                Picasso.with(InstructorInfoActivity.this).load(instructor.getProfileImageDir()).placeholder(R.mipmap.ic_placeholder).into(instructorCard.profileIv);

                instructorCard.usernameTv.setText(instructor.getUsername());

                instructorCard.initialTv.setText(instructor.getInstructorInitial());
                // Profile.
                if (instructor.getUserId() == new UserPref(InstructorInfoActivity.this).getUserId()) {
                    instructorCard.editProfileBt.setVisibility(View.VISIBLE);
                    instructorCard.editThemeBt.setVisibility(View.VISIBLE);
                    instructorCard.editThemeBt.setOnClickListener(new OnEditThemeClickListener());
                    instructorCard.goTv.setText("Withdraw");
                }

                // Follow activity.
                if (instructor.getUserId() != new UserPref(InstructorInfoActivity.this).getUserId()) {
                    if (instructor.isFollowing())
                        instructorCard.goTv.setText("Added");
                    else
                        instructorCard.goTv.setText("Add");
                }

                // Saves the card's views on the activity so InstructorResponseHandler and
                // setProfile can update them outside getView.
                goTv = instructorCard.goTv;
                profileTv = instructorCard.profileTv;
            }
            else {
                // Disable click of this container.
                v.findViewById(R.id.cl_initial).setClickable(false);

                Lecture lecture = lectures.get(row);

                // Uses the first photo, so each lecture needs at least one; an empty photo list
                // makes get(0) throw.
                Picasso.with(InstructorInfoActivity.this).load(lecture.getPhotos().get(0)).into((ImageView) v.findViewById(R.id.cl_imageview));
                ((TextView) v.findViewById(R.id.cl_title)).setText(lecture.getTitle());
                ((TextView) v.findViewById(R.id.cl_subtype)).setText(lecture.getType());
                ((TextView) v.findViewById(R.id.cl_date)).setText(lecture.getDate());

                TextView initialTv = (TextView)v.findViewById(R.id.cl_initial);
                initialTv.setText(lecture.getInstructorInitial());
                // Tags the initial view with its row index in the lecture list.
                initialTv.setTag(row);

                ((TextView) v.findViewById(R.id.cl_name_textview)).setText(lecture.getInstructorName());

                // Paging trigger. Drawing the last row requests lectures after its id, unless that
                // id was already requested. With 10 loaded and the last id 57, drawing row 9
                // stores 57 and requests after 57. Redrawing row 9 finds 57 equal to
                // requestedLastId and does nothing. If the server returns no more lectures, the
                // last id stays 57, so no request repeats.
                if (row == lectures.size()-1 && lecture.getLectureId() != requestedLastId) {
                    requestedLastId = lecture.getLectureId();
                    loadLectures(lecture.getLectureId());
                }
            }

            return v;
        }

        ///////////////////////////////////////////////////
        // Custom methods.

        public void addItem(Lecture lecture) {
            lectures.add(lecture);
        }

        public void clear() {
            lectures.clear();
        }
    }

    /**
     * Opens the detail screen for the tapped lecture. List position p maps to lecture index p-1; a
     * tap on the card at position 0 gives -1 and is ignored.
     */
    class OnLectureItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // Row 0 is the instructor's card, so the lectures start at row 1.
            position--;
            if (position < 0) return;

            // Section 0 is passed but getItem ignores it, so position here is the lecture index.
            Lecture lecture = mAdapter.getItem(0, position);
            Intent intent = new Intent(InstructorInfoActivity.this, LectureDetailActivity.class);
            intent.putExtra("lecture", lecture);
            startActivity(intent);
        }
    }

    /////////////////////////////////////////////////////////
    // handler.

    class InstructorLectureResponseHandler extends JsonHttpResponseHandler {
        /**
         * The result codes split in two: code[0] is matched against request kinds such as
         * GET_LECTURE and code[1] against status values such as SUCCESS and LOGOUT.
         */
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";
        private static final String GET_LECTURE = "21";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            // A failed page load is only logged; no dialog is shown and requestedLastId keeps its
            // value, so that page is not requested again.
            e.printStackTrace();
            if (errorResponse != null)
                Log.e(TAG, errorResponse.toString());
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] code = JsonUtils.getResultCode(response);

            // Success.
            if (code[1].equals(SUCCESS)) {
                // Load lectures.
                if (code[0].equals(GET_LECTURE)) {
                    // Each element of "data" becomes a Lecture appended in order, and the list is
                    // refreshed once after the whole page is added.
                    JSONArray lectures = JsonUtils.getJSONArray(response, "data");
                    for (int i = 0; i < lectures.length(); i++) {
                        Lecture lecture = new Lecture(JsonUtils.getJSONObjectFromArray(lectures, i));
                        mAdapter.addItem(lecture);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
            // Other cases.
            else {
                // Session expired.
                if (code[1].equals(LOGOUT)) {
                    // A LOGOUT status forces a logout; any other non-success status is ignored.
                    Utils.forceLogout(InstructorInfoActivity.this);
                }
            }
        }
    }

    /**
     * Handles the withdraw, follow and unfollow requests, which all share this handler and differ
     * by the request kind in code[0].
     */
    class InstructorResponseHandler extends JsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";
        private static final String ERROR = "99";
        private static final String WITHDRAW = "20";
        private static final String FOLLOW = "27";
        private static final String UNFOLLOW = "28";

        /**
         * Both failure forms log what they received and report a network error to the user.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            e.printStackTrace();
            if (errorResponse != null)
                Log.e(TAG, errorResponse.toString());
            Utils.networkError(InstructorInfoActivity.this);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
            e.printStackTrace();
            if (responseString != null)
                Log.e(TAG, responseString);
            Utils.networkError(InstructorInfoActivity.this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] code = JsonUtils.getResultCode(response);

            // Success.
            if (code[1].equals(SUCCESS)) {
                // Withdrawn from instructor position.
                if (code[0].equals(WITHDRAW)) {
                    // Withdrawal resets the stored instructor flag, initial, theme and type before
                    // this screen closes.
                    UserPref pref = new UserPref(InstructorInfoActivity.this);
                    pref.setIsInstructor(false);
                    pref.setInstructorInitial("");
                    pref.setInstructorTheme("");
                    pref.setInstructorType("");

                    finish();
                }
                else if (code[0].equals(FOLLOW)) {
                    // goTv is the button saved from the card in getView, so the label follows the
                    // new follow state.
                    instructor.setIsFollowing(true);
                    goTv.setText("Added");
                }
                else if (code[0].equals(UNFOLLOW)) {
                    instructor.setIsFollowing(false);
                    goTv.setText("Add");
                }
            }
            // Other cases.
            else {
                // Session expired.
                if (code[1].equals(LOGOUT)) {
                    Utils.forceLogout(InstructorInfoActivity.this);
                }
                else if (code[1].equals(ERROR)) {
                    displayInfoDialog("Server Error, please try again later.");
                }
            }
        }
    }

    /**
     * Attached to the theme button only on the user's own card; opens the theme editor in
     * instructor mode.
     */
    class OnEditThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InstructorInfoActivity.this, InstructorThemeEditingActivity.class);
            intent.putExtra("type", Constants.ThemeChooseType.INSTRUCTOR);
            startActivity(intent);
        }
    }

    private void setContent() {
    }
}
