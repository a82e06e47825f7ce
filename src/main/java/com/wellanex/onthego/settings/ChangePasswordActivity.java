/*
 * Lets a user who did not sign in through Facebook change their password. The submit button hides
 * the keyboard, rejects Facebook-linked accounts, validates the three fields locally, and then
 * posts the old and new passwords. ChangePasswordResponseHandler reads the server's two-part
 * result code and responds with a success dialog that closes the screen, an error dialog, or a
 * forced logout. A separate link opens ForgotPasswordActivity.
 */
package com.wellanex.onthego.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.login.ForgotPasswordActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

	private static final String TAG = "Change Password";

	private EditText mCurrentEt;

	private EditText mNewPasswordEt;

	private EditText mConfirmPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ButterKnife.bind(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mCurrentEt = (EditText) findViewById(R.id.acp_current_pass_edittext);
		mNewPasswordEt = (EditText) findViewById(R.id.acp_new_pass_edittext);
		mConfirmPasswordEt = (EditText) findViewById(R.id.acp_confirm_pass_edittext);
		findViewById(R.id.acp_submit_button).setOnClickListener(new OnSubmitClickListener());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate just closes this screen; other menu items fall through
		// to the default handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a message in the shared info dialog, whose OK button only dismisses it. Any exception
	 * while building or showing the dialog is printed and swallowed, so the caller carries on.
	 */
	private void displayInfoDialog(String info) {
		try {
			View dialogView = Utils.createInfoDialog(this, info);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();
			dialog.show();
			Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike displayInfoDialog, dismissing this dialog also finishes the activity, and exceptions
	 * here are not caught.
	 */
	private void displaySuccessDialog() {
		View dialogView = Utils.createInfoDialog(this, "Your password has been successfully changed.");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ChangePasswordActivity.this.finish();
			}
		});
	}

	class OnSubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mConfirmPasswordEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mCurrentEt.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(mNewPasswordEt.getWindowToken(), 0);

			UserPref pref = new UserPref(ChangePasswordActivity.this);
			// A non-empty stored Facebook id ends the click with an explanatory dialog, and no
			// request is sent.
			if (!pref.getFacebookId().equals("")) {
				displayInfoDialog("As you used Facebook log in, you can’t change your password here. To change your password, you must go to Facebook.");
				return;
			}
			String currentStr = mCurrentEt.getText().toString();
			String newStr = mNewPasswordEt.getText().toString();
			String confirmStr = mConfirmPasswordEt.getText().toString();

			// Checks run in order and stop at the first failure: empty fields, then a new password
			// under 7 characters, then a mismatch. Example: new "abc12345" with confirm "abc1234"
			// passes the length check at 8 characters but fails the match.
			if (currentStr.equals("") || newStr.equals("") || confirmStr.equals("")) {
				displayInfoDialog("All field should be filled");
			} else if (newStr.length() < 7) {
				displayInfoDialog("Password should be at least 7 characters");
			} else if (!newStr.equals(confirmStr)) {
				displayInfoDialog("New Password and Confirm Password should be equal");
			} else {
				String url = "https://api-server.example:5000/change_password";
				// The request carries the base params from Macros.createParams plus the two
				// passwords. The confirm value is used only for the local check above.
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = Macros.createParams(ChangePasswordActivity.this);
				params.put("old_password", currentStr);
				params.put("new_password", newStr);
				client.post(url, params, new ChangePasswordResponseHandler());
			}
		}
	}

	@OnClick(R.id.acp_forgot_password)
	void onForgotPasswordClick() {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
	}
	/**
	 * Interprets the server reply. Only replies whose first result code equals CHANGE are acted
	 * on; any other first code produces no feedback.
	 */
	class ChangePasswordResponseHandler extends JsonHttpResponseHandler {

		private static final String CHANGE = "04";
		private static final String INCORRECT = "01";
		private static final String SUCCESS = "00";
		private static final String FACEBOOK = "02";
		private static final String INCORRENT_1 = "03";
		/**
		 * INCORRECT_USER has the same value as CHANGE, but it is compared against the second code,
		 * not the first.
		 */
		private static final String INCORRECT_USER = "04";
		private static final String LOGOUT = "98";
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// Prints the throwable and logs the error body when one was parsed, then shows a
			// generic retry message.
			throwable.printStackTrace();
			if (errorResponse != null) {
				Log.e(TAG, errorResponse.toString());
			}
			displayInfoDialog("Your password could not be changed. Please try again.");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			String[] result = JsonUtils.getResultCode(response);

			// Example: codes ["04","00"] show the success dialog; ["04","03"] shows Incorrect
			// Password; ["04","98"] forces a logout. A second code not listed here shows nothing.
			if (result[0].equals(CHANGE)) {
				if (result[1].equals(SUCCESS)) {
					displaySuccessDialog();
				} else if (result[1].equals(INCORRECT) || result[1].equals(INCORRENT_1)) {
					displayInfoDialog("Incorrect Password");
				} else if (result[1].equals(FACEBOOK)) {
					displayInfoDialog("Registered with Facebook");
				} else if (result[1].equals(INCORRECT_USER)) {
					displayInfoDialog("Incorrect user");
				} else if (result[1].equals(LOGOUT)) {
					Utils.forceLogout(ChangePasswordActivity.this);
				}
			}
		}
	}
}
