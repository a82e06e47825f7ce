package com.wellanex.onthego.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.wellanex.onthego.BuildConfig;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

/**
 * App information: the version this build carries. Started with no extras from the settings
 * screen and the Settings tab.
 */
public class AppInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("App Info");

		TextView versionTv = (TextView) findViewById(R.id.aai_version_textview);
		versionTv.setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
