/*
 * Shows a localized info image sized for the user's base language, with an okay button. onCreate
 * reads the type and flow extras, binds the views, and sets the image's size before loading the
 * image. Tapping okay opens SmartLearningInfoActivity and closes this screen, so Back does not
 * return here.
 */
package com.wellanex.onthego.studyflow;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.SmartLearningInfoActivity;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

public class StudyflowInfoAlertActivity extends BaseActivity {
    @Bind(R.id.asia_content_imageview) ImageView contentIv;

    private int type;
    private Studyflow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_info_alert);
        type = getIntent().getIntExtra("type",0);
        flow = getIntent().getParcelableExtra("flow");

        ButterKnife.bind(this);
        String language = new UserPref(this).getBaseLanguage();

        // The width in dp depends on the language and defaults to 260 for English or any unlisted
        // language. For example, Korean gives 305. The height is a fixed 396.
        int width = 260;
        if (language.equals("Korean")) {
            width = 305;
        } else if (language.equals("Portuguese")) {
            width = 291;
        } else if (language.equals("Chinese")) {
            width = 269;
        } else if (language.equals("Japanese")) {
            width = 317;
        }
        int height = 396;

        // This cast requires the image's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentIv.getLayoutParams();
        params.width = Utils.dpToPx2(this, width);
        params.height = Utils.dpToPx2(this, height);
        contentIv.setLayoutParams(params);

        contentIv.setImageDrawable(Utils.getLocalizedImage("studyflow_info", this));
    }

    /**
     * finish() runs right after startActivity, so the info screen replaces this one in the back
     * stack.
     */
    @OnClick(R.id.asia_okay_textview)
    void onOkayClick() {
        Intent intent = new Intent(StudyflowInfoAlertActivity.this, SmartLearningInfoActivity.class);
        startActivity(intent);
        finish();
    }
}
