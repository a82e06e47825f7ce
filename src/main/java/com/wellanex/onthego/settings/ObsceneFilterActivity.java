/*
 * Lets the user choose between a normal and a strict obscenity filter. The stored setting decides
 * which checkmark is visible. Tapping either label posts the choice to the server, saves it
 * locally on success, and closes the screen.
 */
package com.wellanex.onthego.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ObsceneFilterActivity extends BaseActivity {

	@Bind(R.id.abf_normal_check) ImageView normalCk;
	@Bind(R.id.abf_strict_check) ImageView strictCk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obscene_filter);
		ButterKnife.bind(this);

		UserPref pref = new UserPref(this);
		// A stored value of 1 shows the normal checkmark; any other value shows the strict one.
		if (pref.getObsceneCheck() == 1) {
			normalCk.setVisibility(View.VISIBLE);
		} else {
			strictCk.setVisibility(View.VISIBLE);
		}
	}
	@OnClick(R.id.abf_normal_textview)
	void onNormal() {
		// Normal maps to 1 and strict to 0, in both the request and the stored preference.
		updateFilter(1);
	}

	@OnClick(R.id.abf_strict_textview)
	void onStrict() {
		updateFilter(0);
	}

	private void updateFilter(final int filter) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = Macros.createParams(this);
		params.put("obscene_check", String.valueOf(filter));
		client.post(this, "https://api-server.example:5000/update_obscene_filter", params,
				new OTGJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
						showNetworkError();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						hideNetworkError();
						// The preference is written only when the second result code is "00".
						if (JsonUtils.getResultCode(response)[1].equals("00")) {
							UserPref pref = new UserPref(ObsceneFilterActivity.this);
							pref.setObsceneCheck(filter);
						}
						// The screen closes after any parsed reply, whether it succeeded or not. A
						// failed request leaves the screen open with the network error shown.
						finish();
					}
				});
	}
}
