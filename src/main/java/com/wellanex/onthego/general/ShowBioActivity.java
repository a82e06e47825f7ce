/*
 * Shows text passed in the launching intent in a scrollable TextView. The screen is titled by the
 * "title" extra, or "Bio" when that extra is missing.
 */
package com.wellanex.onthego.general;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ShowBioActivity extends BaseActivity {
    @Bind(R.id.acb_bio_textview) TextView bioTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_bio);
        String bio  = getIntent().getStringExtra("bio");

        String title_str = getIntent().getStringExtra("title");
        if (title_str == null) {
            title_str = "Bio";
        }
        setTitle(title_str);

        ButterKnife.bind(this);

        // A missing "bio" extra gives null here, which shows as empty text.
        // ScrollingMovementMethod lets long text scroll inside the view itself.
        bioTv.setText(bio);
        bioTv.setMovementMethod(new ScrollingMovementMethod());
    }
}
