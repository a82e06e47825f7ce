/*
 * Builds the settings screen, filling the activity points, post count, name and email from
 * UserPref and wiring each row to open another screen. The name field sends a rename request when
 * the keyboard's Done action finds a name that differs from the stored one. Renaming and signing
 * out both send AsyncHttpClient GET requests whose JSON replies go to UserResponseHandler, which
 * branches on a two-part result code. A successful rename saves the name and shows an info dialog,
 * and a successful sign-out clears stored user data and restarts at the login screen. A logout
 * status on either reply forces a logout.
 */
package com.wellanex.onthego.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "Settings Activity";
    /**
     * Kept as a field because the editor listener, the rename request and the response handler all
     * read its current text.
     */
    private EditText nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView so the @OnClick rows exist when ButterKnife looks them up.
        ButterKnife.bind(this);

        UserPref pref = new UserPref(this);
        // These ints are shown as "" + value, because setText(int) would treat a bare int as a
        // string resource id.
        int activityPoints = pref.getActivityPoints();
        int totalPosts = pref.getTotalPosts();

        getSupportActionBar().setTitle("Settings");

        ((TextView)findViewById(R.id.as_activity_points_textview)).setText("" + activityPoints);
        ((TextView)findViewById(R.id.as_total_posts_textview)).setText("" + totalPosts);

        nameTv = (EditText) findViewById(R.id.as_name_edittext);
        nameTv.setText(pref.getUserName());
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
                // The int argument is the IME action id, not a key code. Only Done sends a rename,
                // and only for a changed name: stored "Ann" and typed "Ann" sends nothing. Any
                // Done still returns true, so the event is consumed.
                if(keyCode == EditorInfo.IME_ACTION_DONE){
                    String name = nameTv.getText().toString();
                    if(!pref.getUserName().equals(name)){
                        changeUsernameRequest();
                    }
                    return true;
                }
                return false;
            }
        });

        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is hidden again after a successful rename, so tapping the field shows
                // it once more.
                nameTv.setCursorVisible(true);
            }
        });

        ((TextView)findViewById(R.id.as_email_textview)).setText(pref.getEmail());
        // Dispatches by view id, and only the terms-of-use row is attached to it.
        OnAdminClickListener adminListener = new OnAdminClickListener();
        findViewById(R.id.as_termsofuse_textview).setOnClickListener(adminListener);
        findViewById(R.id.as_change_password_textview).setOnClickListener(new OnChangePasswordClickListener());
        ((ImageView) findViewById(R.id.as_change_password_arrow_imageview)).setColorFilter(Color.parseColor("#FFC6C6CB"));
        findViewById(R.id.as_app_info_textview).setOnClickListener(new OnAppInfoClickListener());
        findViewById(R.id.as_sign_out_textview).setOnClickListener(new OnSignOutClickListener());
    }

    /**
     * Drops focus and hides the keyboard, then sends the current text as new_name along with the
     * common parameters from Macros.createParams. On success the handler reads the field again, so
     * it saves whatever the field holds when the reply arrives.
     */
    private void changeUsernameRequest() {
        nameTv.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameTv.getApplicationWindowToken(), 0);
        RequestParams params = Macros.createParams(this);
        params.put("new_name", nameTv.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("https://api-balancer.example:5000/update_user_name", params, new UserResponseHandler());
    }

    class OnAdminClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.as_termsofuse_textview){
                // Opens the same screen as the privacy row, which passes type 2 instead of 0.
                Intent intent = new Intent(SettingsActivity.this, HtmlShowerActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        }
    }

    /**
     * Wraps the view from Utils.createInfoDialog in an AlertDialog and makes its OK button dismiss
     * it. Any exception while building it is printed and swallowed, so no dialog appears.
     */
    private void displayInfoDialog(String content){
        try {
            final View view = Utils.createInfoDialog(this, content);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            Button okBtn = (Button) view.findViewById(R.id.dai_ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serves the replies to both the rename and the logout requests. JsonUtils.getResultCode
     * returns an array whose index 0 is compared with request codes and whose index 1 is compared
     * with status codes.
     */
    class UserResponseHandler extends JsonHttpResponseHandler {

        private static final String GETUSERINFO = "06";
        private static final String UPDATE_USERNAME = "03";
        private static final String UPDATE_PROFILE = "05";
        private static final String SUCCESS = "00";
        private static final String SIGNOUT = "12";
        private static final String LOGOUT = "98";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] results = JsonUtils.getResultCode(response);

            // For example, {"03","00"} saves the name and {"12","00"} signs out. Any reply whose
            // second entry is "98" forces a logout. Every other combination is ignored.
            if(results[1].equals(SUCCESS)){
                if(results[0].equals(UPDATE_USERNAME)){
                    UserPref pref = new UserPref(SettingsActivity.this);
                    pref.setUserName(nameTv.getText().toString());
                    displayInfoDialog("Your name has been successfully changed.");
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameTv.getWindowToken(), 0);
                    nameTv.setCursorVisible(false);
                }else if(results[0].equals(SIGNOUT)){
                    UserPref pref = new UserPref(SettingsActivity.this);
                    // An empty stored Facebook id is taken to mean no Facebook session, so the
                    // Facebook SDK logout is skipped.
                    if(!pref.getFacebookId().equals("")){
                        LoginManager.getInstance().logOut();
                    }
                    pref.clearUserData();
                    pref.removeTransferedData(SettingsActivity.this);
                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                    // Combined with NEW_TASK, CLEAR_TASK starts LoginActivity in a fresh task and
                    // removes the current one, so Back cannot return to settings.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }else if(results[1].equals(LOGOUT)){
                Utils.forceLogout(SettingsActivity.this);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if(errorResponse != null){
                Log.e(TAG, errorResponse.toString());
            }
        }
    }

    class OnChangePasswordClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            UserPref pref = new UserPref(SettingsActivity.this);
            // Accounts with a stored Facebook id get the Facebook variant of the password screen.
            if(pref.getFacebookId().equals("")){
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }else{
                startActivity(new Intent(SettingsActivity.this, ChangePasswordFacebookActivity.class));
            }
        }
    }

    class OnAppInfoClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsActivity.this, AppInfoActivity.class);
            startActivity(intent);
        }
    }

    class OnSignOutClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // This only sends the request. Local data is cleared in UserResponseHandler once the
            // reply carries code 12 with a success status.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get("https://api-balancer.example:5000/logout", Macros.createParams(SettingsActivity.this), new UserResponseHandler());
        }
    }


    /**
     * The generated ViewBinder calls these three methods directly, so they cannot be private.
     */
    @OnClick(R.id.as_obscene_filter_textview)
    void onObsceneSetting(){
        startActivity(new Intent(this, ObsceneFilterActivity.class));
    }

    @OnClick(R.id.as_privacy_textview)
    void onPrivacyClick(){
        Intent intent = new Intent(this, HtmlShowerActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @OnClick(R.id.as_blocked_users_textview)
    void onBlockedUsersClick(){
        startActivity(new Intent(this, BlockedUsersActivity.class));
    }
}
