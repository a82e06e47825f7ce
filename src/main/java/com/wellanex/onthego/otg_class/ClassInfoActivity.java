/*
 * Shows a class guide page in a web view, picking the page from the user's stored base language.
 */
package com.wellanex.onthego.otg_class;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.UserPref;

public class ClassInfoActivity extends BaseActivity {
    @Bind(R.id.aci_webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which finds and runs this class's
        // binder; binding earlier would find no web view and throw.
        setContentView(R.layout.activity_class_info);

        setTitle("");
        ButterKnife.bind(this);

        String urlSource = "https://guide-server.example:5000/class/class_guide_english_android.html";

        // The guide page is chosen by the user's base language; English is the fallback.
        String userLang = new UserPref(this).getBaseLanguage();
        // equals matches exact strings, so a value such as "korean" in lower case does not match
        // and the English page is kept.
        if (userLang.equals("Korean")) {
            urlSource = "https://guide-server.example:5000/class/class_guide_korean_android.html";
        } else if (userLang.equals("Chinese")) {
            urlSource = "https://guide-server.example:5000/class/class_guide_chinese_android.html";
        } else if (userLang.equals("Japanese")) {
            urlSource = "https://guide-server.example:5000/class/class_guide_japanese_android.html";
        } else if (userLang.equals("Portuguese")) {
            urlSource = "https://guide-server.example:5000/class/class_guide_portuguese_android.html";
        }

        // The chosen page is loaded once in onCreate; nothing here reloads it if the language
        // changes later.
        webView.loadUrl(urlSource);
    }
}
