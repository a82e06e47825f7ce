/*
 * Full-screen chooser shown without an action bar that either opens the tutorial video player or
 * just closes. Both choices finish this screen.
 */
package com.wellanex.onthego.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.TutorialVideoPlayerActivity;

public class TutorialSelectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_selection);
        getSupportActionBar().hide();
        // Binding comes after setContentView because the click targets are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.ats_tutorial_imageview)
    void onTutorialClick() {
        startActivity(new Intent(TutorialSelectionActivity.this, TutorialVideoPlayerActivity.class));
        // Finishing right after starting the player means Back from the video goes to the screen
        // below, not back here.
        finish();
    }

    @OnClick(R.id.ats_get_started_textview)
    void onGetStartedClick() {
        finish();
    }
}
