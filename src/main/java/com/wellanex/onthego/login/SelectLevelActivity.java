/*
 * Lets the user choose an English level from three segmented TextViews and submit it. selectLevel
 * stores the choice in level, and checkLevel repaints all three buttons from it. The next menu
 * item posts level along with the common request params. While the post runs, uploading keeps the
 * first menu item disabled. A success result code moves the user on to
 * ChooseInitialInstructorActivity.
 */
package com.wellanex.onthego.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SelectLevelActivity extends BaseActivity {

    private static String TAG = "SelectLevelActivity";

    @Bind(R.id.asl_beginner_textview) TextView beginnerTv;
    @Bind(R.id.asl_intermediate_textview) TextView intermediateTv;
    @Bind(R.id.asl_advanced_textview) TextView advancedTv;

    /**
     * Holds one of Beginner, Intermediate or Advanced, and this exact string is sent as eng_level.
     */
    private String level;
    /**
     * True while the level post is in flight; onPrepareOptionsMenu reads it.
     */
    private boolean uploading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_level);

        setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before checkLevel, because checkLevel uses the bound TextViews.
        ButterKnife.bind(this);

        uploading = false;

        // Beginner is preselected, so submitting without tapping sends Beginner.
        level = "Beginner";
        checkLevel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_theme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.mct_next:
                next();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Items are only disabled here. After supportInvalidateOptionsMenu the menu is built again
        // through onCreateOptionsMenu, so once uploading is false the item comes back enabled.
        if (uploading)
            menu.getItem(0).setEnabled(false);

        return true;
    }

    /**
     * Resets all three buttons to gray outline with black text, then fills only the one that
     * matches level. For example, Intermediate turns the middle button white-on-filled and leaves
     * both ends outlined.
     */
    private void checkLevel(){
        beginnerTv.setTextColor(getResources().getColor(R.color.info_black));
        beginnerTv.setBackgroundResource(R.drawable.selector_left_gray);
        intermediateTv.setTextColor(getResources().getColor(R.color.info_black));
        intermediateTv.setBackgroundResource(R.drawable.selector_middle_gray);
        advancedTv.setTextColor(getResources().getColor(R.color.info_black));
        advancedTv.setBackgroundResource(R.drawable.selector_right_gray);

        switch (level) {
            case "Beginner":
                beginnerTv.setTextColor(Color.WHITE);
                beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
                break;
            case "Intermediate":
                intermediateTv.setTextColor(Color.WHITE);
                intermediateTv.setBackgroundResource(R.drawable.selector_middle_filled_gray);
                break;
            case "Advanced":
                advancedTv.setTextColor(Color.WHITE);
                advancedTv.setBackgroundResource(R.drawable.selector_right_filled_gray);
                break;
            // Any unexpected value is shown as Beginner, though level itself is not changed.
            default:
                beginnerTv.setTextColor(Color.WHITE);
                beginnerTv.setBackgroundResource(R.drawable.selector_left_filled_gray);
                break;
        }
    }

    @OnClick({R.id.asl_beginner_textview, R.id.asl_intermediate_textview, R.id.asl_advanced_textview})
    void selectLevel(View view) {
        switch (view.getId()) {
            case R.id.asl_beginner_textview:
                level = "Beginner";
                break;
            case R.id.asl_intermediate_textview:
                level = "Intermediate";
                break;
            case R.id.asl_advanced_textview:
                level = "Advanced";
                break;
            // A view with another id leaves level as it was, and the repaint below shows the
            // unchanged choice.
            default:
                break;
        }
        checkLevel();
    }

    private void next(){
        // The flag is set and the menu refreshed before posting, so the next item is disabled and
        // a second submit can't start while this one runs.
        uploading = true;
        supportInvalidateOptionsMenu();

        RequestParams params = Macros.createParams(SelectLevelActivity.this);
        params.put("eng_level", level);
        // The shown flag is sent as the string "1".
        params.put("is_showed_eng_level", String.valueOf(1));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(SelectLevelActivity.this, "https://api-balancer.example:5000/v1.3/update_eng_level", params, new OTGJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                throwable.printStackTrace();
                if (errorResponse != null) Log.e(TAG, errorResponse.toString());
                // Clearing the flag on failure enables the item again so the user can retry.
                uploading = false;
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                uploading = false;
                supportInvalidateOptionsMenu();
                // Only resultCode[1] equal to "00" advances. Any other code leaves the user here
                // with the item enabled again, and this activity stays in the back stack after
                // advancing.
                String[] resultCode = JsonUtils.getResultCode(response);
                if (resultCode[1].equals("00")) {
                    Intent intent = new Intent(SelectLevelActivity.this, ChooseInitialInstructorActivity.class);
                    startActivity(intent);
                }
            }
        });


    }

}
