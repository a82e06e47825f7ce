/*
 * Shows the account saved on the device and lets the user continue as that account, switch to
 * login or create a new account. The name, profile image location and access token are read from
 * the Auth shared preferences through a package context in multi-process mode.
 * useExistingCredentials sends the stored token to the auto-login endpoint and, on a success code,
 * saves the returned user data and opens the tab screen. When the app returns from the background,
 * onResume sends the user to login if no token is stored.
 */
package com.wellanex.onthego.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.TypefaceSpan;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AutoLoginActivity extends BaseActivity
{
    @Bind(R.id.aal_profile_imageview) ImageView profileIv;
    @Bind(R.id.aal_username_textview) TextView usernameTv;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_login);

        ButterKnife.bind(this);

        // Missing preferences yield empty strings, and any exception leaves the image and name
        // unset.
        try {
            Context keContext = this.createPackageContext("com.wellanex.onthego", Context.MODE_MULTI_PROCESS);
            SharedPreferences sharedPref = keContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS);
            String dir = sharedPref.getString("profile_image_dir", "");
            Picasso.with(this).load(dir).centerCrop().fit().transform(new CircleTransform()).into(profileIv);
            String name = sharedPref.getString("name", "");

            // The whole line gets the semibold face, then characters 10 to 12 get the light face.
            // In "Logged in as ", index 10 is 'a' and the end 12 is exclusive, so only "as" is
            // lighter, whatever the name is.
            SpannableString string = new SpannableString("Logged in as " + name);
            string.setSpan(new TypefaceSpan("MuliSemiBold.ttf"), 0, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            string.setSpan(new TypefaceSpan("MuliLight.ttf"), 10, 12,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            usernameTv.setText(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        boolean loggedIn = false;
        // Runs only after the application has flagged a return from the background. A missing or
        // empty token sends the user to login and clears the task, so back cannot return here.
        if (((Application)getApplication()).wasInBackground) {
            // Try to find logged in account
            try {
                Context keContext = this.createPackageContext("com.wellanex.onthego", Context.MODE_MULTI_PROCESS);
                SharedPreferences sharedPreferences = keContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS);
                String token = sharedPreferences.getString("access_token", "");
                if (token != null && !token.equals("")) {
                    loggedIn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!loggedIn) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }


    @OnClick(R.id.aal_continue_textview)
    void useExistingCredentials()
    {
        // If the token cannot be read, it is sent as an empty string. The handler reaches the
        // activity through a weak reference for UserPref and for the tab intent.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading");

        AsyncHttpClient client = new OTGHttpClient();
        RequestParams params = Macros.createParams(this);
        params.put("os", "1");
        String token = "";
        try {
            Context keContext = this.createPackageContext("com.wellanex.onthego", Context.MODE_MULTI_PROCESS);
            SharedPreferences sharedPref = keContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS);
            token = sharedPref.getString("access_token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("access_token", token);

        final WeakReference<Context> activityRef = new WeakReference<Context>(this);
        client.get("https://api-server.example:5000/auto_login", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res)
            {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String[] code = JsonUtils.getResultCode(res);
                // Only the second entry of the result code is checked. Any other code, and any
                // failure, just closes the progress dialog and leaves this screen up.
                if (code[1].equals("00")) {
                    JSONObject data = JsonUtils.getJsonObject(res, "data");
                    UserPref userPref = new UserPref(activityRef.get());
                    userPref.setUserData(data);
                    userPref.transferUserData(activityRef.get());
                    Intent intent = new Intent(activityRef.get(), TabActivity.class);
                    ((Application)getApplication()).loadConstants();
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Both links open their screen on top of this one without finishing it, so back returns here.
     */
    @OnClick(R.id.aal_not_me_textview)
    void onNotMeClick()
    {
        startActivity(new Intent(this, LoginActivity.class));
    }


    @OnClick(R.id.aal_create_account_textview)
    void onCreateAccount()
    {
        startActivity(new Intent(this, RegisterActivity.class));
    }
}
