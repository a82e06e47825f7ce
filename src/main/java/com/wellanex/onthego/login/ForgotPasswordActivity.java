package com.wellanex.onthego.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Asks the server to e-mail a password-reset link to the given address. Started from the sign-in
 * screen and from Change Password, with no extras.
 */
public class ForgotPasswordActivity extends BaseActivity {
    private static final String TAG = "Forgot Password";

    private EditText mEmailEt;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forgot Password");

        mEmailEt = (EditText) findViewById(R.id.afp_email_edittext);
        // Signed-in users (from Change Password) get their own address filled in
        mEmailEt.setText(new UserPref(this).getEmail());

        findViewById(R.id.afp_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailEt.getText().toString().trim();
                if (Utils.isValidEmail(email)) {
                    sendRequest(email);
                } else {
                    displayInfoDialog("Email is in invalid format", false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendRequest(String email) {
        mProgressDialog = ProgressDialog.show(this, "", "Sending");

        RequestParams params = new RequestParams();
        params.put("email", email);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, "https://api.example:5000/forgot_password", params, new ForgotPasswordResponseHandler());
    }

    private void dismissProgress() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayInfoDialog(String text, final boolean finishOnOk) {
        try {
            View view = Utils.createInfoDialog(this, text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            if (finishOnOk) {
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }

            view.findViewById(R.id.dai_ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ForgotPasswordResponseHandler extends JsonHttpResponseHandler {
        // Second result code is the status
        private static final String SUCCESS = "00";
        private static final String NO_ACCOUNT = "01";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            dismissProgress();
            if (isFinishing()) {
                return;
            }
            String[] resultCode = JsonUtils.getResultCode(response);
            String status = resultCode.length > 1 ? resultCode[1] : "";

            if (status.equals(SUCCESS)) {
                displayInfoDialog("We have sent you an email with a link to reset your password.", true);
            } else if (status.equals(NO_ACCOUNT)) {
                displayInfoDialog("There is no account with this email", false);
            } else {
                displayInfoDialog("Error, please try again", false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissProgress();
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            if (!isFinishing()) {
                displayInfoDialog("Network Error, Please check network status", false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            dismissProgress();
            if (!isFinishing()) {
                displayInfoDialog("Network Error, Please check network status", false);
            }
        }
    }
}
