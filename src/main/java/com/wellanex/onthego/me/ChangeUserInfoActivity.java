/*
 * Lets the user edit their display name and pick one of three gender options, then saves both to
 * the server with two chained requests before storing them locally and closing the screen. On
 * creation the name field and the visible checkmark are filled from the values stored in UserPref.
 * Tapping done shows a progress dialog and sends the name. When the response handler sees a
 * successful name update, it stores the name and sends the gender, which is read back from
 * whichever checkmark is visible. A successful gender update stores the gender and finishes; every
 * other outcome only dismisses the shared progress dialog, with an info dialog for a prohibited
 * name or a forced logout.
 */
package com.wellanex.onthego.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ChangeUserInfoActivity extends AppCompatActivity {
    private static final String TAG = "Change User Info";
    private EditText usernameEt;
    /**
     * The three checkmark views act as a radio group: after checkGender exactly one of them is
     * visible, and requestGender reads the chosen gender back from their visibility.
     */
    private View maleCheckView;
    private View femaleCheckView;
    private View notSpecifiedCheckView;

    /**
     * Created by requestName and dismissed by the response handler; it stays null until the first
     * done tap, which is why onFailure checks it before dismissing.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        usernameEt = (EditText)findViewById(R.id.acui_name_edittext);
        usernameEt.setText(new UserPref(this).getUserName());

        maleCheckView = findViewById(R.id.checkmark_0);
        femaleCheckView = findViewById(R.id.checkmark_1);
        notSpecifiedCheckView = findViewById(R.id.checkmark_2);

        // A stored gender that matches none of the three labels falls through to the default case
        // and shows the Male checkmark.
        checkGender(new UserPref(this).getGender());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        if(id == R.id.mcui_done) {
            requestName();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the tapped view's own text as the gender, so each option label must read exactly
     * "Male", "Female" or "Not Specified" for checkGender to select it.
     */
    public void update(View view) {
        String gender = ((TextView)view).getText().toString();
        checkGender(gender);
    }

    private void checkGender(String gender) {
        View checkView = null;
        // Hiding all three first guarantees that only the one chosen below ends up visible.
        maleCheckView.setVisibility(View.GONE);
        femaleCheckView.setVisibility(View.GONE);
        notSpecifiedCheckView.setVisibility(View.GONE);

        switch(gender) {
            case "Male":
                checkView = maleCheckView;
                break;
            case "Female":
                checkView = femaleCheckView;
                break;
            case "Not Specified":
                checkView = notSpecifiedCheckView;
                break;
            default:
                // Unknown values fall back to the first option
                checkView = maleCheckView;
                break;
        }

        checkView.setVisibility(View.VISIBLE);
    }

    /**
     * First step of the save chain: the gender request is sent only after this request's response
     * reports success for the name-update operation.
     */
    private void requestName() {
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");

        String name = usernameEt.getText().toString();

        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("new_name", name);
        // The handler carries no gender because the name-success branch stores the name from the
        // edit field, not from the handler.
        httpClient.get("https://backend.example:5000/update_user_name", params, new UserResponseHandler());
    }

    private void requestGender() {
        // Fallback for the case where no checkmark is visible; checkGender always shows one, so
        // one of the branches below normally overrides it.
        String gender = "Not Specified";
        if(maleCheckView.getVisibility() == View.VISIBLE) {
            gender = "Male";
        }
        else if(femaleCheckView.getVisibility() == View.VISIBLE) {
            gender = "Female";
        }
        else if(notSpecifiedCheckView.getVisibility() == View.VISIBLE) {
            gender = "Not Specified";
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("new_gender", gender);
        // The handler keeps the exact gender sent, so the gender-success branch saves that value
        // and not whatever the checkmarks show later.
        httpClient.get("https://backend.example:5000/update_gender", params, new UserResponseHandler(gender));
    }

    /**
     * Serves both requests: resultCodes[0] identifies which operation answered and resultCodes[1]
     * gives its status, and the two are checked in that combination.
     */
    class UserResponseHandler extends JsonHttpResponseHandler {
        private String gender;

        private static final String SUCCESS = "00";
        private static final String RESTRICTED = "02";
        private static final String SET_USERNAME = "03";
        private static final String SET_GENDER = "17";
        private static final String LOGOUT = "98";

        public UserResponseHandler() {
            super();
        }

        public UserResponseHandler(String gender) {
            super();
            this.gender = gender;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if(errorResponse != null)
                Log.e(TAG, errorResponse.toString());

            if(mProgressDialog != null)
                mProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] resultCodes = JsonUtils.getResultCode(response);

            // Example: status SUCCESS with operation SET_USERNAME saves the name and starts the
            // gender request while the dialog stays up; SUCCESS with SET_GENDER dismisses, saves
            // and finishes.
            if(resultCodes[1].equals(SUCCESS)) {
                if(resultCodes[0].equals(SET_USERNAME)) {
                    // The name is read from the field again at response time, so any edit made
                    // while the request was running is what gets stored.
                    new UserPref(ChangeUserInfoActivity.this).setUserName(usernameEt.getText().toString());
                    requestGender();
                }
                else if(resultCodes[0].equals(SET_GENDER)) {
                    mProgressDialog.dismiss();
                    new UserPref(ChangeUserInfoActivity.this).setGender(gender);
                    finish();
                }
                else {
                    mProgressDialog.dismiss();
                }
            }
            else if(resultCodes[1].equals(RESTRICTED)) {
                mProgressDialog.dismiss();
                displayInfoDialog("The name you want is prohibited.");
            }
            else if(resultCodes[1].equals(LOGOUT)) {
                mProgressDialog.dismiss();
                Utils.forceLogout(ChangeUserInfoActivity.this);
            }
            else {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Builds an alert around the info layout from Utils and wires its OK button to close it; any
     * exception is only printed, so a failure here shows nothing.
     */
    private void displayInfoDialog(String message) {
        try {
            final View dialogView = Utils.createInfoDialog(ChangeUserInfoActivity.this, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserInfoActivity.this);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
