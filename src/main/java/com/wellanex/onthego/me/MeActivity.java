/*
 * Hosts a NewMeFragment profile page, for the signed-in user or for someone else, under a custom
 * action bar. onCreate resolves userId from the "user_id" extra and falls back to the signed-in id
 * when that is 0 or absent. The action bar then shows the name and a settings button on one's own
 * profile, or a more button on another user's, which opens a message/block action sheet. Back
 * first closes the fragment's overflow menu, and blocking posts to the server and closes the
 * screen once it succeeds.
 */
package com.wellanex.onthego.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.main.NewMeFragment;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.settings.SettingsActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MeActivity extends BaseActivity {

    /**
     * Kept as a field so setUserName can update the name after onCreate.
     */
    private View meActionbarView;

    /**
     * The profile being shown; the fragment, post search, messaging and block request all use it.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        // Inflated without a parent, so the layout params are supplied explicitly below;
        // MATCH_PARENT makes the custom view fill the bar.
        meActionbarView = LayoutInflater.from(this).inflate(R.layout.container_me_actionbar, null, false);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams
                (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(meActionbarView, params);
        // The custom view is only drawn once custom display is enabled.
        actionBar.setDisplayShowCustomEnabled(true);

        final UserPref pref = new UserPref(this);

        // getIntExtra returns 0 when the extra is missing, so no extra and an explicit 0 both lead
        // to the signed-in user's own profile.
        userId = getIntent().getIntExtra("user_id", 0);
        if (userId == 0) userId = pref.getUserId();

        // The name is filled in here only on one's own profile; for other users it stays unset
        // until setUserName is called.
        if (userId == pref.getUserId()) {
            TextView tv = (TextView)meActionbarView.findViewById(R.id.cma_username_textview);
            tv.setText(pref.getUserName());
            meActionbarView.findViewById(R.id.cma_settings_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MeActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // On other users' profiles, settings is replaced by the more button, which opens the
            // same action sheet as the mm_more menu item.
            meActionbarView.findViewById(R.id.cma_settings_imageview).setVisibility(View.GONE);
            meActionbarView.findViewById(R.id.cma_more_imageview).setVisibility(View.VISIBLE);
            meActionbarView.findViewById(R.id.cma_more_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    blockUser();
                }
            });
        }

        meActionbarView.findViewById(R.id.cma_search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeActivity.this, UserPostSearchActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });

        NewMeFragment fragment = new NewMeFragment();
        // The id is set before the transaction commits, so the fragment already has it when it is
        // created.
        fragment.setUserId(userId);

        getSupportFragmentManager().beginTransaction().replace(R.id.al_main_fragment, fragment).commit();

    }

    @Override
    public void onBackPressed() {
        // The cast holds because onCreate placed a NewMeFragment in this container; an open
        // overflow menu is closed first instead of leaving the screen.
        NewMeFragment fragment = (NewMeFragment) getSupportFragmentManager().findFragmentById(R.id.al_main_fragment);
        if (fragment.isIsOverflowMenuUp()) {
            fragment.slideAllMenuDown();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything; the bar's buttons live in the custom view.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.mm_more) {
            blockUser();
            return true;
        } else if (id == R.id.mms_setting) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes a name into the custom action bar, covering other users' profiles that onCreate
     * leaves without one.
     */
    public void setUserName(String name) {

        TextView tv = (TextView)meActionbarView.findViewById(R.id.cma_username_textview);
        tv.setText(name);
    }

    private void blockUser() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Send Message", "Block This User")
                .setCancelableOnTouchOutside(true)
                .setListener(new OTGActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is "Send Message", which opens a chat with room_id 0 and this
                        // user's id; every other index goes to the block confirmation.
                        if (index == 0) {
                            Intent intent = new Intent(MeActivity.this, MessageActivity.class);
                            intent.putExtra("room_id", 0);
                            intent.putExtra("user_id", userId);
                            startActivity(intent);
                        } else {

                            View view = Utils.createInfoDialog(MeActivity.this, "Block this user?"
                                    + "\nThe user you block cannot" + "\n\n\u2022 see your post"
                                    + "\n" + "\u2022 add you as a friend" + "\n"
                                    + "\u2022 send you a message" + "\n"
                                    + "\u2022 invite you to classes");
                            AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
                            builder.setView(view);

                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            Button button = (Button)view.findViewById(R.id.dai_ok_button);
                            // The shared dialog's OK button is relabelled "Block", and its divider
                            // and cancel button are turned on so the action can be cancelled.
                            button.setText("Block");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The request goes out before the dialog closes; the screen
                                    // itself closes only when the server replies with success.
                                    blockRequest();
                                    dialog.dismiss();
                                }
                            });

                            view.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                            Button cancel = (Button)view.findViewById(R.id.dai_cancel_button);
                            cancel.setVisibility(View.VISIBLE);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }).show();
    }

    private void blockRequest() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        // The blocked user's id goes out under user_id on top of the shared parameters from
        // Macros.createParams.
        params.put("user_id", String.valueOf(userId));

        // Failure shows the network error and keeps the screen open; success hides any network
        // error and finishes the activity.
        client.post(this, "https://api.example:5000/block_user", params, new OTGJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showNetworkError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideNetworkError();
                finish();
            }
        });
    }
}
