/*
 * Shows a help page in a WebView, choosing the page by the user's base language from UserPref. The
 * choice is made once in onCreate, and the page loads right after binding.
 */
package com.wellanex.onthego.studyflow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.UserPref;

public class StudyflowInfoActivity extends AppCompatActivity {
    @Bind(R.id.asi_webview) WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studyflow_info);
        setTitle("");
        ButterKnife.bind(this);

        String language = new UserPref(this).getBaseLanguage();

        // The English page is the default. Korean, Chinese, Japanese and Portuguese each replace
        // it with their own page, and any other language keeps the English one.
        String url = "https://flow-api.example:5000/flow/android_studyflow_english.html";
        if (language.equals("Korean")) {
            url = "https://flow-api.example:5000/flow/android_studyflow_korean.html";
        } else if (language.equals("Chinese")) {
            url = "https://flow-api.example:5000/flow/android_studyflow_chinese.html";
        } else if (language.equals("Japanese")) {
            url = "https://flow-api.example:5000/flow/android_studyflow_japanese.html";
        } else if (language.equals("Portuguese")) {
            url = "https://flow-api.example:5000/flow/android_studyflow_portuguese.html";
        }

        webView.loadUrl(url);
    }
}
