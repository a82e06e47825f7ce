/*
 * Edits an instructor's location, organization, homepage and email visibility, sends them to the
 * server, then acts on the result codes in the reply. done() checks that location is not empty and
 * sends the profile update. InstructorProfileResponseHandler handles that reply; when no
 * Instructor was passed in, it sends the bio next and, on that reply, swaps the form for the
 * tutorial layout. startTutorial ends the activity with RESULT_OK.
 */
package com.wellanex.onthego.lecture;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Instructor;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class InstructorEditProfileActivity extends BaseActivity {
    @Bind(R.id.aiep_location_edittext)
    EditText locationEt;

    @Bind(R.id.aiep_organization_edittext)
    EditText organizationEt;

    @Bind(R.id.aiep_blog_edittext)
    EditText blogEt;

    @Bind(R.id.aiep_name_textview)
    TextView nameTv;

    @Bind(R.id.aiep_email_textview)
    TextView emailTv;

    @Bind(R.id.aiep_email_switch)
    Switch emailSw;

    /**
     * Instructor from the intent; null selects the path that also sends the bio and then shows the
     * tutorial layout.
     */
    Instructor instructor;

    @Bind(R.id.aiep_main_layout)
    LinearLayout mainLo;

    @Bind(R.id.aiep_tutorial_layout)
    LinearLayout tutorialLo;

    /**
     * Set from the "INITIAL" extra; while true, the back button does nothing.
     */
    private boolean isInitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_edit_profile);

        ButterKnife.bind(this);

        // instructor passed in the intent, if any
        instructor = (Instructor) getIntent().getSerializableExtra("instructor");

        if (instructor != null) {
            locationEt.setText(instructor.getLocation());
            organizationEt.setText(instructor.getOrganization());
            blogEt.setText(instructor.getHomepage());
        }

        UserPref userPref = new UserPref(this);

        nameTv.setText(userPref.getInstructorInitial());
        emailTv.setText(userPref.getEmail());
        // Checked means the email is shown, so the switch takes the inverse of isEmailPrivate.
        emailSw.setChecked(!userPref.isEmailPrivate());

        isInitial = getIntent().getBooleanExtra("INITIAL", false);
    }

    @Override
    public void onBackPressed() {
        // initially opened activity can not be closed using back button
        if (!isInitial)
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_instructor_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.miep_done) {
            done();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows content in the info dialog layout from Utils; its OK button only dismisses the dialog.
     */
    private void displayInfoDialog(String content) {
        final View dialogView = Utils.createInfoDialog(this, content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }

    /**
     * Ends the activity with RESULT_OK and no data; the view binder wires the tutorial text view
     * to this.
     */
    @OnClick(R.id.aiep_start_tutorial_textview)
    void startTutorial() {
        setResult(RESULT_OK);
        finish();
    }

    private void done() {
        String location = locationEt.getText().toString();
        // Location is the only required field; an empty one shows a dialog and sends nothing.
        if (location.equals("")) {
            displayInfoDialog("Location is required");
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("location", locationEt.getText().toString());
        params.put("organization", organizationEt.getText().toString());
        params.put("homepage", blogEt.getText().toString());
        // Sends the switch state as "1" when checked (email shown) or "0" otherwise.
        String isShowedEmail = emailSw.isChecked() ? "1" : "0";
        params.put("is_showed_email", isShowedEmail);

        // Sent as a GET with these fields, plus whatever Macros.createParams adds, as query
        // parameters; the reply goes to InstructorProfileResponseHandler.
        httpClient.get("https://api-balancer.example:5000/v1.2/update_instructor_profile", params,
                new InstructorProfileResponseHandler());
    }

    /**
     * Handles both the profile and bio replies: result[0] tells which request answered and
     * result[1] whether it succeeded, each compared with the string constants below.
     */
    class InstructorProfileResponseHandler extends OTGJsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String PROFILE = "22";
        private static final String BIO = "36";

        /**
         * A failed request prints the trace and shows a generic error dialog.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            t.printStackTrace();
            displayInfoDialog("Error");
        }

        @SuppressLint("WrongViewCast")
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] result = JsonUtils.getResultCode(response);

            // A success code paired with a request code matching neither constant does nothing.
            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(PROFILE)) {
                    // Stores the inverse of the switch, matching how onCreate reads isEmailPrivate
                    // into it.
                    new UserPref(InstructorEditProfileActivity.this).setEmailPrivate(!emailSw.isChecked());
                    // With an Instructor given, the profile save is the last step; without one,
                    // the bio is sent next with a new handler of this class, so its reply comes
                    // back through the BIO branch.
                    if (instructor != null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AsyncHttpClient httpClient = new AsyncHttpClient();
                        RequestParams bioParams = Macros.createParams(InstructorEditProfileActivity.this);

                        // The bio text is read from its EditText by id and sent as a POST, unlike
                        // the profile update.
                        bioParams.put("bio", ((EditText) findViewById(R.id.aiep_bio_edittext)).getText().toString());

                        httpClient.post("https://api-balancer.example:5000/v1.3/update_bio", bioParams,
                                new InstructorProfileResponseHandler());
                    }
                } else if (result[0].equals(BIO)) {
                    // Hides the keyboard, then swaps the form for the tutorial layout and hides
                    // the action bar, which also takes away the done item.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.aiep_location_edittext).getWindowToken(), 0);

                    mainLo.setVisibility(View.GONE);
                    tutorialLo.setVisibility(View.VISIBLE);
                    getSupportActionBar().hide();
                }
            } else {
                // Any non-success code, for either request, shows the generic error dialog.
                displayInfoDialog("Error");
            }
        }
    }
}
