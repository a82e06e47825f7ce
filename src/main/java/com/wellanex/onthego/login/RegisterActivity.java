/*
 * Hosts the login/register fragment under a flat, white, untitled action bar. When the activity
 * resumes after the app has been in the background, it looks for a stored access token. If no
 * non-empty token is found, it sends the user to LoginActivity in a fresh task.
 */
package com.wellanex.onthego.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The bar is white, has zero elevation and an empty title, so it blends into the screen
        // below it.
        ActionBar bar = getSupportActionBar();
        bar.show();
        bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        bar.setElevation(0);
        bar.setTitle("");

        LoginRegisterFragment alf = new LoginRegisterFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // replace rather than add keeps a single LoginRegisterFragment in al_main_fragment,
        // including when onCreate runs again after recreation.
        transaction.replace(R.id.al_main_fragment, alf).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Application app = (Application) getApplication();
        //Check whether the app will call onResume() after being launched. We only need to check token when app is revised from background.
        if(app.wasInBackground) {

            // Starts true, and only a non-empty token clears it, so an exception while reading
            // preferences also leads to LoginActivity.
            boolean shouldGoToWelcome = true;
            Context otherContext = null;

            try {
                otherContext = createPackageContext("com.wellanex.onthego", Context.MODE_MULTI_PROCESS);
                // Multi-process mode makes the Auth file load again instead of coming from this
                // process's cache.
                SharedPreferences preferences = otherContext.getSharedPreferences("Auth", Context.MODE_MULTI_PROCESS);
                String token = preferences.getString("access_token", "");
                if (token != null && !token.equals("")) {
                    shouldGoToWelcome = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(shouldGoToWelcome) {
                Intent intent = new Intent(this, LoginActivity.class);
                // The flags clear the whole task, so LoginActivity becomes its only activity and
                // Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
