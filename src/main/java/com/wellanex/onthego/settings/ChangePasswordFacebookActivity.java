/*
 * Inflates the activity_change_password_facebook layout under a blank title and does nothing else.
 */
package com.wellanex.onthego.settings;

import android.os.Bundle;

import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;

public class ChangePasswordFacebookActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password_facebook);
		setTitle("");
	}
}
