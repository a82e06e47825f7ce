/*
 * Shows the glass notes how-to page in a WebView, picking the page by the user's base language
 * stored in UserPref. The default page is replaced only when the language is exactly Korean,
 * Chinese, Japanese or Portuguese. Any other value, including different casing, keeps the default.
 */
package com.wellanex.onthego.glass;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.UserPref;

public class GlassInfoActivity extends BaseActivity{
    @Bind(R.id.agi_webview) WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_info);
        setTitle("");
        // Views must be bound before loadUrl below, or webView would still be null.
        ButterKnife.bind(this);

        String language=new UserPref(this).getBaseLanguage();
        String bulletUrl="https://api-balancer.example:5000/glass_about/glass_how_to_android.html";
        if(language.equals("Korean"))
            bulletUrl="https://api-balancer.example:5000/glass_about/glass_how_to_korean_android.html";

        if(language.equals("Chinese"))
            bulletUrl="https://api-balancer.example:5000/glass_about/glass_how_to_chinese_android.html";

        if(language.equals("Japanese"))
            bulletUrl="https://api-balancer.example:5000/glass_about/glass_how_to_japanese_android.html";

        if(language.equals("Portuguese"))
            bulletUrl="https://api-balancer.example:5000/glass_about/glass_how_to_portuguese_android.html";
        // At most one of the checks above can match, since each compares against a different exact
        // string.
        webView.loadUrl(bulletUrl);
    }
}
