/*
 * Lets the user name an instructor theme and sends that name to the server in one of three ways,
 * chosen by the launching intent: promotion when the "promote" extra is true, removing and
 * re-adding when a custom_theme Theme is passed, or a plain add otherwise. submit starts a GET
 * request whose JSON reply goes to the inner handler. The handler reads a result-code pair,
 * updates the instructor theme list and default index kept in UserPref, and then finishes, returns
 * a result, or chains to another screen or request. The activity starts with RESULT_CANCELED, and
 * only the add path and onActivityResult replace it with RESULT_OK.
 */
package com.wellanex.onthego.lecture;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.objects.Theme;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructorThemeNamingActivity extends AppCompatActivity {

    private static final String TAG = "Instructor Theme Naming";
    /**
     * Holds the most recent progress dialog; each request replaces it, and the handler dismisses
     * it on both success and failure.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Read from the "promote" extra, defaulting to false; in submit it takes precedence over
     * customTheme.
     */
    private boolean mIsPromotion;

    /**
     * Base theme id from the "theme" extra; it is sent as instructor_theme on promotion and as
     * theme on add, and it is stored in newly built theme entries.
     */
    private String theme;
    /**
     * Existing theme entry from the "custom_theme" extra, or null when absent; its theme value
     * selects which stored entries the EDIT_INSTRUCTOR_CUSTOM_THEME and DELETE branches drop.
     */
    private Theme customTheme;
    private EditText themeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_theme_naming);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        theme = getIntent().getStringExtra("theme");
        customTheme = (Theme) getIntent().getSerializableExtra("custom_theme");
        themeEt = (EditText) findViewById(R.id.aitn_theme_edittext);
        mIsPromotion = getIntent().getBooleanExtra("promote",false);

        // Default result, so leaving through the up button or back reports a cancel to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the typed name and sends one of three requests, each answered by a fresh
     * InstructorThemeNamingResponseHandler. Branch order matters: an empty name is rejected first,
     * and promotion wins over editing even when a custom theme was also passed.
     */
    public void submit(View view) {

        // Only an exactly empty string is rejected; a name made only of spaces is sent as is.
        if(themeEt.getText().toString().equals("")) {
            displayInfoDialog("Theme cannot be empty");
        } else if(mIsPromotion) {
            mProgressDialog = ProgressDialog.show(this,"","Loading");

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            // The call sign is read from the intent extra at request time, and the typed name is
            // sent as instructor_type.
            params.put("instructor_initial",getIntent().getStringExtra("call_sign"));
            params.put("instructor_type",themeEt.getText().toString());
            params.put("instructor_theme",theme);
            client.get("https://api.example:5000/promote_to_instructor", params, new InstructorThemeNamingResponseHandler());
        } else if(customTheme != null) {
            mProgressDialog = ProgressDialog.show(this,"","Uploading");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("theme", customTheme.theme);
            params.put("custom_theme", customTheme.customTheme);
            client.get("https://api.example:5000/v1.4/remove_instructor_theme", params, new InstructorThemeNamingResponseHandler());

        }else {
            mProgressDialog = ProgressDialog.show(this,"","Uploading");
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("custom_theme", themeEt.getText().toString());
            params.put("theme", theme);
            client.get("https://api.example:5000/v1.4/add_instructor_theme", params, new InstructorThemeNamingResponseHandler());
        }
    }

    /**
     * Shows a message in the shared info layout from Utils.createInfoDialog; the OK button is
     * looked up in that inflated view after show() and only dismisses the dialog.
     */
    private void displayInfoDialog(String message) {
        final View infoDialogView = Utils.createInfoDialog(this, message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(infoDialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        Button okButton = (Button) infoDialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the InstructorEditProfileActivity started after a successful
        // promotion; only its OK result passes an OK, with an empty intent, to this screen's
        // caller and closes this screen.
        if(resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Handles replies for every request this screen makes, including the one it sends itself after
     * a delete. As an inner class it reads the activity's fields (theme, customTheme, themeEt,
     * mProgressDialog) when the reply arrives, not when the request was sent.
     */
    class InstructorThemeNamingResponseHandler extends JsonHttpResponseHandler {

        /**
         * The first five constants are action codes compared with results[0]; the last four are
         * status codes compared with results[1].
         */
        private static final String PROMOTION = "19";
        private static final String EDIT_INSTRUCTOR_TYPE = "15";
        private static final String EDIT_INSTRUCTOR_CUSTOM_THEME = "27";
        private static final String ADD_INSTRUCTOR_THEME = "30";
        private static final String DELETE = "31";
        private static final String LOGOUT = "98";
        private static final String ERROR = "99";
        private static final String CALLSIGNDUPLICATE = "01";
        private static final String SUCCESS = "00";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();

            if(errorResponse != null) {
                Log.e(TAG,errorResponse.toString());
            }

            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            displayInfoDialog("Request failed. Please try again.");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Text or array error bodies are not used and are passed on as a null object, so the
            // same handling applies.
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] results = JsonUtils.getResultCode(response);
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if(results[1].equals(SUCCESS)) {
                // Mirrors the promoted state locally: the instructor flag, the call sign, the
                // typed name as type, and a one-entry theme list whose only item is marked
                // Default, so default index 0 points at it.
                if(results[0].equals(PROMOTION)) {
                    // 로컬 변수 저장
                    UserPref userPref = new UserPref(InstructorThemeNamingActivity.this);
                    userPref.setIsInstructor(true);
                    userPref.setInstructorInitial(getIntent().getStringExtra("call_sign"));
                    userPref.setInstructorType(themeEt.getText().toString());
                    userPref.setInstructorTheme(theme);

                    JSONArray instructorThemes = new JSONArray();
                    // This local shadows the String field, which is reached through
                    // InstructorThemeNamingActivity.this.theme.
                    JSONObject theme = new JSONObject();

                    try {
                        theme.put("theme", InstructorThemeNamingActivity.this.theme);
                        theme.put("is_default", "Default");
                        theme.put("custom_theme", themeEt.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    instructorThemes.put(theme);
                    userPref.setInstructorThemes(instructorThemes);
                    userPref.setDefaultIndex(0);

                    // The profile screen opens for result with request code 0 and INITIAL set to
                    // true; this screen stays open until onActivityResult sees RESULT_OK.
                    Intent intent = new Intent(InstructorThemeNamingActivity.this, InstructorEditProfileActivity.class);
                    intent.putExtra("INITIAL",true);
                    startActivityForResult(intent,0);
                } else if(results[0].equals(EDIT_INSTRUCTOR_TYPE)) {
                    // Returns to the TabActivity instance, clearing screens above it, and closes
                    // this screen without changing the canceled result.
                    Intent intent = new Intent(InstructorThemeNamingActivity.this, TabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                } else if(results[0].equals(EDIT_INSTRUCTOR_CUSTOM_THEME)) {
                    // Rebuilds the list without every entry whose theme equals customTheme.theme,
                    // then appends one entry with the typed name and the original default flag.
                    final UserPref userPref = new UserPref(InstructorThemeNamingActivity.this);
                    JSONArray themes = userPref.getInstructorThemes();
                    JSONArray newThemes = new JSONArray();
                    for(int i = 0; i < themes.length(); i++) {
                        JSONObject subtheme = JsonUtils.getJSONObjectFromArray(themes,i);
                        if(!JsonUtils.getJSONString(subtheme,"theme").equals(customTheme.theme)) {
                            newThemes.put(subtheme);
                        }
                    }

                    JSONObject newTheme = new JSONObject();
                    try{
                        newTheme.put("theme",customTheme.theme);
                        newTheme.put("is_default",customTheme.isDefault?"Default":"Not Default");
                        newTheme.put("custom_theme",themeEt.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    newThemes.put(newTheme);

                    //Sort
                    newThemes = Utils.sort(newThemes, new Comparator() {
                        @Override
                        public int compare(Object obj1, Object obj2) {
                            JSONObject jobj1 = (JSONObject) obj1;
                            JSONObject jobj2 = (JSONObject) obj2;
                            return JsonUtils.getJSONString(jobj1,"custom_theme").compareTo(JsonUtils.getJSONString(jobj2,"custom_theme"));
                        }

                    });

                    // The first entry marked Default sets the index, and 0 is kept if none is
                    // marked. Example: names [b, A, c] with b as default sort to [A, b, c], which
                    // gives index 1.
                    int newDefaultIndex = 0;
                    for(int i = 0; i < newThemes.length(); i++) {
                        JSONObject jsonItem = JsonUtils.getJSONObjectFromArray(newThemes,i);
                        if(JsonUtils.getJSONString(jsonItem,"is_default").equals("Default")) {
                            newDefaultIndex = i;
                            break;
                        }
                    }

                    userPref.setDefaultIndex(newDefaultIndex);
                    userPref.setInstructorThemes(newThemes);

                    // Finishes with the canceled result set in onCreate.
                    finish();

                } else if(results[0].equals(ADD_INSTRUCTOR_THEME)) {
                    final UserPref userPref = new UserPref(InstructorThemeNamingActivity.this);
                    JSONArray themes = userPref.getInstructorThemes();

                    // The current default entry is captured before appending, so its position can
                    // be looked up again in the updated list.
                    JSONObject defaultTheme = JsonUtils.getJSONObjectFromArray(themes, userPref.getDefaultIndex());

                    JSONObject theme = new JSONObject();
                    try {
                        theme.put("theme", InstructorThemeNamingActivity.this.theme);
                        theme.put("is_default", "Not Default");
                        theme.put("custom_theme", themeEt.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Appends at the end as a non-default entry, so the existing default keeps its
                    // flag.
                    themes.put(theme);

                    int newDefaultIndex = JsonUtils.indexOfJSONObject(themes,defaultTheme);

                    userPref.setInstructorThemes(themes);
                    userPref.setDefaultIndex(newDefaultIndex);

                    // The typed name goes back to the caller under "customTheme" with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("customTheme",themeEt.getText().toString());
                    setResult(RESULT_OK,intent);

                    finish();
                } else if(results[0].equals(DELETE)) {
                    // Keeps every stored entry whose theme differs from customTheme.theme and
                    // tracks where the surviving Default entry lands in the new list.
                    final UserPref userPref = new UserPref(InstructorThemeNamingActivity.this);
                    int defaultIndex = userPref.getDefaultIndex();
                    JSONArray themes = userPref.getInstructorThemes();
                    JSONArray newThemes = new JSONArray();

                    int newDefaultIndex = 0;
                    for(int i = 0; i < themes.length(); i++) {
                        JSONObject subtheme = JsonUtils.getJSONObjectFromArray(themes,i);
                        if(!JsonUtils.getJSONString(subtheme,"theme").equals(customTheme.theme)) {
                            newThemes.put(subtheme);

                            //To refresh Default theme
                            if(JsonUtils.getJSONString(subtheme,"is_default").equals("Default")) {
                                // Read right after the put, so it is that entry's position in
                                // newThemes.
                                newDefaultIndex = newThemes.length() - 1;
                            }
                        }
                    }

                    // If the old default sat after the tracked position, it shifts down by one; if
                    // it was 0 it takes the tracked position; otherwise it stays. Example: old
                    // index 3 with one earlier entry removed puts Default at 2, and since 3 > 2
                    // the index becomes 2.
                    if(defaultIndex > newDefaultIndex) {
                        userPref.setDefaultIndex(defaultIndex-1);
                    } else if(defaultIndex == 0) {
                        userPref.setDefaultIndex(newDefaultIndex);
                    }
                    userPref.setInstructorThemes(newThemes);

                    // Change Theme
                    mProgressDialog = ProgressDialog.show(InstructorThemeNamingActivity.this,"","Uploading");
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(InstructorThemeNamingActivity.this);
                    params.put("custom_theme", themeEt.getText().toString());
                    params.put("theme", theme);
                    client.get("https://api.example:5000/v1.2/add_instructor_theme", params, new InstructorThemeNamingResponseHandler());
                }
            } else {
                // For other statuses, LOGOUT forces a logout, ERROR shows a message only for the
                // add action, and a duplicate call sign shows its own message; any other
                // combination only dismisses the spinner.
                if(results[1].equals(LOGOUT)) {
                    Utils.forceLogout(InstructorThemeNamingActivity.this);
                } else if(results[1].equals(ERROR)) {
                    if(results[0].equals(ADD_INSTRUCTOR_THEME)) {
                        displayInfoDialog("You already added this theme");
                    }
                } else if(results[1].equals(CALLSIGNDUPLICATE)) {
                    displayInfoDialog("The call sign you want is occupied.");
                }
            }
        }
    }
}
