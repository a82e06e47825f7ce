/*
 * Base for the studyflow creation screens: it removes the action bar shadow when there is an
 * action bar, sets the status bar to white while resumed, and sets it back to blue on pause.
 */
package com.wellanex.onthego.studyflow.create;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class BaseActivity extends com.wellanex.onthego.general.BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        setStatusBarColorWhite();
    }

    @Override
    public void onPause(){
        super.onPause();
        setStatusBarColorBlue();
    }
}
