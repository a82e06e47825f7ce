/*
 * Shows one user's instructor profile from a serialized map passed in the launching intent and
 * lets the viewer act on it. onCreate fills the text views from the map and compares its user_id
 * with the signed-in id from UserPref: the owner sees the tutorial and withdraw buttons and an
 * edit menu, while anyone else sees a follow button styled by check_following. Withdraw, follow
 * and unfollow send GET requests whose replies all go to InstructorResponseHandler, which reads a
 * result code pair and then updates preferences, the follow button and isFollowing. The edit
 * screen sends a new bio back through onActivityResult, which writes it into both the map and the
 * view.
 */
package com.wellanex.onthego.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.lecture.InstructorThemeEditingActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class InstructorDetailActivity extends BaseActivity {

    @Bind(R.id.aid_bio_textview)
    TextView mBioTv;

    @Bind(R.id.aid_language_textview)
    TextView mLanguageTv;

    @Bind(R.id.aid_location_textview)
    TextView mLocationTv;

    @Bind(R.id.aid_subscribers_textview)
    TextView mSubscriberTv;

    @Bind(R.id.aid_themes_textview)
    TextView mInstructorThemesTv;

    @Bind(R.id.aid_username_textview)
    TextView mUsernameTv;

    @Bind(R.id.aid_instructor_button_container)
    LinearLayout mInstructorButtonContainer;

    @Bind(R.id.aid_follow_container)
    LinearLayout mFollowContainer;

    @Bind(R.id.aid_instructor_tutorail_textview)
    TextView mInstructorTutorialTv;

    @Bind(R.id.aid_widthraw_textview)
    TextView mWidthrawTv;

    @Bind(R.id.aid_add_textview)
    TextView mAddTv;

    /**
     * Profile data from the "user" extra, read by name, bio, base_language, location,
     * subscriber_count, user_id and check_following; the bio entry is rewritten after an edit.
     */
    private HashMap<String, Object> user;

    /**
     * Set from check_following in onCreate and changed only when the server confirms a follow or
     * unfollow; follow() uses it to pick the endpoint.
     */
    private boolean isFollowing;

    private static final String TAG = "InstructorDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_detail);
        // Binding must come after setContentView, because the views it looks up only exist once
        // the layout is inflated.
        ButterKnife.bind(this);

        // The extra has to be a HashMap, or this cast throws; a missing extra gives null.
        user = (HashMap<String, Object>) getIntent().getSerializableExtra("user");
        // With no map there is nothing to show, so the activity finishes, and the return keeps the
        // code below from dereferencing null.
        if (user == null) {
            finish();
            return;
        }

        mUsernameTv.setText((String)user.get("name"));
        mBioTv.setText((String)user.get("bio"));
        mLanguageTv.setText((String)user.get("base_language"));
        mLocationTv.setText((String)user.get("location"));
        // Concatenating with an empty string turns the count into text whatever its type; a
        // missing entry would show as "null".
        mSubscriberTv.setText(user.get("subscriber_count") + "");

        int userId = new UserPref(this).getUserId();
        // Both sides compare as ints after unboxing: a profile with user_id 42 viewed by signed-in
        // user 42 is the owner's own, so the follow row is hidden.
        if ((Integer)user.get("user_id") == userId) {
            mFollowContainer.setVisibility(View.GONE);
        } else {
            mInstructorButtonContainer.setVisibility(View.GONE);
            // Only a value of exactly 1 counts as following; any other number leaves the button in
            // its "+ Follow" state.
            isFollowing = (Integer) user.get("check_following") == 1;
            if (isFollowing) {
                mAddTv.setText("Following");
                mAddTv.setBackgroundResource(R.drawable.background_rounded_white_blue_borders);
                mAddTv.setTextColor(getResources().getColor(R.color.default_blue));
            } else {
                mAddTv.setText("+ Follow");
                mAddTv.setBackgroundResource(R.drawable.background_rounded_blue);
                mAddTv.setTextColor(Color.WHITE);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The edit menu is offered only on the viewer's own profile; the null check covers the
        // case where onCreate finished early.
        if (user != null && (Integer)user.get("user_id") == new UserPref(this).getUserId()) {
            getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        }

        // Returning true keeps the menu displayed even when nothing was inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        } else if (id == R.id.mep_edit) {

            // Request code 0 is sent with the current bio, so the edit screen starts from the
            // latest text, including earlier edits written back by onActivityResult.
            Intent i = new Intent(this, InstructorThemeEditingActivity.class);
            i.putExtra("bio", (String)user.get("bio"));
            startActivityForResult(i,0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the bio from any returned result, without looking at the request or result code,
        // and stores it in the map and the view so both stay in step.
        String bio = data.getStringExtra("bio");
        user.put("bio", bio);
        mBioTv.setText(bio);
    }

    @OnClick(R.id.aid_instructor_tutorail_textview)
    void ShowInstructorTutorial() {
        Intent i = new Intent(this, TutorialActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.aid_widthraw_textview)
    void widthraw() {
        // The confirmation reuses the shared info dialog; the divider and cancel button are
        // switched on below so the user can back out.
        View view = Utils.createInfoDialog(this, "Are you sure you want to withdraw from the instructor position?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        Button okButton = (Button) view.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request goes out, and the reply is handled by the
                // handler's WITHDRAW branch, which also finishes this screen.
                dialog.dismiss();

                AsyncHttpClient mClient = new AsyncHttpClient();
                // Starts from the shared request parameters built by Macros.createParams; nothing
                // extra is added for a withdrawal.
                RequestParams params = Macros.createParams(InstructorDetailActivity.this);

                mClient.get("https://api.example:5000/withdraw_from_instructor", params, new InstructorResponseHandler());
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.dai_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @OnClick(R.id.aid_add_textview)
    void follow() {
        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        // The id of the profile being viewed is sent under follower_id.
        params.put("follower_id", String.valueOf(user.get("user_id")));

        String url;
        // The endpoint follows the current state, and isFollowing is not changed here, so a failed
        // request leaves both the button and the flag as they were.
        if (isFollowing) {
            url = "https://api.example:5000/unfollow_user";
        } else {
            url = "https://api.example:5000/follow_user";
        }

        mClient.get(url, params, new InstructorResponseHandler());
    }

    /**
     * Shows a message with a single OK button wired only to dismiss; the handler uses it for
     * server errors.
     */
    private void displayInfoDialog(String message) {
        View view = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button button = (Button) view.findViewById(R.id.dai_ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * An inner class so it can reach the activity's views, isFollowing and finish(); a new
     * instance is made for each request.
     */
    class InstructorResponseHandler extends JsonHttpResponseHandler {

        /**
         * These codes are compared as strings against the two parts of the result code pair.
         */
        private static final String LOGOUT = "98";
        private static final String ERROR = "99";
        private static final String SUCCESS = "00";
        private static final String WITHDRAW = "20";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Index 0 holds the operation code and index 1 its outcome; for example, FOLLOW with
            // SUCCESS restyles the button as "Following" and sets isFollowing to true.
            String[] resultCode = JsonUtils.getResultCode(response);
            String resultValue = resultCode[1];

            if (resultValue.equals(SUCCESS)) {
                String code = resultCode[0];
                // After a withdrawal, the instructor flag and its stored details are reset in
                // preferences, and the screen closes because its instructor view no longer
                // applies.
                if (code.equals(WITHDRAW)) {
                    UserPref pref = new UserPref(InstructorDetailActivity.this);
                    pref.setIsInstructor(false);
                    pref.setInstructorInitial("");
                    pref.setInstructorTheme("");
                    pref.setInstructorType("");
                    finish();
                } else if (code.equals(FOLLOW)) {
                    mAddTv.setText("Following");
                    mAddTv.setBackgroundResource(R.drawable.background_rounded_white_blue_borders);
                    mAddTv.setTextColor(getResources().getColor(R.color.default_blue));
                    isFollowing = true;
                } else if (code.equals(UNFOLLOW)) {
                    mAddTv.setText("+ Follow");
                    mAddTv.setBackgroundResource(R.drawable.background_rounded_blue);
                    mAddTv.setTextColor(Color.WHITE);
                    isFollowing = false;
                }
            } else if (resultValue.equals(LOGOUT)) {
                Utils.forceLogout(InstructorDetailActivity.this);
            } else if (resultValue.equals(ERROR)) {
                displayInfoDialog("Server Error, please try again later.");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The two onFailure overloads cover plain-text and JSON error bodies; both log the
            // error and show the same network error.
            throwable.printStackTrace();
            if (responseString != null) {
                Log.e(TAG, responseString);
            }
            Utils.networkError(InstructorDetailActivity.this);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            Utils.networkError(InstructorDetailActivity.this);
        }
    }
}
