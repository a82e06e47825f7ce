package com.wellanex.onthego;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.wellanex.onthego.general.BasicTutorialActivity;
import com.wellanex.onthego.login.LoginActivity;
import com.wellanex.onthego.main.TabActivity;
import com.wellanex.onthego.share.TutorialSelectionActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

/**
 * The launcher. Routes to the main tabs when signed in (forwarding a tapped push's extras), else
 * to the sign-in screen. Started again with "ShowMessage" by the forced-update answer (00.00),
 * which shows only the update dialog, and by a sign-out for an invalid token, which goes to the
 * sign-in screen.
 */
public class MainActivity extends AppCompatActivity {

    private static final String SHOW_MESSAGE = "ShowMessage";

    private AlertDialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the application's delayed start-up work (daily alarm, constants, class cache) run
        ((Application) getApplication()).setActivityStarted(true);

        String message = getIntent().getStringExtra(SHOW_MESSAGE);

        if (Constants.SHOW_UPDATE_MESSAGE.equals(message)) {
            // The server refuses this version: nothing but the update dialog
            showUpdateMessage();
            return;
        }

        UserPref pref = new UserPref(this);

        if (Constants.SHOW_INVALID_TOKEN.equals(message) || !isSignedIn(pref)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        Intent intent = new Intent(this, TabActivity.class);
        if (getIntent().hasExtra("type")) {
            intent.putExtra("type", getIntent().getIntExtra("type", 0));
            intent.putExtra("post_id", getIntent().getIntExtra("post_id", 0));
            intent.putExtra("comment_id", getIntent().getIntExtra("comment_id", 0));
            intent.putExtra("created_by", getIntent().getIntExtra("created_by", 0));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Macros.mLaunched = true;
        startActivity(intent);

        // Once: the tutorial choice (its video or get started), under the basic tutorial
        if (!pref.getHowToUseShown()) {
            pref.setHowToUseShown(true);
            startActivity(new Intent(this, TutorialSelectionActivity.class));
        }

        // First launch after signing in: the basic tutorial opens over the tabs
        int launchCount = pref.getLaunchCount();
        pref.setLaunchCount(launchCount + 1);
        if (launchCount == 0) {
            startActivity(new Intent(this, BasicTutorialActivity.class));
        }

        finish();
    }

    private boolean isSignedIn(UserPref pref) {
        return pref.getLoggedIn() && !pref.getToken().equals("");
    }

    private void showUpdateMessage() {
        View view = Utils.createInfoDialog(this, "A new version of the app is available.\nPlease update the app to continue.");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        mUpdateDialog = builder.create();
        mUpdateDialog.show();

        Button button = (Button) view.findViewById(R.id.dai_ok_button);
        button.setText("Update");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        super.onDestroy();
    }
}
