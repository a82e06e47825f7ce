/*
 * Shows a sign-up screen with two ways to get an account: a Facebook login button and a name,
 * email and password form, plus a terms text with tappable links. Both ways build RequestParams
 * and end in loginOrRegisterWithUrlAndParams, which adds device fields, shows a progress dialog
 * kept in mProgressDialog and posts asynchronously. LoginResponseHandler then closes that dialog
 * and reads a two-part result code. It either stores the user data and opens the base-language
 * chooser or the main tabs, or shows an error dialog. onActivityResult must pass results to
 * callbackManager, which onCreateView creates, for the Facebook flow to report back.
 */
package com.wellanex.onthego.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.wellanex.onthego.general.ChooseBaseLanguageActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginRegisterFragment extends Fragment {
    private static final String TAG = "Login Register Fragment";

    /**
     * Created in onCreateView and fed results in onActivityResult; it is null until the view has
     * been created.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;

    private EditText mNameEt;
    private EditText mEmailEt;
    private EditText mPasswordEt;

    /**
     * Progress dialog for the running request; loginOrRegisterWithUrlAndParams sets it and the
     * response handler dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Filled by ButterKnife.bind in onCreateView; gdprCt is hidden once a form registration
     * starts.
     */
    @Bind(R.id.flr_gdpr_container)
    RelativeLayout gdprCt;
    @Bind(R.id.flr_gdpr_title_textview)
    TextView gdprTitleTv;
    @Bind(R.id.flr_i_agree_textview)
    TextView gdprAgreeTv;
    @Bind(R.id.flr_terms_textview)
    TextView termsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_login_register, container, false);
        // Binding has to come before termsTv is used further down, or that field would still be
        // null.
        ButterKnife.bind(this, view);

        loginButton = (LoginButton) view.findViewById(R.id.flr_facebook);
        // Asks for email and public profile so the later Graph request can return the email field.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        // Ties the login flow to this fragment so its result arrives through this fragment's
        // onActivityResult.
        loginButton.setFragment(this);

        // The visible image acts as the login trigger by passing its click on to the LoginButton.
        view.findViewById(R.id.flr_facebook_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.performClick();
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // On success a second, asynchronous Graph "me" request fetches id, name and email, and
        // only its callback starts the server login, so two network calls happen before
        // facebookLogin.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {

                                // Values read here go to facebookLogin as they are, with no check
                                // in this method.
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

            // A cancelled Facebook login does nothing; the screen stays as it was.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                displayInfoDialog("Facebook login failed, please try again");
            }
        });

        mNameEt = (EditText) view.findViewById(R.id.flr_name);
        mEmailEt = (EditText) view.findViewById(R.id.flr_email);
        mPasswordEt = (EditText) view.findViewById(R.id.flr_password);

        view.findViewById(R.id.flr_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameEt.getText().toString();
                String email = mEmailEt.getText().toString();
                String password = mPasswordEt.getText().toString();

                // The length check comes first, so a 6-character password is refused even when the
                // email is also invalid; exactly 7 characters passes.
                if (password.length() < 7) {
                    displayInfoDialog("Password should be at least 7 characters");
                    return;
                }

                // Only a well-formed email reaches normalRegister; the name is sent without any
                // check, even when empty.
                if (Utils.isValidEmail(email)) {
                    normalRegister(name, email, password);
                } else {
                    displayInfoDialog("Email is in invalid format");
                }
            }
        });

        // The terms text starts as a plain lead-in and the styled pieces are appended after it, so
        // the order of the appends is the reading order.
        SpannableString ss = new SpannableString("By creating your account, you agree to the ");
        termsTv.setText(ss);

        SpannableString termsOfUse = new SpannableString("Terms of Use");
        // The span covers the whole piece, index 0 to its length, with exclusive ends so text
        // appended later does not pick up the colour.
        termsOfUse.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping this span opens the terms page with an ACTION_VIEW intent.
        termsOfUse.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/terms.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the default link underline, leaving the colour span as the only visual
                // cue.
                ds.setUnderlineText(false);
            }
        }, 0, termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTv.append(termsOfUse);

        SpannableString and = new SpannableString(" and ");
        termsTv.append(and);

        SpannableString privacyPolicy = new SpannableString("Privacy Policy");
        privacyPolicy.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same styling and behaviour as the terms link, but it opens the privacy page.
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/privacy.html"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTv.append(privacyPolicy);

        // Non-breaking spaces keep the contact address joined to the words around it when the text
        // wraps.
        SpannableString ending = new SpannableString(" of SCHOOOL. If you have any questions about our Privacy Policy, please contact us at\u00a0support@site.example.\u00a0");
        termsTv.append(ending);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        termsTv.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callbacks registered in onCreateView fire only when the callback manager
        // receives this result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the custom view from Utils.createInfoDialog in an alert and wires its OK button to
     * close it; any exception while building or showing it is printed and no dialog appears.
     */
    private void displayInfoDialog(String text) {
        try {
            View view = Utils.createInfoDialog(getActivity(), text);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The listener is attached after show() and closes the captured alertDialog.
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

    /**
     * Type 1 marks a Facebook login; the server decides whether the account is new and reports
     * this through is_new in the reply.
     */
    private void facebookLogin(String facebookId, String name, String email) {
        RequestParams params = new RequestParams();
        params.put("type", "1");
        params.put("facebook_id", facebookId);
        params.put("name", name);
        params.put("email", email);

        String url = "https://api.example:5000/login";
        loginOrRegisterWithUrlAndParams(url, params);
    }

    /**
     * Hides the soft keyboard first; a failure there is only printed, so the registration still
     * goes ahead.
     */
    private void normalRegister(String name, String email, String password) {
        try {
            View view = getView().getRootView();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The GDPR panel is hidden before the request is sent.
        gdprCt.setVisibility(View.GONE);

        // Type 0 marks an email and password request.
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);

        String url = "https://api.example:5000/register";
        loginOrRegisterWithUrlAndParams(url, params);
    }

    /**
     * Shared send path: it shows a progress dialog, adds os "1" and the stored push key to the
     * caller's params, then posts, and the handler closes the dialog later. If anything throws
     * before the post, the exception is printed and no request goes out.
     */
    private void loginOrRegisterWithUrlAndParams(String url, RequestParams params) {
        try {
            mProgressDialog = ProgressDialog.show(getActivity(), "",
                    "Register");

            params.put("os", "1");
            params.put("push_key", new UserPref(getActivity()).getPushKey());

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new LoginResponseHandler());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user data and opens the base-language chooser in first-login mode, then finishes
     * the host activity so Back does not return here.
     */
    private void authFinished(JSONObject json) {
        new UserPref(getActivity()).setUserData(json);

        Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
        intent.putExtra("type", Constants.BaseLanguageChooseType.FIRST_LOGIN);
        // CLEAR_TOP removes activities above an existing instance of the target in the task, if
        // there is one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Works like authFinished but also calls transferUserData. It returns first if the fragment is
     * detached, since every later step needs the activity.
     */
    private void registerAuthFinished(JSONObject json) {
        if (getActivity() == null) {
            return;
        }
        UserPref userPref = new UserPref(getActivity());
        userPref.setUserData(json);
        userPref.transferUserData(getActivity());

        Intent intent = new Intent(getActivity(), ChooseBaseLanguageActivity.class);
        intent.putExtra("type", Constants.BaseLanguageChooseType.FIRST_LOGIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Handles the server reply to both login and register. getResultCode yields a pair: index 0 is
     * the action and index 1 its status. EXISTS has the same value as LOGIN, but it is only
     * compared with the status part, so the two do not collide.
     */
    class LoginResponseHandler extends JsonHttpResponseHandler {
        // First result code is the action, second is its status
        private static final String LOGIN = "01";
        private static final String REGISTER = "02";

        private static final String SUCCESS = "00";
        private static final String ERROR = "99";
        private static final String EXISTS = "01";

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            String[] resultCode = JsonUtils.getResultCode(response);

            // The dialog is closed and cleared before any branch, so every successful HTTP reply
            // closes it, including one with an unknown code.
            try{
                if (mProgressDialog != null) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, code ["01","00"] with is_new true goes to the base-language chooser,
            // and with is_new false it goes to the main tabs.
            if (resultCode[0].equals(LOGIN)) {
                if (resultCode[1].equals(SUCCESS)) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");

                    if (JsonUtils.getJSONBoolean(data, "is_new")) {
                        registerAuthFinished(data);

                    } else {
                        // Skips all navigation if the fragment was detached while the request ran.
                        if (getActivity() != null) {
                            UserPref userPref = new UserPref(getActivity());
                            userPref.setUserData(data);
                            userPref.transferUserData(getActivity());

                            Intent intent = new Intent(getActivity(), TabActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            ((com.wellanex.onthego.Application) getActivity().getApplication()).loadConstants();
                            // Constants are loaded through the application object before finish,
                            // while getActivity() still returns the activity.
                            getActivity().finish();
                        }
                    }
                } else {
                    displayInfoDialog("Error, please try again");
                }
            } else if (resultCode[0].equals(REGISTER)) {
                if (resultCode[1].equals(SUCCESS)) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    registerAuthFinished(data);

                } else if (resultCode[1].equals(EXISTS)) {
                    displayInfoDialog("User with this email already exists. Forgot your password?");

                } else if (resultCode[1].equals(ERROR)) {
                    displayInfoDialog("Error, please try again");
                }
            }
        }

        /**
         * Handles a network or HTTP failure that has a JSON body: it closes the dialog, logs the
         * body if there is one and shows a network error.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            try{
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            throwable.printStackTrace();

            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            displayInfoDialog("Network Error, Please check network status");
        }

        /**
         * Failures with a non-JSON body go to the JSON overload with a null body, so both kinds of
         * failure end the same way.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
    }
}
