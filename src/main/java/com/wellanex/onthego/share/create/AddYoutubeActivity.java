/*
 * Lets the user enter a YouTube URL, extracts a video id, confirms through the YouTube Data API
 * that the video exists and previews it in an embedded player, then returns the id as a RESULT_OK
 * youtube_id extra. YoutubeUrlTextWatcher parses the field shortly after each edit and calls
 * testAndLoadYoutubeId. On success it stores youtubeId, shows the player and calls loadYoutubeId;
 * on rejection it calls alertInvalidUrl and clearLoaded. The pasted flag, raised through
 * MSEditText's paste callback, decides whether a bad URL alerts or is silently ignored during
 * typing.
 */
package com.wellanex.onthego.share.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.YoutubeTitleRetriever;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AddYoutubeActivity extends BaseActivity {
	@Bind(R.id.aay_youtube_playerview)
	YouTubePlayerView playerView;
	@Bind(R.id.aay_youtube_url_edittext)
	MSEditText youtubeUrlEt;
	@Bind(R.id.aay_remove_youtube_imageview)
	ImageView removeYoutubeIv;
	/**
	 * Set only in onInitSuccess and null until then, so loading a video must wait for it.
	 */
	private YouTubePlayer player;
	/**
	 * Id of the verified or prefilled video now shown. clearLoaded sets it to null, and the add
	 * menu reads it.
	 */
	private String youtubeId;
	/**
	 * True from a paste until the resulting URL is accepted or rejected, and only while it is true
	 * does a bad URL produce an alert.
	 */
	private boolean pasted = false;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_youtube);
		setTitle("");
		ButterKnife.bind(this);
		final WeakReference<AddYoutubeActivity> activityRef = new WeakReference<>(this);

		String youtubeIdStr = getIntent().getStringExtra("youtube_id");

		// The URL text is set before the watcher is added at the end of onCreate, so this
		// prefilled id is never checked through the API.
		if(youtubeIdStr != null && !youtubeIdStr.equals("")) {
			youtubeId = youtubeIdStr;
			youtubeUrlEt.setText("https://www.youtube.com/watch?v=" + youtubeId);
			// The player is assigned only in onInitSuccess, which loads the id if this runs first;
			// any failure here is only printed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// One second later the player and remove icon are shown, whether or not
						// the player has finished initializing.
						activityRef.get().playerView.setVisibility(View.VISIBLE);
						activityRef.get().removeYoutubeIv.setVisibility(View.VISIBLE);

						if(activityRef.get().player != null) activityRef.get().loadYoutubeId();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		}

		Utils.disableEntireView(playerView, false);

		playerView.initialize(new YouTubePlayerInitListener() {
			@Override
			public void onInitSuccess(@NonNull  YouTubePlayer initializedYouTubePlayer) {
				activityRef.get().player = initializedYouTubePlayer;
				// This loads only if the delayed runnable has already made the view visible.
				// Otherwise that runnable does the load, so whichever of the two runs second loads
				// the prefilled id.
				if(activityRef.get().youtubeId != null && activityRef.get().playerView.getVisibility() == View.VISIBLE) {
					activityRef.get().loadYoutubeId();
				}
			}
		}, true);
		// The watcher holds the activity weakly. The paste listener below only raises the flag
		// that the watcher's delayed check reads.
		youtubeUrlEt.addTextChangedListener(new YoutubeUrlTextWatcher(this));
		youtubeUrlEt.addMonitoringListener(new MSEditText.MSEditTextListener() {
			@Override
			public void onPaste() {
				activityRef.get().pasted = true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Without an id the menu stays empty, so the add item is offered only after a video is
		// shown. clearLoaded and loadYoutubeId invalidate the menu so this runs again.
		if(youtubeId != null && !youtubeId.equals("")) {
			inflater.inflate(R.menu.menu_add_youtube, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.may_add:
				Intent intent = new Intent();
				// This is the last id that was loaded or prefilled, which is not always what the
				// URL field now holds.
				intent.putExtra("youtube_id", youtubeId);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releasing the player view frees the embedded player when the screen is destroyed.
		playerView.release();
	}

	@OnClick(R.id.aay_remove_youtube_imageview)
	void onRemoveClick() {
		// Clearing runs first so the player hides at once. The empty text then reaches the
		// watcher, whose check returns straight away on an empty string.
		clearLoaded();
		youtubeUrlEt.setText("");
	}

	private void alertInvalidUrl() {
		SpannableString str = new SpannableString("Not Valid Youtube URL" +
				"\n\nPlease check if the URL is valid." +
				"\nShortened URL is not accepted.");
		// The heading "Not Valid Youtube URL" is 21 characters and drawn at 8/9 size. The body
		// starts at 22, which skips the newline after the heading, and is drawn at 5/6 size.
		str.setSpan(new RelativeSizeSpan(0.88888889f), 0 ,21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new RelativeSizeSpan(0.83333333f), 21 + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Utils.createAlert(this, str);
	}

	private void clearLoaded() {
		youtubeId = null;
		// INVISIBLE keeps the player's space in the layout, while GONE lets the remove icon
		// collapse.
		playerView.setVisibility(View.INVISIBLE);
		removeYoutubeIv.setVisibility(View.GONE);
		supportInvalidateOptionsMenu();
	}

	private void loadYoutubeId() {
		// Cues the video at 0 seconds without playing it. player must already be set.
		player.cueVideo(youtubeId, 0);
		final WeakReference<AddYoutubeActivity> activityRef = new WeakReference<>(this);
		// The title arrives asynchronously and is written into the player's own title bar.
		new YoutubeTitleRetriever(this).getYoutubeTitle(youtubeId, new YoutubeTitleRetriever.YoutubeTitleLoadListener() {
			@Override
			public void titleLoaded(String title) {
				activityRef.get().playerView.getPlayerUIController().setVideoTitle(title);
			}
		});
		// Invalidating makes onCreateOptionsMenu run again, so the add item appears now that
		// youtubeId is set.
		supportInvalidateOptionsMenu();
	}

	class YoutubeUrlTextWatcher implements TextWatcher {
		private WeakReference<AddYoutubeActivity> activityRef;

		public YoutubeUrlTextWatcher(AddYoutubeActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(final Editable editable) {
			int len = editable.length();

			// Removing character styles strips formatting that pasted text may carry, leaving
			// plain text in the field.
			Object spans[] = editable.getSpans(0, len, Object.class);
			for (Object span: spans) {
				if (span instanceof CharacterStyle){
					editable.removeSpan(span);
				}
			}

			// Each edit schedules its own check 100 ms later, and the check reads the field as it
			// is at that moment. This lets the pasted flag, raised just after the paste's edit,
			// already be set when the check runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					String url = editable.toString();
					// Empty text, such as after onRemoveClick, is ignored without an alert.
					if(url.equals("")) return;
					String youtubeId = "";
					boolean isValid = false;

					if(!url.equals("")) {
						if(url.contains("www.youtube.com") && url.contains("v=")) {
							String []split = url.split("v=", -1);
							youtubeId = split[1];
							if (youtubeId.contains("&")) youtubeId = youtubeId.split("&", -1)[0];
							isValid = true;
						} else if(url.contains("youtu.be")) {
							String []split = url.split("/", -1);
							youtubeId = split[split.length - 1];
							if (youtubeId.contains("?")) youtubeId = youtubeId.split("\\?", -1)[0];
							isValid = true;
						}
					}

					if(isValid) {
						testAndLoadYoutubeId(youtubeId);
					} else if(pasted) {
						activityRef.get().alertInvalidUrl();
						activityRef.get().clearLoaded();
						activityRef.get().pasted = false;
					}

				}
			}, 100);
		}
	}

	/**
	 * Asks the YouTube Data API videos endpoint about the id and counts exactly one returned item
	 * as an existing video, which is then stored and previewed.
	 */
	private void testAndLoadYoutubeId(@NonNull final String youtubeId) {
		if(youtubeId.equals("")) {
			if(pasted) {
				pasted = false;
				alertInvalidUrl();
				clearLoaded();
			}

			return;
		}

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// part=id asks for ids only, which is enough to test whether the video exists.
		params.put("part", "id");
		params.put("key", "YOUR_YOUTUBE_API_KEY");
		params.put("id", youtubeId);
		final WeakReference<AddYoutubeActivity> activityRef = new WeakReference<>(this);

		httpClient.get("https://www.googleapis.com/youtube/v3/videos", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Zero items means no video matched. That is ignored for a typed URL, but a pasted
				// one gets the alert and is cleared.
				if(JsonUtils.getJSONArray(response, "items").length() == 1) {
					activityRef.get().pasted = false;
					activityRef.get().youtubeId = youtubeId;
					activityRef.get().playerView.setVisibility(View.VISIBLE);
					activityRef.get().removeYoutubeIv.setVisibility(View.VISIBLE);
					activityRef.get().loadYoutubeId();
				} else if(pasted) {
					activityRef.get().pasted = false;
					activityRef.get().alertInvalidUrl();
					activityRef.get().clearLoaded();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// A failed request alerts and clears whether or not the URL was pasted, unlike the
				// zero-item case above.
				activityRef.get().pasted = false;
				activityRef.get().alertInvalidUrl();
				activityRef.get().clearLoaded();
			}
		});
	}
}
