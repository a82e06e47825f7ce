package com.wellanex.onthego.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.ui.CircleTransform;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Edits the signed-in user's profile. The "user" extra is the HashMap of get_me_info data the
 * callers already loaded. The name and gender row opens ChangeUserInfoActivity; Done sends
 * POST v1.3/update_bio when the self introduction changed, and finishes with RESULT_OK.
 */
public class EditProfileActivity extends BaseActivity {
    private static final String TAG = "Edit Profile";

    private TextView nameTv;
    private EditText bioEt;
    private ProgressDialog mProgressDialog;

    private String originalBio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameTv = (TextView) findViewById(R.id.aep_name_textview);
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditProfileActivity.this, ChangeUserInfoActivity.class));
            }
        });
        bioEt = (EditText) findViewById(R.id.aep_bio_edittext);
        ImageView profileIv = (ImageView) findViewById(R.id.aep_profile_imageview);

        UserPref pref = new UserPref(this);
        HashMap<String, Object> user = (HashMap<String, Object>) getIntent().getSerializableExtra("user");
        originalBio = stringOf(user, "bio", pref.getBio());
        String profileImage = stringOf(user, "profile_image_dir", pref.getProfileImage());

        bioEt.setText(originalBio);
        if (!profileImage.equals("")) {
            Picasso.with(this).load(profileImage).placeholder(R.mipmap.ic_placeholder)
                    .transform(new CircleTransform()).into(profileIv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPref pref = new UserPref(this);
        nameTv.setText(pref.getUserName() + ", " + pref.getGender());
    }

    private static String stringOf(HashMap<String, Object> map, String key, String fallback) {
        Object value = map != null ? map.get(key) : null;
        if (value == null || value == JSONObject.NULL) return fallback == null ? "" : fallback;
        return value.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lingo_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.mld_done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void done() {
        if (mProgressDialog != null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bioEt.getWindowToken(), 0);

        String bio = bioEt.getText().toString();
        if (bio.equals(originalBio)) {
            finishSaved();
            return;
        }
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("bio", bio);
        client.post("https://api-balancer.example:5000/v1.3/update_bio", params, new ProfileResponseHandler());
    }

    private void finishSaved() {
        dismissProgress();
        setResult(RESULT_OK);
        finish();
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    class ProfileResponseHandler extends JsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String SET_BIO = "36";
        private static final String LOGOUT = "98";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (errorResponse != null) Log.e(TAG, errorResponse.toString());
            dismissProgress();
            showNetworkError();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            dismissProgress();
            showNetworkError();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] resultCodes = JsonUtils.getResultCode(response);
            if (resultCodes[1].equals(SUCCESS) && resultCodes[0].equals(SET_BIO)) {
                new UserPref(EditProfileActivity.this).setBio(bioEt.getText().toString());
                finishSaved();
            } else if (resultCodes[1].equals(LOGOUT)) {
                dismissProgress();
                Utils.forceLogout(EditProfileActivity.this);
            } else {
                dismissProgress();
                Utils.createAlert(EditProfileActivity.this, "Error, please try again");
            }
        }
    }
}
