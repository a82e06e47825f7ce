/*
 * Displays one of four server-hosted HTML pages in a WebView. The integer "type" extra chooses the
 * page and title, and the screen is kept on while the page is open.
 */
package com.wellanex.onthego.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellanex.onthego.R;

public class HtmlShowerActivity extends AppCompatActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_shower);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int intentType = getIntent().getIntExtra("type", 0);
		String url = "terms";
		String title = "Terms Of Use";
		// Type 0, a missing extra, or any unlisted value gives the terms page. Example: type 3
		// loads teacher/teachers_guide_android.html with an empty title.
		if (intentType == 0) {
			url = "terms";
			title = "Terms Of Use";
		} else if (intentType == 1) {
			url = "know";
			title = "Grades and Facts";
		} else if (intentType == 2) {
			url = "privacy";
			title = "Privacy Policy";
		} else if (intentType == 3) {
			url = "teacher/teachers_guide_android";
			title = "";
		}

		setTitle(title);

		mWebView = (WebView) findViewById(R.id.atou_webview);
		mWebView.loadUrl("https://api-server.example:5000/"+url+".html");
	}
}
