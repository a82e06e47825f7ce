/*
 * Lists the accounts the signed-in user has blocked, pages them in from the server, and lets a tap
 * on a row unblock that account after confirmation. Every onResume reloads from offset zero. When
 * the adapter binds the last row, it asks for the next twenty rows. A page that comes back empty
 * sets mAllloaded, which stops further paging. The users list is shared by the adapter and the
 * response handlers, and a successful unblock triggers the same reload.
 */
package com.wellanex.onthego.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedUsersActivity extends BaseActivity {

	@Bind(R.id.abu_main_recyclerview)
	RecyclerView mainRv;

	private BlockedUserAdapter mAdapter;
	/**
	 * Rows in display order. A response for offset zero replaces this list, and later pages append
	 * to it.
	 */
	private ArrayList<User> users;

	/**
	 * Set once a page returns no rows, and cleared by every reload so paging can resume.
	 */
	private boolean mAllloaded;
	/**
	 * True from sending a page request until its response or failure arrives; it guards the
	 * load-more trigger in onBindViewHolder.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_users);
		setTitle("Blocked Users");
		ButterKnife.bind(this);

		users = new ArrayList<>();

		mAdapter = new BlockedUserAdapter();
		mainRv.setAdapter(mAdapter);
		mainRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the screen comes back to the front, including
		// right after onCreate.
		reloadBlockedUsers();
	}

	private void reloadBlockedUsers() {
		mAllloaded = false;
		// Refetches from offset zero with a limit equal to the rows already shown. For example,
		// after scrolling through two pages of 20, a reload asks for 40 rows. On the first resume
		// the list is still empty, so the limit sent is 0.
		loadBlockedUsers(0, users.size());
	}

	private void loadBlockedUsers(final int start, int limit) {
		final AsyncHttpClient client = new OTGHttpClient();
		RequestParams params = Macros.createParams(this);
		params.put("num_of_posts", String.valueOf(start));
		params.put("limit_posts", String.valueOf(limit));
		mLoading = true;
		client.get(this, "https://api-server.example:5000/get_blocked_users", params,
				new OTGJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
						mLoading = false;
						showNetworkError();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						mLoading = false;
						hideNetworkError();
						// Rows are applied only when index 1 of the result code is "00". With any
						// other code the list and mAllloaded are left untouched.
						if (JsonUtils.getResultCode(response)[1].equals("00")) {
							JSONArray blockedUsers = JsonUtils.getJSONArray(response, "data");
							ArrayList<User> newUsers = new ArrayList<>();
							for (int i = 0; i < blockedUsers.length(); i++) {
								JSONObject obj = JsonUtils.getJSONObjectFromArray(blockedUsers, i);
								User user = new User(obj);
								newUsers.add(user);
							}
							if (newUsers.isEmpty()) {
								// Nothing more on the server; stop paging
								mAllloaded = true;
							}
							// A response for offset zero replaces the list outright, so users
							// missing from the new reply drop out. Later offsets append instead.
							if (start == 0) {
								users = newUsers;
							} else {
								users.addAll(newUsers);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Binds users to rows and also drives paging: binding the last row starts the next request.
	 */
	class BlockedUserAdapter extends RecyclerView.Adapter<BlockedUserHolder> {
		@Override
		public BlockedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(BlockedUsersActivity.this).inflate(R.layout.container_blocked_user, parent, false);
			return new BlockedUserHolder(itemView);
		}

		@Override
		public void onBindViewHolder(BlockedUserHolder holder, int position) {
			User user = users.get(position);
			holder.setUser(user);
			// Load more
			if (!mAllloaded && !mLoading && position == users.size() - 1) {
				loadBlockedUsers(users.size(), 20);
			}
		}

		@Override
		public int getItemCount() {
			return users.size();
		}
	}

	/**
	 * Holds one row's views and the User last bound to it. A tap anywhere on the row opens the
	 * unblock confirmation.
	 */
	class BlockedUserHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.cbu_profile_imageview) ImageView profileIv;
		@Bind(R.id.cbu_name_textview) TextView nameTv;

		/**
		 * Replaced on every rebind, so the unblock request uses whichever user the row shows at
		 * the moment of the tap.
		 */
		private User user;

		public BlockedUserHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUnblockClick();
				}
			});
		}

		public void setUser(User user) {
			this.user = user;
			Picasso.with(BlockedUsersActivity.this).load(user.getProfileImage()).transform(new CircleTransform()).into(profileIv);
			nameTv.setText(user.getName());
		}

		/**
		 * Reuses the shared info dialog layout: its OK button is relabelled Unblock, and the
		 * cancel button and the border between the two buttons are made visible.
		 */
		void onUnblockClick() {
			View dialogView = Utils.createInfoDialog(BlockedUsersActivity.this, "Are you sure to unblock this user?");
			TextView infoTv = (TextView) dialogView.findViewById(R.id.dai_info_textview);
			infoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			AlertDialog.Builder builder = new AlertDialog.Builder(BlockedUsersActivity.this);
			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();
			dialog.show();
			Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
			okButton.setText("Unblock");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					AsyncHttpClient client = new OTGHttpClient();
					RequestParams params = Macros.createParams(BlockedUsersActivity.this);
					// The server is told whom to unblock by the bound user's id, sent as a string.
					params.put("user_id", String.valueOf(user.getId()));
					client.delete("https://api-server.example:5000/unblock_user", params,
							new OTGJsonHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
									showNetworkError();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									hideNetworkError();
									// A successful unblock reloads from offset zero so the list
									// reflects the server's current blocked set.
									reloadBlockedUsers();
								}
							});
				}
			});
			dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
			Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
			cancelButton.setText("Cancel");
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
}
