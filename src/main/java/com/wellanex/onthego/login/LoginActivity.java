package com.wellanex.onthego.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

/**
 * The sign-in screen. Hosts LoginSigninFragment (e-mail/password, Facebook and "forgot password");
 * "Sign up" opens RegisterActivity, which hosts LoginRegisterFragment. The Facebook buttons are tied
 * to their fragments (LoginButton.setFragment), so their results reach the fragments through the
 * fragment manager without help from this activity.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar bar = getSupportActionBar();
        bar.show();
        bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        bar.setElevation(0);
        bar.setTitle("");

        if (savedInstanceState == null) {
            LoginSigninFragment fragment = new LoginSigninFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(R.id.al_main_fragment, fragment).commit();
        }

        findViewById(R.id.al_register_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
