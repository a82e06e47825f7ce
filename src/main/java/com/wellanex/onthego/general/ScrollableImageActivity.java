/*
 * Shows an about page in a WebView. onCreate sets the layout, clears the title, binds mainWv and
 * loads one of five pages, chosen by the base language stored in UserPref.
 */
package com.wellanex.onthego.general;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.UserPref;

public class ScrollableImageActivity extends AppCompatActivity {
    @Bind(R.id.asi_main_webview) WebView mainWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_image);
        setTitle("");
        // Must follow setContentView, because binding looks the web view up in the activity's
        // content.
        ButterKnife.bind(this);

        // Pick the about page matching the user's base language, English by default
        String url = "https://service-host.example:5000/about_new/new_about_english_android.html";
        // Matching is exact and case-sensitive, so "korean" or any value not listed keeps the
        // English page.
        String mLang = (new UserPref(this)).getBaseLanguage();
        if (mLang.equals("Korean")) {
            url = "https://service-host.example:5000/about_new/new_about_korean_android.html";
        } else if (mLang.equals("Chinese")) {
            url = "https://service-host.example:5000/about_new/new_about_chinese_android.html";
        } else if (mLang.equals("Japanese")) {
            url = "https://service-host.example:5000/about_new/new_about_japanese_android.html";
        } else if (mLang.equals("Portuguese")) {
            url = "https://service-host.example:5000/about_new/new_about_portuguese_android.html";
        }
        mainWv.loadUrl(url);
    }
}
