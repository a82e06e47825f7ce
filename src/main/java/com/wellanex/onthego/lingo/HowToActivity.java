/*
 * Shows one how-to image, choosing the language version from the user's stored base language.
 */
package com.wellanex.onthego.lingo;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.UserPref;

public class HowToActivity extends BaseActivity {

    @Bind(R.id.aht_image_view) ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);
        setTitle("Lingo Bot How To");
        ButterKnife.bind(this);

        String baseLanguage = new UserPref(this).getBaseLanguage();
        // Four base languages get their own image, and any other value keeps this default. The
        // string match is exact and case-sensitive, so "korean" gets the default.
        int drawableId = R.mipmap.ic_lingo_how_to;
        switch (baseLanguage) {
            case "Korean":
                drawableId = R.mipmap.ic_lingo_how_to_korean;
                break;
            case "Chinese":
                drawableId = R.mipmap.ic_lingo_how_to_chinese;
                break;
            case "Japanese":
                drawableId = R.mipmap.ic_lingo_how_to_japanese;
                break;
            case "Portuguese":
                drawableId = R.mipmap.ic_lingo_how_to_portuguese;
                break;
        }

        // Glide loads the chosen drawable resource into the image view bound above.
        Glide.with(this).load(drawableId).into(imageView);
    }
}
