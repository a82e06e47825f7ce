/*
 * Shows a one-screen explanation image whose size depends on the user's base language, and on
 * "okay" moves on to the study flow main screen. onCreate binds the views, converts the chosen dp
 * size to pixels, writes it into the image view's layout params, and then sets the localized
 * image. onOkayClick starts the next activity, records in UserPref that the study flow home blink
 * has been shown, and closes this screen.
 */
package com.wellanex.onthego.general;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.studyflow.StudyflowMainActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;

public class SmartLearningInfoActivity extends BaseActivity {

    @Bind(R.id.asli_content_imageview) ImageView contentIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_learning_info);
        // contentIv stays null until this bind call, so every use of it must come after it.
        ButterKnife.bind(this);

        UserPref userPref = new UserPref(this);

        int width, height;

        //set image size (in dp) depending on the base language
        String language = userPref.getBaseLanguage();
        // getBaseLanguage must return a non-null value here, because equals is called on it.
        if (language.equals("Korean")) {
            width = 291;
            height = 414;
        } else if (language.equals("Portuguese")) {
            width = 301;
            height = 437;
        } else if (language.equals("Chinese")) {
            width = 215;
            height = 418;
        } else if (language.equals("Japanese")) {
            width = 301;
            height = 414;
        } else {
            width = 301;
            height = 437;
        }

        int widthInPx = Utils.dpToPx2(SmartLearningInfoActivity.this, width);
        int heightInPx = Utils.dpToPx2(SmartLearningInfoActivity.this, height);

        // The cast requires the image view's parent to be a LinearLayout. Width and height are
        // changed in place, then set back so the view is laid out at the new size.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentIv.getLayoutParams();
        layoutParams.width = widthInPx;
        layoutParams.height = heightInPx;
        contentIv.setLayoutParams(layoutParams);

        //set image with name
        String imageName = "smartlearning";

        // The image is looked up by the base name "smartlearning", and Utils picks the localized
        // drawable.
        Drawable imageDrawable = Utils.getLocalizedImage(imageName, SmartLearningInfoActivity.this);
        contentIv.setImageDrawable(imageDrawable);
    }

    @OnClick(R.id.asli_okay_textview)
    void onOkayClick() {
        startActivity(new Intent(SmartLearningInfoActivity.this, StudyflowMainActivity.class));
        new UserPref(SmartLearningInfoActivity.this).setStudyflowHomeBlinkShown(true);
        finish();
    }

}
