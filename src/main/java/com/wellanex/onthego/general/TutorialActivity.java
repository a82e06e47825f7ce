/*
 * Shows a web tutorial page in a WebView, with an action-bar panel for opening the page in an
 * external browser or copying its address. onCreate installs a client that keeps navigation inside
 * the WebView but hands YouTube and Google Play pages to another app and closes this screen. It
 * then loads the address from the "url" extra or a built-in default. The url field keeps that
 * starting address, and both panel actions use it.
 */
package com.wellanex.onthego.general;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;

public class TutorialActivity extends BaseActivity {

    @Bind(R.id.at_menu_container) LinearLayout menuCt;
    @Bind(R.id.at_link_copied_textview) TextView linkCopiedTv;

    /**
     * Set once in onCreate and never updated by navigation, so the panel actions always act on the
     * starting address.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);

        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView mainWv = (WebView) findViewById(R.id.at_main_webview);

        mainWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An opaque address such as about:blank has no host, so it returns early and the
                // contains checks below never run on null.
                if (Uri.parse(url).getHost() == null) {
                    return;
                }
                // Matching is by substring, so a host like m.youtube.com also matches. The
                // finished page is reopened by whichever app handles the VIEW intent, and this
                // screen closes.
                if (Uri.parse(url).getHost().contains("youtube.com")) {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(viewIntent);
                    finish();
                } else if (Uri.parse(url).getHost().contains("play.google.com")) {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(viewIntent);
                    finish();
                }
            }
        });

        url = getIntent().getStringExtra("url");
        // An absent or empty extra falls back to the built-in address.
        if (url == null || url.equals("")) {
            url = "https://goo.gl/cNtO5t";
        }
        mainWv.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.mt_more) {
            menuCt.setVisibility(View.VISIBLE);
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.at_open_in_browser)
    void onOpenBrowserClick() {
        menuCt.setVisibility(View.GONE);
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(viewIntent);
    }

    @OnClick(R.id.at_copy_link)
    void onCopyLinkClick() {
        menuCt.setVisibility(View.GONE);
        // The clip is set only when the clipboard service is available, but the confirmation below
        // is shown either way.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", url);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }

        linkCopiedTv.setVisibility(View.VISIBLE);
        // Each copy schedules its own hide after 5000 ms. With two copies made 2 s apart, the
        // first timer hides the text 3 s after the second copy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                linkCopiedTv.setVisibility(View.GONE);
            }
        }, 5000);
    }

}
