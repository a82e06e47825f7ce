/*
 * Lets the user choose private or public for a GlassPad received under "glass", then saves the pad
 * and returns it. The choice is held as an int and starts at public. Each tap restyles the two
 * text views as a segmented toggle. Complete writes the choice into the pad and saves it, and on
 * success returns the pad with RESULT_OK.
 */
package com.wellanex.onthego.glass.create;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.glass.GlassPad;

public class GlassVisibilityActivity extends BaseActivity {

    private GlassPad pad;
    /**
     * 1 means public and 0 means private. Only these two values are ever assigned.
     */
    private int isPublic;

    @Bind(R.id.agv_private_textview)
    TextView privateTv;
    @Bind(R.id.agv_public_textview)
    TextView publicTv;
    @Bind(R.id.agv_complete_textview)
    TextView completeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_visibility);
        ButterKnife.bind(this);

        pad = getIntent().getParcelableExtra("glass");
        if (pad == null) {
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish();
        }

        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        // The default result is a cancel, so leaving with back reports no change. Starting at 1
        // means that pressing complete without a tap saves the pad as public.
        isPublic = 1;
        setResult(RESULT_CANCELED);

    }

    @OnClick({R.id.agv_private_textview, R.id.agv_public_textview})
    void onVisibilityChange(View v) {
        // Only the public view's id gives 1, so a tap on the private view gives 0.
        isPublic = v.getId() == R.id.agv_public_textview ? 1 : 0;
        if (isPublic == 1) {
            privateTv.setBackgroundResource(R.drawable.background_glass_visibility_unselected_left);
            privateTv.setTextColor(Color.WHITE);
            publicTv.setBackgroundResource(R.drawable.background_glass_visibility_selected_right);
            publicTv.setTextColor(Color.BLACK);
        } else if (isPublic == 0) {
            privateTv.setBackgroundResource(R.drawable.background_glass_visibility_selected_left);
            privateTv.setTextColor(Color.BLACK);
            publicTv.setBackgroundResource(R.drawable.background_glass_visibility_unselected_right);
            publicTv.setTextColor(Color.WHITE);
        }
    }

    @OnClick(R.id.agv_complete_textview)
    void onCompleteClick() {
        // The button is dimmed and disabled while the save runs, so another tap can't start a
        // second save. The callback turns it back on for every outcome.
        completeTv.setAlpha(0.3f);
        completeTv.setClickable(false);
        pad.setPublic(isPublic);
        pad.save(this, new GlassPad.OnPadProcessListener() {
            @Override
            public void onDone(boolean success, boolean networkError) {
                completeTv.setAlpha(1f);
                completeTv.setClickable(true);
                // A failure without a network error leaves the screen open with the button active,
                // ready for a retry.
                if (networkError) {
                    showNetworkError();
                } else {
                    hideNetworkError();
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("glass", pad);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

}
