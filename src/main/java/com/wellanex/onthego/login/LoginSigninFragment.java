/*
 * Shows the sign-in screen: a Facebook login button, an email and password form, and a link to
 * password recovery. Both login paths build RequestParams and hand them to loginWithParams. It
 * shows a progress dialog kept in mProgressDialog, adds device fields and posts to the login
 * endpoint. LoginResponseHandler closes that dialog, and on success stores the user data and opens
 * the theme chooser for new users or the main tabs for others; otherwise it shows an error dialog.
 * onActivityResult must pass results to callbackManager, created in onCreateView, for the Facebook
 * flow to finish.
 */
package com.wellanex.onthego.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.ChooseThemeActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginSigninFragment extends Fragment {
    private static final String TAG = "Login Signin Fragment";

    /**
     * Created in onCreateView; onActivityResult needs it to be set.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;

    private EditText mEmailEt;
    private EditText mPasswordEt;

    /**
     * Set by loginWithParams and dismissed by the response handler, which runs after the request
     * returns.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_signin, container, false);

        loginButton = (LoginButton) view.findViewById(R.id.fls_facebook);
        // The email permission lets the Graph request below return the email field.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Sends the login result back to this fragment's onActivityResult.
        loginButton.setFragment(this);

        callbackManager = CallbackManager.Factory.create();
        // On success the access token drives an asynchronous Graph "me" request for id, name and
        // email; facebookLogin runs only from that request's callback.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                String facebookId = JsonUtils.getJSONString(object, "id");
                                String facebookName = JsonUtils.getJSONString(object, "name");
                                String facebookEmail = JsonUtils.getJSONString(object, "email");

                                facebookLogin(facebookId, facebookName, facebookEmail);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancelling does nothing.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                displayInfoDialog("Facebook login failed, please try again");
            }
        });

        mEmailEt = (EditText) view.findViewById(R.id.fls_email);
        mPasswordEt = (EditText) view.findViewById(R.id.fls_password);

        view.findViewById(R.id.fls_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailEt.getText().toString();
                String password = mPasswordEt.getText().toString();
                // Only the email format is checked here; the password, even an empty one, goes to
                // the server, which answers wrong credentials with status 01.
                if (Utils.isValidEmail(email)) {
                    normalLogin(email, password);
                } else {
                    displayInfoDialog("Email is in invalid format");
                }
            }
        });

        // Opens password recovery on top of this screen without finishing it.
        view.findViewById(R.id.fls_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
            }
        });

        // The image passes taps on to the LoginButton, which starts the Facebook flow.
        view.findViewById(R.id.fls_facebook_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.performClick();
            }
        });

        return view;
    }

    /**
     * Shows a custom info dialog whose OK button closes it; any exception while building it is
     * printed and no dialog is shown.
     */
    private void displayInfoDialog(String text) {
        try {
            View view = Utils.createInfoDialog(getActivity(), text);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callbacks registered in onCreateView fire only after this hand-off.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Type 1 marks a Facebook login; the server's is_new flag later chooses between first-login
     * setup and the main screen.
     */
    private void facebookLogin(String facebookId, String name, String email) {
        RequestParams params = new RequestParams();
        params.put("type", "1");
        params.put("facebook_id", facebookId);
        params.put("name", name);
        params.put("email", email);

        loginWithParams(params);
    }

    /**
     * Type 0 marks an email and password login.
     */
    private void normalLogin(String email, String password) {
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.put("email", email);
        params.put("password", password);

        loginWithParams(params);
    }

    /**
     * Does nothing when detached, so no dialog or request starts without an activity. Otherwise it
     * adds os "1" and the stored push key to the caller's params and posts to the login endpoint.
     */
    private void loginWithParams(RequestParams params) {
        if (getActivity() != null) {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    "Login");

            params.put("os", "1");
            params.put("push_key", new UserPref(getActivity()).getPushKey());

            AsyncHttpClient client = new AsyncHttpClient();
            client.post("https://api.example:5000/login", params, new LoginResponseHandler());
        }
    }

    /**
     * For new accounts: stores and transfers the user data, opens the theme chooser in first-login
     * mode, and finishes the host activity so Back does not return here.
     */
    private void registerAuthFinished(JSONObject json) {
        UserPref userPref = new UserPref(getActivity());
        userPref.setUserData(json);
        userPref.transferUserData(getActivity());

        Intent intent = new Intent(getActivity(), ChooseThemeActivity.class);
        intent.putExtra("type", Constants.ThemeChooseType.FIRST_LOGIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Reads the reply as a two-part code, action then status. PASSWORD has the same value as LOGIN
     * but is only compared with the status part.
     */
    class LoginResponseHandler extends JsonHttpResponseHandler {
        // First result code is the action, second is its status
        private static final String LOGIN = "01";
        private static final String PASSWORD = "01";

        private static final String SUCCESS = "00";
        private static final String ERROR = "99";

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            String[] resultCode = JsonUtils.getResultCode(response);

            // Every step below, including closing the progress dialog, happens only when the
            // action code is 01.
            if (resultCode[0].equals(LOGIN)) {
                try{
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Stops after closing the dialog if the fragment was detached while the request
                // ran, since all later steps need the activity.
                if (getActivity() == null) {
                    return;
                }

                // For example, ["01","00"] with is_new true opens the theme chooser and with
                // is_new false opens the main tabs, ["01","01"] shows the credentials message, and
                // ["01","99"] shows the general error; other statuses show nothing.
                if (resultCode[1].equals(SUCCESS)) {

                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    if (JsonUtils.getJSONBoolean(data, "is_new")) {
                        registerAuthFinished(data);

                    } else {
                        UserPref userPref = new UserPref(getActivity());
                        userPref.setUserData(data);
                        userPref.transferUserData(getActivity());

                        Intent intent = new Intent(getActivity(), TabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        ((com.wellanex.onthego.Application) getActivity().getApplication()).loadConstants();
                        // loadConstants runs before finish, while getActivity() still returns the
                        // activity.
                        getActivity().finish();
                    }

                } else if (resultCode[1].equals(PASSWORD)) {
                    displayInfoDialog("Incorrect Email or Password");

                } else if (resultCode[1].equals(ERROR)) {
                    displayInfoDialog("Error, please try again");
                }
            }
        }

        /**
         * Closes the dialog, logs any JSON error body and shows a network error only if the
         * fragment is still attached.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            if (mProgressDialog != null) {
                try{
                    mProgressDialog.dismiss();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            throwable.printStackTrace();

            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            if (getActivity() != null) {
                displayInfoDialog("Network Error, Please check network status");
            }
        }

        /**
         * Failures with a non-JSON body reuse the JSON overload with a null body, so both kinds
         * end the same way.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
    }
}
