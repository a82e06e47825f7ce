/*
 * Searches one user's posts and shows the results in a single list that mixes expressions, builds
 * and shares, with inline audio, video, panorama, link-preview and YouTube players. Every edit of
 * the search box sends a fresh request, WordsResponseHandler parses the reply into WordsAdapter,
 * and binding the last row asks for the next page. That same handler applies like and unlike
 * replies to the row index it was built with, and the row listeners find their row through view
 * tags set in getView. Audio state lives in activity fields shared by the row click listeners, the
 * progress broadcast receiver, updateUI and stopPlayingAudio.
 */
package com.wellanex.onthego.me;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.build.BuildDetailActivity;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.general.YoutubePlayerActivity;
import com.wellanex.onthego.lecture.LectureDetailActivity;
import com.wellanex.onthego.lingo.LingoBotSelectionActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.lingo.Topic;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.objects.otg_class.StudyNote;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.otg_class.ClassDetailActivity;
import com.wellanex.onthego.share.PanoDetailActivity;
import com.wellanex.onthego.share.ShareDetailActivity;
import com.wellanex.onthego.share.SharePostContainer;
import com.wellanex.onthego.share.TagSearchActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.useful_expression.UsefulExpressionContainer;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.object_cache.ClassCacheManager;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.ui.CancelableTarget;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheet;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.PanoLoaderAsyncTask;
import com.wellanex.onthego.utils.ui.RoundedCornerTransform;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds search, paging and playback state for one screen. The adapter's items are plain Objects,
 * so every consumer checks the class (UsefulExpression, Build or Share) before casting.
 */
public class UserPostSearchActivity extends BaseActivity {
    /**
     * Filled by the generated binder in this package, which writes the field directly, so it
     * cannot be private and must not be used before ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.aups_main_list)
    ListView mListView;

    /**
     * Request code passed to startActivityForResult for the full-screen YouTube player;
     * onActivityResult matches it to restore the playback time.
     */
    private static final int INTENT_YOUTUBE_PLAYER = 2;

    private EditText searchEt;
    /**
     * The latest text of the search box. Response handlers compare against it to drop replies for
     * older queries, and the highlighting code reads its length and words.
     */
    private String searchQuery;

    /**
     * Whose posts are searched: the "userId" extra, or the logged-in user's id when the extra is
     * missing or 0.
     */
    private int userId;
    private WordsAdapter mAdapter;
    /**
     * Set when a page request returns no items; while true, binding the last row requests nothing
     * more. A delete reply resets it before reloading.
     */
    private boolean mAllLoaded;
    /**
     * Guards paging so only one next-page request is in flight. getView sets it, and a page-mode
     * handler clears it on success or failure.
     */
    private boolean mLoadingMore;
    /**
     * Intent of the audio service most recently built in onSoundButtonPressed; stopPlayingAudio
     * passes it to stopService.
     */
    private Intent mServiceIntent;
    /**
     * The playing row's seek bar and its loading spinner. The spinner is shown while the service
     * starts and hidden once updateUI receives progress.
     */
    private ProgressBar mSeekbar, mSeekBarProgressBar;
    /**
     * The play button of a sound-only row or the overlay icon of a photo-with-sound row. The click
     * listeners keep at most one of them set, and which one is set picks the branch taken in
     * onSoundButtonPressed, updateUI and stopPlayingAudio.
     */
    private ImageView mPlayBut, mSpictIv;

    /**
     * Playback state machine: neither flag set means start, playing and not paused means pause,
     * paused means resume. stopPlayingAudio clears both.
     */
    private boolean boolMusicPlaying = false, boolMusicPaused = false;
    /**
     * True between registerReceiver in playAudioService and the unregister in stopPlayingAudio, so
     * the receiver is unregistered only once; Android throws when unregistering a receiver that is
     * not registered.
     */
    private boolean mBroadcastIsRegistered;

    /**
     * Track length in milliseconds from the latest progress broadcast; it becomes the seek bar
     * maximum.
     */
    private int mSeekMax;
    /**
     * Share whose audio is active. onSoundButtonPressed compares against it, and updateUI reads
     * its looping flag when the track nears its end.
     */
    private Share playingShare;
    /**
     * Time labels of the playing sound row, written by updateUI and reset to 00:00 by
     * stopPlayingAudio.
     */
    private TextView mTotalTimeTv, mCurrentTimeTv;
    /**
     * Inline player of the row that last opened the full-screen player; onActivityResult re-cues
     * it at the returned time.
     */
    private YouTubePlayer recentlyPlayedYoutubePlayer = null;

    /**
     * Share for which the action sheet was last opened. The sheet callbacks read this field rather
     * than a local, so opening the sheet on another row changes what later callbacks act on.
     */
    private Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post_search);
        ButterKnife.bind(this);
        // Inflated without a parent and given MATCH_PARENT action-bar params so the search box
        // fills the whole bar.
        View v = View.inflate(this, R.layout.container_search, null);
        ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(v, p);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Blank title so only the custom search view shows in the bar.
        getSupportActionBar().setTitle("");

        searchEt = (EditText) v.findViewById(R.id.cs_search_edittext);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
                loadShare(0, 0);
            }
        });
        // Focuses the search box so typing can start right away.
        searchEt.requestFocus();

        // A missing extra yields 0, which falls back to the logged-in user's id.
        userId = getIntent().getIntExtra("userId", 0);
        if (userId == 0) {
            userId = new UserPref(this).getUserId();
        }

        // The adapter starts empty; the first rows arrive only after the first edit of the search
        // box.
        mAdapter = new WordsAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        stopPlayingAudio();
        super.onDestroy();
    }

    /**
     * Shows a one-button info dialog whose OK button dismisses it. Any exception while building or
     * showing it is printed and swallowed.
     */
    private void displayInfoDialog(String info) {
        try {
            final View dialogView = Utils.createInfoDialog(this, info);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setView(dialogView);

            final AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one search request. Three call shapes occur: (0, 0) for a new search, (getCount(), 0)
     * for the next page after the rows already shown, and (0, count) after a delete to reload as
     * many rows as were visible. Zero values are left out of the parameters.
     */
    private void loadShare(int currentCount, int cntTotal) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);
        if (currentCount > 0) {
            params.put("num_of_posts", String.valueOf(currentCount));
        }
        if (cntTotal > 0) {
            params.put("limit_posts", String.valueOf(cntTotal));
        }
        // The search key is sent only when non-empty, so a cleared box requests the user's posts
        // without a filter.
        if (searchQuery != null && !searchQuery.equals("")) {
            params.put("search_key", searchQuery);
        }
        // The user id is always sent, so every result set is scoped to one user.
        params.put("user_id", String.valueOf(userId));
        // A new client per call. The handler refreshes (replaces the list) when currentCount is 0
        // and appends a page otherwise.
        client.get(this, "https://posts-backend.example:5000/search_users_post", params, new WordsResponseHandler(currentCount == 0));
    }

    /**
     * Starts, pauses or resumes the audio of a share depending on the two flags, using the row
     * view that the click listener stored in mPlayBut or mSpictIv.
     */
    public void onSoundButtonPressed(Share share) {
        // If another share is marked as playing, playback is stopped and the method re-enters;
        // stopPlayingAudio sets playingShare to null, so the second pass skips this check.
        if (playingShare != null && !share.equals(playingShare)) {
            stopPlayingAudio();
            onSoundButtonPressed(share);
            return;
        }
        if (mPlayBut != null) {
            // A new service intent is built on each press with the share's sound path under
            // "sound_dir"; only the start branch actually starts the service with it.
            mServiceIntent = new Intent(this, AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", share.getSound());
            // Trace: first press → playing true, pause icon, service started; second press → pause
            // icon swapped to play, paused true; third press → paused false, resume broadcast.
            if (boolMusicPlaying == false && boolMusicPaused == false) {
                boolMusicPlaying = true;
                mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                playAudioService();
            } else if (boolMusicPaused == false) {
                mPlayBut.setImageResource(R.mipmap.ic_share_play);
                pauseAudioService();
            } else {
                mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                resumeAudioService();
            }
        } else if (mSpictIv != null) {
            mServiceIntent = new Intent(this, AudioPlayService.class);
            mServiceIntent.putExtra("sound_dir", share.getSound());
            if (boolMusicPlaying == false && boolMusicPaused == false) {
                boolMusicPlaying = true;
                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                playAudioService();
            } else if (boolMusicPaused == false) {
                mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                pauseAudioService();
            } else {
                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);
                resumeAudioService();
            }
        }
    }

    /**
     * Tears playback down and resets whichever row was playing, so the next press starts from
     * scratch. It is safe to call when nothing plays: each step checks its own state or catches
     * its exception.
     */
    public void stopPlayingAudio() {
        // Unregisters only when registered, and hides the spinner first so a row stopped during
        // loading does not keep spinning.
        if (mBroadcastIsRegistered) {
            try {
                if (mSeekBarProgressBar != null) {
                    mSeekBarProgressBar.setVisibility(View.GONE);
                }
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // stopService is wrapped so that a failure does not block the UI reset below.
        try {
            stopService(mServiceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RelativeLayout.LayoutParams params;
        // The references are nulled so later progress broadcasts and clicks treat no row as
        // playing.
        if (mPlayBut != null) {
            mPlayBut.setImageResource(R.mipmap.ic_share_play);
            mSeekbar.setProgress(0);
            mPlayBut = null;
            mSeekbar = null;
        } else if (mSpictIv != null) {
            mSpictIv.setImageResource(R.mipmap.ic_spict_play);
            params = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mSpictIv.setLayoutParams(params);
            mSpictIv = null;
        }
        // The labels are not nulled, so they keep pointing at the last sound row until another
        // sound row's play button is pressed.
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("00:00");
        }
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText("00:00");
        }
        // Clearing all three makes the next onSoundButtonPressed take the start branch.
        boolMusicPlaying = false;
        boolMusicPaused = false;
        playingShare = null;
    }

    /**
     * Shows the spinner, starts the service, then registers for progress broadcasts. The flag is
     * set so stopPlayingAudio knows to unregister.
     */
    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            startService(mServiceIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Progress broadcasts on this action carry "counter" and "mediamax" strings, which
        // updateUI parses.
        IntentFilter intentSongKey = new IntentFilter("com.wellanex.onthego.lectures.seekprogress");
        registerReceiver(broadcastReceiver, intentSongKey);
        mBroadcastIsRegistered = true;
    }

    private void pauseAudioService() {
        // The flag is set before broadcasting, so the next press takes the resume branch.
        boolMusicPaused = true;

        // The pause intent carries a "pause" extra; resumeAudioService sends the same action
        // without it.
        Intent i = new Intent("com.wellanex.onthego.PAUSE");
        i.putExtra("pause", "");
        sendBroadcast(i);
    }

    private void resumeAudioService() {
        // Clears the paused flag so the next press pauses again.
        boolMusicPaused = false;

        Intent i = new Intent("com.wellanex.onthego.PAUSE");
        sendBroadcast(i);
    }

    /**
     * Forwards every progress broadcast to updateUI. It is registered only between
     * playAudioService and stopPlayingAudio.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENT_YOUTUBE_PLAYER:
                    Share share = data.getParcelableExtra("share");
                    float currentTime = data.getFloatExtra("time", 0);
                    for (Object obj : mAdapter.getItems()) {
                        if (obj instanceof Share && ((Share) obj).equals(share)) {
                            ((Share) obj).setCurrentYoutubeTime(currentTime);
                            if (recentlyPlayedYoutubePlayer != null) {
                                recentlyPlayedYoutubePlayer.cueVideo(((Share) obj).getYoutubeId(), currentTime);
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both extras are millisecond values as strings and must parse, because Integer.parseInt
     * throws otherwise. Example: mediamax "125000" gives 2 minutes 5 seconds, shown as "02:05",
     * and counter "61500" shows "01:01".
     */
    private void updateUI(Intent serviceData) {
        String counter = serviceData.getStringExtra("counter");
        String mediamax = serviceData.getStringExtra("mediamax");
        int seconds = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        int minutes = mSeekMax/1000/60;
        int sec = mSeekMax/1000 % 60;
        if (mTotalTimeTv != null) {
            mTotalTimeTv.setText(String.format("%02d:%02d", minutes, sec));
        }
        minutes = seconds/1000/60;
        sec = seconds/1000 % 60;
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(String.format("%02d:%02d", minutes, sec));
        }

        // Sound rows move the seek bar. Within 100 ms of the end, a looping share gets a seek-to-0
        // broadcast and returns early, leaving the spinner as is; otherwise the row resets and
        // playback stops.
        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seconds);
            if ((mSeekMax - seconds) < 100) {
                if (playingShare.isLooping()) {
                    Intent i = new Intent("com.wellanex.onthego.PAUSE");
                    i.putExtra("seek", 0);
                    sendBroadcast(i);
                    return;
                } else {
                    mSeekbar.setProgress(0);
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    stopPlayingAudio();
                }
            }
        } else if (mSpictIv != null) {
            if ((mSeekMax - seconds) < 100) {
                if (playingShare.isLooping()) {
                    Intent i = new Intent("com.wellanex.onthego.PAUSE");
                    i.putExtra("seek", 0);
                    sendBroadcast(i);
                    return;
                } else {
                    stopPlayingAudio();
                }
            }
        }
        // The first progress update hides the loading spinner.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * One handler type for every request this screen sends. The constructor picks the mode:
     * refresh replaces the list, page appends and clears mLoadingMore, and index names the row
     * that like and unlike replies update.
     */
    class WordsResponseHandler extends OTGJsonHttpResponseHandler {
        private boolean refresh;
        private boolean page;
        private int index;
        /**
         * Captured when the handler is created, which is the query the request was sent with;
         * onSuccess compares it with the current searchQuery.
         */
        private String query = searchQuery;

        /**
         * SUCCESS is compared with results[1]; the other constants are compared with results[0] to
         * tell which kind of reply arrived.
         */
        private static final String SUCCESS = "00";
        private static final String WORDS = "50";
        private static final String DELETE = "03";
        private static final String LIKE = "05";
        private static final String UNLIKE = "06";
        private static final String REPORT = "14";
        private static final String FOLLOW = "12";
        private static final String UNFOLLOW = "13";
        private static final String SETNOTEBOOK = "15";
        private static final String UNSETNOTEBOOK = "16";

        public WordsResponseHandler() {

        }

        /**
         * refresh and page are opposites here, so list requests either replace or append, never
         * both.
         */
        public WordsResponseHandler(boolean refresh) {
            this.refresh = refresh;
            this.page = !refresh;
        }

        /**
         * Used for row actions: refresh and page stay false, so these replies never clear the list
         * or touch mLoadingMore.
         */
        public WordsResponseHandler(int index) {
            this.index = index;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (page) {
                mLoadingMore = false;
            }
            showNetworkError();

            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e("", errorResponse.toString());
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideNetworkError();
            if (page) {
                mLoadingMore = false;
            }
            // results[0] selects the reply kind and results[1] its status; nothing happens unless
            // the status is SUCCESS.
            String[] results = JsonUtils.getResultCode(response);
            if (results[1].equals(SUCCESS)) {
                if (results[0].equals(WORDS)) {
                    // Only list replies are checked for staleness, so a slow reply for "ab"
                    // arriving after the user typed "abc" is dropped.
                    if (query != null && !query.equals(searchQuery)) {
                        return;
                    }
                    JSONArray items = JsonUtils.getJSONArray(response, "data");
                    if (refresh) {
                        mAdapter.clear();
                    }
                    // post_type 3 becomes a UsefulExpression, 2 a Build, and any other value a
                    // Share.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemJson = JsonUtils.getJSONObjectFromArray(items, i);
                        if (JsonUtils.getJSONInt(itemJson, "post_type") == 3) {
                            UsefulExpression expression = new UsefulExpression(itemJson);
                            mAdapter.addItem(expression);
                        } else if (JsonUtils.getJSONInt(itemJson, "post_type") == 2) {
                            Build build = new Build(itemJson);
                            mAdapter.addItem(build);
                        } else {
                            Share share = new Share(itemJson);
                            mAdapter.addItem(share);
                        }
                    }
                    // An empty page ends paging; an empty refresh (no matches) also stops getView
                    // from requesting more.
                    mAllLoaded = (items.length() == 0 );
                    mAdapter.notifyDataSetChanged();
                } else if (results[0].equals(LIKE)) {
                    Share share = (Share) mAdapter.getItem(index);
                    share.setUserLikedPost(true);
                    share.setLikeCount(share.getLikeCount() + 1);
                    mAdapter.notifyDataSetChanged();
                } else if (results[0].equals(UNLIKE)) {
                    Share share = (Share) mAdapter.getItem(index);
                    share.setUserLikedPost(false);
                    share.setLikeCount(share.getLikeCount() - 1);
                    mAdapter.notifyDataSetChanged();
                } else if (results[0].equals(DELETE)) {
                    if (UserPostSearchActivity.this != null) {
                        int cnt = mAdapter.getCount();
                        mAllLoaded = false;
                        loadShare(0, cnt);
                    }
                } else if (results[0].equals(REPORT)) {
                    // Shows the report confirmation with an OK button that dismisses it.
                    final View dialogView = Utils.createInfoDialog(UserPostSearchActivity.this, getResources().getString(R.string.report_success));
                    AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(UserPostSearchActivity.this);
                    dialog.setView(dialogView);
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else if (results[0].equals(SETNOTEBOOK)) {
                    ((Share) mAdapter.getItem(index)).setUserAddedNotebook(true);
                } else if (results[0].equals(UNSETNOTEBOOK)) {
                    ((Share) mAdapter.getItem(index)).setUserAddedNotebook(false);
                } else if (results[0].equals(FOLLOW)) {
                    ((Share) mAdapter.getItem(index)).setFollowing(true);
                } else if (results[0].equals(UNFOLLOW)) {
                    ((Share) mAdapter.getItem(index)).setFollowing(false);
                }
            }
        }
    }

    /**
     * Adds the spans that stringToSpannable's callers rely on: clickable coloured hashtags, a
     * clickable notebook-sentence block, and blue highlights for each word of the search query.
     */
    private SpannableString stringToSpannable(CharSequence charSequence, final Share share) {
        SpannableString spannableString = new SpannableString(charSequence);

        // Matches "#" followed by word characters, so in "#travel tips!" only "#travel" becomes a
        // tag link.
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(charSequence);
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            final String group = matcher.group();

            // Tapping a tag opens the tag search through showTags.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTags(group);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };

            try {
                spannableString.setSpan(clickableSpan, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The tag colour is applied over the same range as the click span.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tag_color));
            try {
                spannableString.setSpan(foregroundColorSpan, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Spans the notebook block starting at the marker. The 18 is the length of "NOTEBOOK
        // SENTENCE\n". Example: marker at 0, title "Hello" (5), translated "Hola" (4) gives end =
        // 0 + 18 + 5 + 4 + 1 = 28. If the marker is missing, start is -1 and setSpan throws, which
        // the catch prints.
        if (!share.getTitle().equals("")) {

            int start = share.getContent().toString().indexOf("NOTEBOOK SENTENCE\n");
            int end = start + 18 + share.getTitle().length();
            if (!share.getTranslatedTitle().equals("")) {
                end += share.getTranslatedTitle().length() + 1;
            }

            try {
                spannableString.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Opens the sentence editor with the title and translation
                                // prefilled.
                                Intent intent = new Intent(UserPostSearchActivity.this, AddMySentenceActivity.class);
                                if (share.getTitle().equals("")) {
                                    intent.putExtra("original", share.getComment());
                                } else {
                                    intent.putExtra("original", share.getTitle());
                                    intent.putExtra("translated", share.getTranslatedTitle());
                                }
                                startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                ds.setUnderlineText(false); // set to false to remove underline
                            }
                        },
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Highlighting applies only to queries longer than 2 characters. The query is split on
        // spaces and each word is marked at every case-insensitive occurrence, resuming the search
        // one character past the last hit, so "go home" marks "go" twice in "Go going".
        if (searchQuery.length() > 2) {
            String[] querries = searchQuery.split(" ");
            for (String query : querries) {
                int start;
                int indexOf = charSequence.toString().toLowerCase().indexOf(query.toLowerCase());
                while (indexOf > -1) {
                    start = indexOf;
                    try {
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.info_blue));
                        spannableString.setSpan(span, start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        indexOf = charSequence.toString().toLowerCase().indexOf(query.toLowerCase(), indexOf + 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return spannableString;
    }

    /**
     * Strips every "#" and opens tag search; empty text or text without a leading "#" does
     * nothing, which covers the blank tag label.
     */
    private void showTags(String tag) {
        if (!tag.equals("")) {
            if (tag.startsWith("#")) {
                String tagName = tag.replace("#", "");
                Intent intent = new Intent(UserPostSearchActivity.this, TagSearchActivity.class);
                intent.putExtra("tag", tagName);
                startActivity(intent);
            }
        }
    }

    /**
     * Holds the mixed result objects in arrival order. getItems returns the live list rather than
     * a copy, so callers see and change the same data.
     */
    class WordsAdapter extends BaseAdapter {
        ArrayList<Object> items = new ArrayList<>();

        public WordsAdapter() {

        }

        public void clear() {
            items.clear();
        }

        public void addItem(Object item) {
            items.add(item);
        }

        public ArrayList<Object> getItems() {
            return items;
        }

        /**
         * Uses equals; returns -1 when the object is absent.
         */
        public int getIndex(Object find) {
            return items.indexOf(find);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof UsefulExpression) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Object item = getItem(position);
            switch (getItemViewType(position)) {
                case 1:
                    // UsefulExpression
                    UsefulExpressionContainer expressionContainer;
                    // The holder is stored in the view tag, so a recycled view gets its holder
                    // back without another lookup.
                    if (convertView == null) {
                        view = View.inflate(UserPostSearchActivity.this, R.layout.container_useful_expression, null);
                        expressionContainer = new UsefulExpressionContainer(view);
                        view.setTag(expressionContainer);
                    } else {
                        view = convertView;
                        expressionContainer = (UsefulExpressionContainer) view.getTag();
                    }
                    expressionContainer.setExpression((UsefulExpression) item);
                    return view;
                default:
                    final SharePostContainer container;
                    // Share post views are not reused from API 24 on
                    if (convertView == null || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // Row listeners are attached only when a view is created. They take the
                        // row from the position tags set at the end of getView, so a reused view
                        // still acts on its current row.
                        view = View.inflate(UserPostSearchActivity.this, R.layout.container_share_post, null);
                        container = new SharePostContainer(view, UserPostSearchActivity.this);
                        view.setTag(container);

                        UserPostSearchActivity.OnUserClickedListener onUserClickedListener = new UserPostSearchActivity.OnUserClickedListener();
                        container.profileIv.setOnClickListener(onUserClickedListener);

                        // OnTagClickListener
                        container.tagTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTags(container.tagTv.getText().toString());
                            }
                        });

                        container.likeBt.setOnClickListener(new UserPostSearchActivity.OnLikeClickedListener());
                        container.likedBt.setOnClickListener(new UserPostSearchActivity.OnLikedClikedListener());
                        container.commentBt.setOnClickListener(new UserPostSearchActivity.OnCommentClickedListener());
                        container.readMoreTv.setOnClickListener(new UserPostSearchActivity.OnCommentClickedListener());

                        container.menuBt.setOnClickListener(new UserPostSearchActivity.OnAddMySentenceClickListener());

                        container.topMore.setOnClickListener(new UserPostSearchActivity.OnMoreClickedListener());
                    } else {
                        view = convertView;
                        container = (SharePostContainer) view.getTag();
                    }

                    // An exact class check, so only plain Share objects take this branch and
                    // anything else is cast to Build.
                    if (item.getClass() == Share.class) {
                        final Share share = (Share) item;
                        container.buildSpeakTv.setVisibility(View.GONE);
                        container.topMore.setVisibility(View.VISIBLE);
                        // An empty image URL loads the placeholder; otherwise the URL loads with
                        // the placeholder shown meanwhile. Both are cropped to a circle.
                        if (share.getProfileImage().equals("")) {
                            Picasso.with(UserPostSearchActivity.this).load(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(container.profileIv);
                        } else {
                            Picasso.with(UserPostSearchActivity.this).load(share.getProfileImage())
                                    .placeholder(R.mipmap.ic_placeholder).transform(new CircleTransform()).into(container.profileIv);
                        }
                        SpannableString username = null;
                        if (share.isUserInstructor()) {
                            username = new SpannableString("");
                            username = new SpannableString(username + share.getUsername());
                        } else {
                            username = new SpannableString(share.getUsername());
                        }

                        try {
                            // The whole name opens the poster's profile and is drawn bold in
                            // black; failures are printed and logged to Crashlytics without
                            // breaking the row.
                            username.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            Intent intent = new Intent(UserPostSearchActivity.this, MeActivity.class);
                                            intent.putExtra("user_id", share.getUserId());
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {// override updateDrawState
                                            super.updateDrawState(ds);

                                            ds.setUnderlineText(false); // set to false to remove underline
                                        }
                                    },
                                    0, username.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            username.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)),
                                    0, "".length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            username.setSpan(new ForegroundColorSpan(Color.BLACK),
                                    "".length(), username.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            username.setSpan(new StyleSpan(Typeface.BOLD),
                                    0, username.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.log(ex.toString());
                        }
                        container.nameTv.setText(username);

                        // Builds the byline by appending to the name. Example: a lecture in public
                        // classes A and B reads "Name posted a lecture via Public and A and B".
                        // "Public" is added only when the post has at least one class.
                        if (share.isSoundForLecture()) {
                            container.nameTv.append(" posted a lecture");
                        }
                        if (share.getClasses().size() > 0) {
                            if (share.isSoundForLecture()) {
                                container.nameTv.append(" via ");
                            } else {
                                container.nameTv.append(" posted via ");
                            }
                            if (share.isPublic()) {
                                SpannableString clsName = new SpannableString("Public");
                                try {
                                    clsName.setSpan(new StyleSpan(Typeface.BOLD), 0, clsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    clsName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, clsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.log(ex.toString());
                                }
                                container.nameTv.append(clsName);
                            }
                            if (share.getClasses().size() > 0) {
                                if (share.isPublic()) {
                                    container.nameTv.append(" and ");
                                }
                                // Each class name is a bold black link to its detail screen,
                                // joined by " and ".
                                ArrayList<OTGClass> classes = share.getClasses();
                                for (int i = 0; i < classes.size(); i++) {
                                    final OTGClass otgClass = classes.get(i);
                                    SpannableString clsName = new SpannableString(otgClass.getName());
                                    try {
                                        clsName.setSpan(
                                                new ClickableSpan() {
                                                    @Override
                                                    public void onClick(View widget) {
                                                        Intent intent = new Intent(UserPostSearchActivity.this, ClassDetailActivity.class);
                                                        intent.putExtra("class", otgClass);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                                                        super.updateDrawState(ds);
                                                        ds.setUnderlineText(false); // set to false to remove underline
                                                    }
                                                },
                                                0, clsName.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        clsName.setSpan(new StyleSpan(Typeface.BOLD), 0, clsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        clsName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, clsName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Crashlytics.log(ex.toString());
                                    }
                                    container.nameTv.append(clsName);
                                    if (i < classes.size() - 1) {
                                        container.nameTv.append(" and ");
                                    }
                                }
                            }
                        }
                        // Title and date are set directly; the content is built separately below.
                        container.titleTv.setText(share.getTitle());
                        container.dateTv.setText(share.getDate());

                        // The tag label is cleared for an empty or "Other" hashtag, which makes
                        // tapping it a no-op in showTags.
                        container.tagTv.setVisibility(View.VISIBLE);
                        if (!share.getHashtag().equals("") && !share.getHashtag().equals("Other")) {
                            container.tagTv.setText("#" + share.getHashtag());
                        } else {
                            container.tagTv.setText("");
                        }
                        CharSequence charSequence = share.getContent();
                        // Content spans come from stringToSpannable; tagged users and classes,
                        // blank lines, emails and links are added on top.
                        SpannableString content = stringToSpannable(charSequence, share);
                        // Tagged ranges are shifted past the title by its length plus one.
                        // Example: title "Hello" gives diff 6, so a range of 0 to 4 is spanned at
                        // 6 to 10.
                        int diff = 0;
                        if (!share.getTitle().equals("")) {
                            diff = share.getTitle().length() + 1;
                        }
                        // Users and ranges are parallel lists read at the same index; a range that
                        // falls outside the text throws and is caught and logged.
                        for (int i = 0; i < share.getTaggedUsers().size(); i++) {
                            final User tagUser = share.getTaggedUsers().get(i);
                            final MSRange mRange = share.getTaggedUserRanges().get(i);
                            try {
                                content.setSpan(
                                        new ClickableSpan() {
                                            @Override
                                            public void onClick(View widget) {
                                                Intent intent = new Intent(UserPostSearchActivity.this, MeActivity.class);
                                                intent.putExtra("user_id", tagUser.getId());
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                                ds.setUnderlineText(false); // set to false to remove underline
                                            }
                                        },
                                        mRange.getLower() + diff, mRange.getUpper() + diff,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                        mRange.getLower() + diff, mRange.getUpper() + diff,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.log(ex.toString());
                            }
                        }
                        // Tagged classes work like tagged users but open the class detail screen.
                        for (int i = 0; i < share.getTaggedClasses().size(); i++) {
                            final OTGClass clsUser = share.getTaggedClasses().get(i);
                            final MSRange mRange = share.getTaggedClassRanges().get(i);
                            try {
                                content.setSpan(
                                        new ClickableSpan() {
                                            @Override
                                            public void onClick(View widget) {
                                                Intent intent = new Intent(UserPostSearchActivity.this, ClassDetailActivity.class);
                                                intent.putExtra("class", clsUser);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                                ds.setUnderlineText(false); // set to false to remove underline
                                            }
                                        },
                                        mRange.getLower() + diff, mRange.getUpper() + diff,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                        mRange.getLower() + diff, mRange.getUpper() + diff,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.log(ex.toString());
                            }
                        }

                        // NewLine Small Size Effect
                        Pattern pattern = Pattern.compile("\n\n");
                        // Each pair of newlines is drawn at half size, so a blank line between
                        // paragraphs takes less height.
                        Matcher matcher = pattern.matcher(content);
                        while (matcher.find()) {
                            try {
                                content.setSpan(new RelativeSizeSpan(0.5f), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.log(ex.toString());
                            }
                        }

                        // Highlight Emails
                        ArrayList<MSRange> emailMsRanges = new ArrayList<>();
                        // Email ranges are recorded so that the link pass below skips any URL
                        // match that overlaps an email.
                        pattern = Pattern.compile(Utils.emailRegex(), Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(content);
                        while (matcher.find()) {
                            final String email = matcher.group();
                            emailMsRanges.add(new MSRange(matcher.start(), matcher.end()));
                            try {
                                content.setSpan(
                                        new ClickableSpan() {
                                            @Override
                                            public void onClick(View widget) {
                                                // Opens a chooser for a mailto intent addressed to
                                                // the matched text.
                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                        "mailto", email, null));
                                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                                            }

                                            @Override
                                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                                ds.setUnderlineText(false); // set to false to remove underline
                                            }
                                        },
                                        matcher.start(), matcher.end(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                        matcher.start(), matcher.end(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Crashlytics.log(ex.toString());
                            }
                        }

                        // extract Links
                        pattern = Pattern.compile(Utils.urlRegex(), Pattern.CASE_INSENSITIVE);
                        matcher = pattern.matcher(content);
                        while (matcher.find()) {
                            final String url = matcher.group();
                            MSRange msRange = new MSRange(matcher.start(), matcher.end());
                            boolean bool = false;
                            for (MSRange emailRange : emailMsRanges) {
                                if (emailRange.intersects(msRange)) {
                                    bool = true;
                                    break;
                                }
                            }
                            if (!bool) {
                                try {
                                    content.setSpan(
                                            new ClickableSpan() {
                                                @Override
                                                public void onClick(View widget) {
                                                    Intent intent = new Intent(UserPostSearchActivity.this, TutorialActivity.class);
                                                    if (url.toLowerCase().startsWith("http")) {
                                                        intent.putExtra("url", url);
                                                    } else {
                                                        intent.putExtra("url", "http://" + url);
                                                    }
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void updateDrawState(TextPaint ds) {// override updateDrawState
                                                    ds.setUnderlineText(false); // set to false to remove underline
                                                }
                                            },
                                            matcher.start(), matcher.end(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    content.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")),
                                            matcher.start(), matcher.end(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.log(ex.toString());
                                }
                            }
                        }

                        // LinkMovementMethod is what lets taps reach the ClickableSpans in the
                        // text.
                        container.descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());
                        container.descriptionTv.setText(content);
                        container.descriptionTv.setLinksClickable(true);
                        // The line limit comes from the share; the Read More decision below
                        // compares the real line count with it.
                        container.descriptionTv.setMaxLines(share.getMaxCommentLines());
                        final SharePostContainer holder = container;
                        // The line count is known only after layout, so the check is posted; Read
                        // More shows when the text needs more lines than the limit.
                        container.descriptionTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.descriptionTv.getLineCount() > holder.descriptionTv.getMaxLines()) {
                                    holder.readMoreTv.setVisibility(View.VISIBLE);
                                } else {
                                    holder.readMoreTv.setVisibility(View.GONE);
                                }
                            }
                        });

                        // The looping icon is hidden by default and shown again only for
                        // photo-with-sound posts.
                        container.loopingIv.setVisibility(View.GONE);
                        if (!share.getSound().equals("")) {
                            // A sound post with photos gets the overlay play icon over the image;
                            // one without photos gets the full sound bar with play button and seek
                            // bar.
                            if (share.getPhotos().size() != 0) {
                                container.soundLayout.setVisibility(View.GONE);
                                container.spictIv.setVisibility(View.VISIBLE);
                                // Stops any sound-bar playback and any other overlay, then marks
                                // this share and icon as current. The spinner is cleared because
                                // this style has none.
                                container.spictIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mPlayBut != null) {
                                            stopPlayingAudio();
                                        }
                                        if (mSpictIv != null) {
                                            if (!mSpictIv.equals(v)) {
                                                stopPlayingAudio();
                                            }
                                        }
                                        playingShare = share;
                                        mSpictIv = holder.spictIv;
                                        mSeekBarProgressBar = null;
                                        onSoundButtonPressed(share);
                                    }
                                });
                                container.loopingIv.setVisibility(View.VISIBLE);
                                // Toggles looping on the share itself, so updateUI's end-of-track
                                // check sees the new value while the track plays.
                                container.loopingIv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        share.setLooping(!share.isLooping());
                                        if (share.isLooping()) {
                                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                        } else {
                                            holder.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                        }
                                    }
                                });
                                if (share.isLooping()) {
                                    container.loopingIv.setImageResource(R.mipmap.ic_looping_grey_selected);
                                } else {
                                    container.loopingIv.setImageResource(R.mipmap.ic_looping_grey_unselected);
                                }
                            } else {
                                container.spictIv.setVisibility(View.GONE);
                                container.soundLayout.setVisibility(View.VISIBLE);
                                // Rows start without a seek listener; one is attached only when
                                // this row's play button is pressed, so dragging the bar of a row
                                // that is not playing sends nothing.
                                container.progressBar.setOnSeekBarChangeListener(null);
                                container.playButon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Pauses this row's inline video before audio starts.
                                        holder.videoV.pause();
                                        // Stops overlay playback, or another row's sound bar,
                                        // before this row becomes current.
                                        if (mSpictIv != null) {
                                            stopPlayingAudio();
                                        }
                                        if (mPlayBut != null) {
                                            if (!mPlayBut.equals(v)) {
                                                stopPlayingAudio();
                                            }
                                        }
                                        // Stores this row's views as the playback targets so
                                        // updateUI and stopPlayingAudio drive them.
                                        playingShare = share;
                                        mPlayBut = holder.playButon;
                                        mSeekbar = holder.progressBar;
                                        mSeekBarProgressBar = holder.seekBarProgressBar;
                                        mCurrentTimeTv = holder.currentTimeTv;
                                        mTotalTimeTv = holder.totalTimeTv;
                                        holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                            @Override
                                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                // Only user drags broadcast a seek with the new
                                                // progress in milliseconds; changes made by updateUI
                                                // have fromUser false and send nothing.
                                                if (fromUser) {
                                                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                                                    intent.putExtra("seek", seekBar.getProgress());
                                                    sendBroadcast(intent);
                                                }
                                            }

                                            @Override
                                            public void onStartTrackingTouch(SeekBar seekBar) {

                                            }

                                            @Override
                                            public void onStopTrackingTouch(SeekBar seekBar) {

                                            }
                                        });
                                        onSoundButtonPressed(share);
                                    }
                                });
                                container.progressBar.setProgress(0);
                                // This button stops playback outright rather than toggling
                                // looping.
                                container.loopingBt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserPostSearchActivity.this.stopPlayingAudio();
                                    }
                                });
                            }
                        } else {
                            container.soundLayout.setVisibility(View.GONE);
                            container.spictIv.setVisibility(View.GONE);
                            container.loopingIv.setVisibility(View.GONE);
                        }

                        // Preview precedence: the share's own URL, then a shared post, a shared
                        // lecture, a shared topic; otherwise the preview is reset and hidden.
                        if (!share.getUrl().equals("")) {
                            container.linkPreview.setVisibility(View.VISIBLE);
                            // Reset first so a recycled row does not show another post's preview.
                            container.linkPreview.resetPreview();
                            // A cached preview is reused; otherwise the preview loads from the URL
                            // and is stored on the share for later binds, unless the share id is
                            // -1.
                            if (share.getPreview() != null) {
                                container.linkPreview.setPreview(share.getPreview());
                            } else {
                                container.linkPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                                    @Override
                                    public void linkLoaded(SourceContent sourceContent) {
                                        if (share.getShareId() == -1) {
                                            return;
                                        }
                                        share.setPreview(sourceContent);
                                    }
                                });
                                container.linkPreview.setUrl(share.getUrl());
                            }
                            container.linkPreview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A share id of -1 makes the preview inert.
                                    if (share.getShareId() == -1) {
                                        return;
                                    }
                                    Intent intent = new Intent(UserPostSearchActivity.this, TutorialActivity.class);
                                    intent.putExtra("url", share.getUrl());
                                    startActivity(intent);
                                }
                            });
                        } else if (share.getSharedShare() != null) {
                            container.linkPreview.setVisibility(View.VISIBLE);
                            container.linkPreview.resetPreview();
                            container.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                            // An empty title falls back to the comment alone; otherwise the title
                            // and comment are joined by a newline.
                            String title = share.getSharedShare().getTitle();
                            final String comment = share.getSharedShare().getComment();
                            if (title.equals("")) {
                                title = comment;
                            } else {
                                title += "\n" + comment;
                            }
                            container.linkPreview.titleTv.setText(title);
                            final String sharedUsername = share.getSharedShare().getUsername();
                            container.linkPreview.domainTv.setText(sharedUsername);
                            container.linkPreview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (share.getShareId() == -1) {
                                        return;
                                    }

                                    // Fetches the shared post by its id and opens its detail
                                    // screen only when the result status is "00".
                                    AsyncHttpClient client = new OTGHttpClient();
                                    RequestParams params = Macros.createParams(UserPostSearchActivity.this);
                                    params.put("share_post_id", String.valueOf(share.getSharedShare().getShareId()));
                                    client.get(UserPostSearchActivity.this, "https://posts-backend.example:5000/get_share_by_post_id", params, new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            showNetworkError();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            hideNetworkError();
                                            String[] results = JsonUtils.getResultCode(response);
                                            if (results[1].equals("00")) {
                                                JSONObject jsonObject = JsonUtils.getJsonObject(response, "data");
                                                Share fetchedShare = new Share(jsonObject);
                                                Intent intent = new Intent(UserPostSearchActivity.this, ShareDetailActivity.class);
                                                intent.putExtra("share", fetchedShare);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (share.getSharedLecture() != null) {
                            container.linkPreview.setVisibility(View.VISIBLE);
                            container.linkPreview.resetPreview();
                            container.linkPreview.imageView.setImageResource(R.mipmap.ic_shared_profile);
                            String title = share.getSharedLecture().getTitle();
                            container.linkPreview.titleTv.setText(title);
                            final String instructorName = share.getSharedLecture().getInstructorName();
                            container.linkPreview.domainTv.setText(instructorName);
                            container.linkPreview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (share.getShareId() == -1) {
                                        return;
                                    }

                                    AsyncHttpClient client = new OTGHttpClient();
                                    RequestParams params = Macros.createParams(UserPostSearchActivity.this);
                                    // Requests one lecture with last_lecture_id one above the
                                    // shared lecture's id, then opens the first element of the
                                    // returned data.
                                    params.put("num_of_posts", "1");
                                    params.put("last_lecture_id", String.valueOf(share.getSharedLecture().getLectureId() + 1));
                                    client.get(UserPostSearchActivity.this, "https://posts-backend.example:5000/get_new_lecture", params, new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            showNetworkError();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            hideNetworkError();
                                            String[] results = JsonUtils.getResultCode(response);
                                            if (results[1].equals("00")) {
                                                JSONArray data = JsonUtils.getJSONArray(response, "data");
                                                JSONObject jobject = JsonUtils.getJSONObjectFromArray(data, 0);
                                                Lecture lecture = new Lecture(jobject);
                                                Intent intent = new Intent(UserPostSearchActivity.this, LectureDetailActivity.class);
                                                intent.putExtra("lecture", lecture);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            });
                        } else if (share.getSharedTopic() != null) {
                            container.linkPreview.setVisibility(View.VISIBLE);
                            container.linkPreview.resetPreview();
                            Picasso.with(UserPostSearchActivity.this).load(share.getSharedTopic().getProfileImage())
                                    .transform(new RoundedCornerTransform()).into(container.linkPreview.imageView);
                            container.linkPreview.titleTv.setText("Lingobot: " + share.getSharedTopic().getTopic());
                            container.linkPreview.domainTv.setText("Provided by " + share.getSharedTopic().getOrganization());
                            container.linkPreview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Loads the topic by id and opens the selection screen with
                                    // the first topic; a null list is shown as a network error.
                                    Topic.loadTopic(UserPostSearchActivity.this, share.getSharedTopic().getId(), new Topic.OnTopicLoaded() {
                                        @Override
                                        public void loaded(List<Topic> topics) {
                                            if (topics != null) {
                                                hideNetworkError();
                                                Topic topic = topics.get(0);
                                                Intent intent = new Intent(UserPostSearchActivity.this, LingoBotSelectionActivity.class);
                                                intent.putExtra("topic", topic);
                                                startActivity(intent);
                                            } else {
                                                showNetworkError();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            container.linkPreview.resetPreview();
                            container.linkPreview.setVisibility(View.GONE);
                        }

                        // Non-panorama posts hide the panorama views and pause the VR library.
                        if (!share.isPano()) {
                            container.panoCt.setVisibility(View.GONE);
                            container.panoIv.setVisibility(View.GONE);
                            container.mVrLibrary.onPause(UserPostSearchActivity.this);
                        }
                        container.panoVideoPlayerIv.setVisibility(View.GONE);
                        // Panorama videos load through a background task, plain videos play
                        // inline, and posts without video stop any inline video.
                        if (!share.getVideo().equals("")) {
                            if (share.isPano()) {
                                container.stopVideo();
                                container.panoVideoPlayerIv.setVisibility(View.VISIBLE);
                                container.stopVideo();
                                container.panoIv.setVisibility(View.VISIBLE);
                                container.panoCt.setVisibility(View.VISIBLE);
                                container.panoClickOverlay.setBackgroundColor(Color.BLACK);
                                container.panoProgressIv.setVisibility(View.VISIBLE);
                                Glide.with(UserPostSearchActivity.this).load(R.drawable.glass_loading_white).into(container.panoProgressIv);
                                // Cancels the previous image target and task of this container so
                                // a recycled row does not receive the old post's result.
                                if (container.target != null) {
                                    container.target.canceled = true;
                                }
                                if (container.asyncTask != null) {
                                    container.asyncTask.cancel(true);
                                }
                                PanoLoaderAsyncTask task = null;
                                UserPostSearchActivity activity = UserPostSearchActivity.this;
                                if (activity != null) {
                                    final PanoLoaderAsyncTask.PanoTaskParam param = new PanoLoaderAsyncTask.PanoTaskParam();
                                    param.activity = activity;
                                    param.library = container.mVrLibrary;
                                    param.callback = container.callback;
                                    param.clickOverlay = container.panoClickOverlay;
                                    param.panoIv = container.panoIv;
                                    param.share = share;
                                    param.progressIv = container.panoProgressIv;
                                    // The container's callback may not exist yet, so after 500 ms
                                    // it is copied into the task parameter if that is still empty.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (param.callback == null) {
                                                param.callback = container.callback;
                                            }
                                        }
                                    }, 500);
                                    task = (new PanoLoaderAsyncTask());
                                    task.execute(param);
                                    container.asyncTask = task;
                                }
                                // Tapping the panorama opens the full panorama viewer in video
                                // mode with the video URL.
                                container.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserPostSearchActivity activity = UserPostSearchActivity.this;
                                        if (activity != null) {
                                            Intent intent = new Intent(activity, PanoDetailActivity.class);
                                            intent.putExtra("isPhoto", false);
                                            intent.putExtra("url", share.getVideo());
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                // Plain videos play in the row; tapping opens the full player at
                                // the current position.
                                container.setVideo(share.getVideo());
                                container.videoV.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(UserPostSearchActivity.this, VideoPlayingActivity.class);
                                        intent.putExtra("link", share.getVideo());
                                        intent.putExtra("position", holder.videoV.getCurrentPosition());
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            container.stopVideo();
                            if (!share.isPano()) {
                                container.panoCt.setVisibility(View.GONE);
                                container.panoIv.setVisibility(View.GONE);
                                container.mVrLibrary.onPause(UserPostSearchActivity.this);
                            }
                        }
                        // Panorama photos load the first photo as a texture; other photos go to
                        // the main image view.
                        if (share.getPhotos().size() != 0) {
                            if (share.isPano()) {
                                container.mainIv.setVisibility(View.GONE);
                                container.mainIvCt.setVisibility(View.GONE);
                                container.panoCt.setVisibility(View.VISIBLE);
                                container.panoIv.setVisibility(View.VISIBLE);
                                container.panoClickOverlay.setBackgroundColor(Color.BLACK);
                                container.panoProgressIv.setVisibility(View.VISIBLE);
                                Glide.with(UserPostSearchActivity.this).load(R.drawable.glass_loading_white).into(container.panoProgressIv);
                                CancelableTarget target = new CancelableTarget() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // A target replaced by a later bind has canceled set, so
                                        // its late bitmap is ignored.
                                        if (canceled) {
                                            return;
                                        }

                                        if (UserPostSearchActivity.this != null) {
                                            holder.mVrLibrary.onResume(UserPostSearchActivity.this);
                                            // If the texture callback is not ready, one retry is
                                            // made after 500 ms; when it is still missing the
                                            // bitmap is dropped.
                                            if (holder.callback != null) {
                                                holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                holder.panoIv.setVisibility(View.VISIBLE);
                                                holder.callback.texture(bitmap);
                                                holder.panoProgressIv.setVisibility(View.GONE);
                                            } else {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (holder.callback != null) {
                                                            holder.panoClickOverlay.setBackgroundColor(Color.TRANSPARENT);
                                                            holder.panoIv.setVisibility(View.VISIBLE);
                                                            holder.callback.texture(bitmap);
                                                            holder.panoProgressIv.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                if (container.target != null) {
                                    container.target.canceled = true;
                                }
                                if (container.asyncTask != null) {
                                    container.asyncTask.cancel(true);
                                }
                                // The new target is stored on the container so the next bind can
                                // cancel it.
                                container.target = target;
                                Picasso.with(UserPostSearchActivity.this)
                                        .load(share.getPhotos().get(0))
                                        .into(container.target);
                                container.panoIv.onResume();
                                container.panoClickOverlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UserPostSearchActivity activity = UserPostSearchActivity.this;
                                        if (activity != null) {
                                            Intent intent = new Intent(activity, PanoDetailActivity.class);
                                            intent.putExtra("isPhoto", true);
                                            // Tapping opens the panorama viewer in photo mode with
                                            // the first photo URL.
                                            intent.putExtra("url", share.getPhotos().get(0));
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                container.mainIv.setVisibility(View.VISIBLE);
                                container.mainIv.setPhotos(share);
                                container.mainIvCt.setVisibility(View.VISIBLE);
                                // The panorama views are hidden only when there is no video
                                // either, since a panorama video uses them too.
                                if (share.getVideo().equals("")) {
                                    container.panoCt.setVisibility(View.GONE);
                                    container.panoIv.setVisibility(View.GONE);
                                    container.mVrLibrary.onPause(UserPostSearchActivity.this);
                                }
                            }
                        } else {
                            container.mainIv.setVisibility(View.GONE);
                            container.mainIvCt.setVisibility(View.GONE);
                            if (share.getVideo().equals("")) {
                                container.panoCt.setVisibility(View.GONE);
                                container.panoIv.setVisibility(View.GONE);
                                container.mVrLibrary.onPause(UserPostSearchActivity.this);
                            }
                        }

                        // No YouTube id hides the player and pauses any player left from a
                        // previous row.
                        if (share.getYoutubeId().equals("")) {
                            container.youtubeCt.setVisibility(View.GONE);
                            if (container.youTubePlayer != null) {
                                container.youTubePlayer.pause();
                            }
                        } else {
                            container.youtubeCt.setVisibility(View.VISIBLE);
                            // The player is cued at the share's stored time, which
                            // onActivityResult updates after full-screen playback.
                            container.setYoutubeId(share.getYoutubeId(), share.getCurrentYoutubeTime());
                            final WeakReference<UserPostSearchActivity> wr = new WeakReference<>(UserPostSearchActivity.this);
                            container.youtubeOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Remembers this row's player so onActivityResult can re-cue
                                    // it, then opens the full-screen player for a result.
                                    wr.get().recentlyPlayedYoutubePlayer = holder.youTubePlayer;
                                    Intent intent = new Intent(wr.get(), YoutubePlayerActivity.class);
                                    intent.putExtra("share", share);
                                    wr.get().startActivityForResult(intent, INTENT_YOUTUBE_PLAYER);
                                }
                            });
                        }

                        // The icon reflects whether the user liked the post; zero counts show the
                        // words LIKED and COMMENT instead of numbers.
                        if (share.isUserLikedPost()) {
                            container.likeBt.setCompoundDrawablesWithIntrinsicBounds(
                                    0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            container.likeBt.setCompoundDrawablesWithIntrinsicBounds(
                                    0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (share.getLikeCount() == 0) {
                            container.likedBt.setText("LIKED");
                        } else {
                            container.likedBt.setText("" + share.getLikeCount());
                        }
                        if (share.getReviewCount() == 0) {
                            container.commentBt.setText("COMMENT");
                        } else {
                            container.commentBt.setText("" + share.getReviewCount());
                        }

                    } else {
                        // Builds reuse the post layout but hide the share-only parts. The avatar
                        // and name come from static Build methods, so they are the same for every
                        // build.
                        final Build build = (Build) item;
                        container.buildSpeakTv.setVisibility(View.VISIBLE);
                        container.soundLayout.setVisibility(View.GONE);
                        container.topMore.setVisibility(View.GONE);
                        container.readMoreTv.setVisibility(View.GONE);
                        container.stopVideo();
                        Picasso.with(UserPostSearchActivity.this).load(Build.getProfileUrl())
                                .placeholder(R.mipmap.ic_placeholder).into(container.profileIv);
                        container.typeTv.setVisibility(View.GONE);
                        container.tagTv.setVisibility(View.GONE);
                        container.mainIv.setVisibility(View.GONE);
                        container.mainIvCt.setVisibility(View.GONE);
                        container.nameTv.setText(Build.getUserName());
                        container.titleTv.setText(build.getTheme());
                        container.dateTv.setText(R.string.build);

                        String rawContent = build.getRawContent();
                        Spannable spannable = build.getContent(UserPostSearchActivity.this);
                        // Here the whole query is highlighted, not split into words. Offsets found
                        // in the raw text are applied to the styled content, so the two must line
                        // up character for character.
                        if (searchQuery.length() > 2) {
                            int start;
                            int indexOf = rawContent.toLowerCase().indexOf(searchQuery.toLowerCase());
                            while (indexOf > -1) {
                                start = indexOf;
                                try {
                                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.info_blue));
                                    spannable.setSpan(span, start, start + searchQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.log(ex.toString());
                                }
                                indexOf = rawContent.toLowerCase().indexOf(searchQuery.toLowerCase(), indexOf + 1);
                            }
                        }
                        container.descriptionTv.setText(spannable);

                        if (build.isCheckLike()) {
                            container.likeBt.setCompoundDrawablesWithIntrinsicBounds(
                                    0, R.mipmap.ic_like_blue, 0, 0);
                        } else {
                            container.likeBt.setCompoundDrawablesWithIntrinsicBounds(
                                    0, R.mipmap.ic_like_grey, 0, 0);
                        }
                        if (build.getLikeCount() == 0) {
                            container.likedBt.setText("LIKED");
                        } else {
                            container.likedBt.setText("" + build.getLikeCount());
                        }
                        if (build.getReplyCount() == 0) {
                            container.commentBt.setText("COMMENT");
                        } else {
                            container.commentBt.setText("" + build.getReplyCount());
                        }
                    }
                    // Every clickable view carries the row position; the listeners read it back to
                    // find their item.
                    container.nameTv.setTag(position);
                    container.profileIv.setTag(position);
                    container.buildSpeakTv.setTag(position);
                    container.likeBt.setTag(position);
                    container.likedBt.setTag(position);
                    container.commentBt.setTag(position);
                    container.readMoreTv.setTag(position);
                    container.menuBt.setTag(position);

                    container.topMore.setTag(position);
                    // Binding the last row asks for the next page with the current count as the
                    // offset, unless paging has ended or a request is already running.
                    if (position == getCount() - 1) {
                        if (!mAllLoaded && !mLoadingMore) {
                            mLoadingMore = true;
                            loadShare(getCount(), 0);
                        }
                    }
                    return view;
            }
        }
    }

    class OnLikeClickedListener implements View.OnClickListener {
        /**
         * Held weakly so this listener does not keep the activity alive.
         */
        WeakReference<UserPostSearchActivity> wr = new WeakReference<>(UserPostSearchActivity.this);

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index > -1) {
                Object item = mAdapter.getItem(index);
                if (item.getClass() == Share.class) {
                    ((Vibrator) wr.get().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                    Share share = (Share) item;
                    Answers.getInstance().logCustom(new CustomEvent("Whiteboard Like")
                            .putCustomAttribute("id", share.getShareId()));

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(UserPostSearchActivity.this);
                    params.put("share_post_id", String.valueOf(share.getShareId()));
                    client.get(share.isUserLikedPost() ? "https://posts-backend.example:5000/set_share_unlike" : "https://posts-backend.example:5000/set_share_like", params,
                            new WordsResponseHandler((Integer) v.getTag()));
                }
            }
        }
    }

    class OnLikedClikedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index > -1) {
                Object item = mAdapter.getItem(index);

                if (boolMusicPlaying) {
                    stopPlayingAudio();
                }

                if (item.getClass() == Share.class) {
                    Share share = (Share) item;
                    Intent intent = new Intent(UserPostSearchActivity.this, WhoLikedActivity.class);
                    intent.putExtra("postId", share.getShareId());
                    intent.putExtra("key", "share_post_id");
                    startActivity(intent);
                } else {
                    Build build = (Build) item;
                    Intent intent = new Intent(UserPostSearchActivity.this, WhoLikedActivity.class);
                    intent.putExtra("postId", build.getBuildId());
                    intent.putExtra("key", "build_id");
                    startActivity(intent);
                }
            }
        }
    }

    class OnCommentClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index > -1) {
                Object item = mAdapter.getItem(index);

                if (boolMusicPlaying) {
                    stopPlayingAudio();
                }

                if (item.getClass() == Share.class) {
                    Share share = (Share) item;

                    if (share.isJoinedToClass(UserPostSearchActivity.this) || share.isPublic()) {
                        Intent intent = new Intent(UserPostSearchActivity.this, ShareDetailActivity.class);
                        intent.putExtra("share", share);
                        startActivity(intent);
                    } else {
                        Utils.createAlert(UserPostSearchActivity.this, "This post is only for class members. If you want to see this post more, please join this class.");
                    }
                } else {
                    Build build = (Build) item;
                    Intent intent = new Intent(UserPostSearchActivity.this, BuildDetailActivity.class);
                    intent.putExtra("build", build);
                    startActivity(intent);
                }
            }
        }
    }

    class OnUserClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index > -1) {
                Object item = mAdapter.getItem(index);
                if (item.getClass() == Share.class) {
                    if (boolMusicPlaying) {
                        UserPostSearchActivity.this.stopPlayingAudio();
                    }

                    Share share = (Share) item;
                    Intent intent = new Intent(UserPostSearchActivity.this, MeActivity.class);
                    intent.putExtra("user_id", share.getUserId());
                    startActivity(intent);
                }
            }
        }
    }

    class OnMoreClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index > -1) {
                Object obj = mAdapter.getItem(index);
                if (obj.getClass() == Share.class) {
                    share = (Share) obj;

                    OTGActionSheet.Builder sheet = OTGActionSheet.createBuilder(UserPostSearchActivity.this, getSupportFragmentManager())
                            .setCancelButtonTitle("Cancel")
                            .setCancelableOnTouchOutside(true);
                    ArrayList<String> titles;
                    if (share.getUserId() == new UserPref(UserPostSearchActivity.this).getUserId()) {
                        titles = new ArrayList<>(Arrays.asList(
                                share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Edit", "Delete",
                                "Share This Post"));
                    } else {
                        titles = new ArrayList<>(Arrays.asList(
                                "Send Message", share.isFollowing()? "Unfollow":"Follow", share.isUserAddedNotebook() ? "UnSave Post" : "Save Post",
                                "Share This Post", "Report"));
                    }
                    // Posts with exactly one class, non-empty content and that class in the local
                    // cache get "Send To Study Notes" prepended, so the poster's sheet then has 5
                    // entries with it first.
                    if ((share.getClasses().size() == 1) && !share.getContent().toString().equals("")) {
                        OTGClass otgClass = share.getClasses().get(0);
                        ClassCacheManager classCacheManager = new ClassCacheManager(UserPostSearchActivity.this);
                        ArrayList<OTGClass> cachedClasses = classCacheManager.getallCachedClasses();
                        if  (cachedClasses.contains(otgClass)) {
                            titles.add(0, "Send To Study Notes");
                        }
                    }

                    // Button positions index into this list, so each action is chosen by comparing
                    // titles rather than fixed positions.
                    final ArrayList<String> inTitles = titles;
                    sheet.setOtherButtonTitles(titles.toArray(new String[]{}))
                            .setTextDecorator(new OTGActionSheet.TextViewDecorator() {
                                @Override
                                public void decorateTextView(Button textView, String title, int index) {
                                    // Delete is drawn red, and share and message black; other
                                    // buttons keep the sheet's default colour.
                                    if (title.equals("Delete")) {
                                        textView.setTextColor(Color.RED);
                                    } else if (title.equals("Share This Post") || title.equals("Send Message")) {
                                        textView.setTextColor(Color.BLACK);
                                    }
                                }
                            })
                            .setListener(new OTGActionSheetListener() {
                                @Override
                                public void onOtherButtonClick(OTGActionSheet actionSheet, int position) {
                                    String title = inTitles.get(position);
                                    if (title.equals("Send To Study Notes")) {
                                        // Sends the content to the single class's study notes,
                                        // with a toast on success.
                                        StudyNote.createNote(UserPostSearchActivity.this, share.getClasses().get(0), share.getContent().toString(), new StudyNote.StudyNoteProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    showNetworkError();
                                                } else {
                                                    hideNetworkError();
                                                    if (success) {
                                                        Toast.makeText(UserPostSearchActivity.this, "Successfully Sent", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                    } else if (title.equals("Edit")) {
                                        if (boolMusicPlaying) {
                                            stopPlayingAudio();
                                        }

                                        Intent intent = new Intent(UserPostSearchActivity.this, ShareAddDetailActivity.class);
                                        intent.putExtra("type", Constants.ShareAddType.EDIT);
                                        intent.putExtra("share", share);
                                        intent.putExtra("PostType", share.getPostType());
                                        startActivity(intent);
                                    } else if (title.equals("Delete")) {
                                        // Asks for confirmation with a visible cancel button;
                                        // after a successful delete the list reloads to its
                                        // current length.
                                        final View dialogView = Utils.createInfoDialog(UserPostSearchActivity.this, getResources().getString(R.string.sure));
                                        AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(UserPostSearchActivity.this);
                                        dialog.setView(dialogView);
                                        final AlertDialog alertDialog = dialog.create();
                                        alertDialog.show();
                                        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                                        Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                share.delete(UserPostSearchActivity.this, new Share.ShareProcessListener() {
                                                    @Override
                                                    public void onDone(boolean success, boolean networkError) {
                                                        if (networkError) {
                                                            showNetworkError();
                                                        } else {
                                                            hideNetworkError();
                                                            if (success) {
                                                                loadShare(0, mAdapter.getCount());
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        button = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                                        button.setVisibility(View.VISIBLE);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                    } else if (title.equals("Save Post") || title.equals("UnSave Post")) {
                                        // Toggles the saved state through the share's own request;
                                        // no row UI changes here.
                                        share.toggleSave(UserPostSearchActivity.this, new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    showNetworkError();
                                                } else {
                                                    hideNetworkError();
                                                }
                                            }
                                        });
                                    } else if (title.equals("Report")) {
                                        // Reports the post and shows a confirmation dialog only on
                                        // success.
                                        share.report(UserPostSearchActivity.this, new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    showNetworkError();
                                                    return;
                                                }
                                                hideNetworkError();
                                                if (!success)
                                                    return;
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(UserPostSearchActivity.this);
                                                final View dialogView = Utils.createInfoDialog(UserPostSearchActivity.this, getResources().getString(R.string.report_success));
                                                builder.setView(dialogView);
                                                final AlertDialog alertDialog = builder.create();
                                                alertDialog.show();
                                                Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    } else if (title.equals("Share This Post")) {
                                        // Opens the post composer in add mode with this share
                                        // attached for resharing.
                                        Intent intent = new Intent(UserPostSearchActivity.this, ShareAddDetailActivity.class);
                                        intent.putExtra("sharingShare", share);
                                        intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
                                        intent.putExtra("type", Constants.ShareAddType.ADD);
                                        startActivity(intent);
                                    } else if (title.equals("Send Message")) {
                                        if (boolMusicPlaying) {
                                            stopPlayingAudio();
                                        }

                                        // Stops audio and opens a message thread with the poster.
                                        Intent intent = new Intent(UserPostSearchActivity.this, MessageActivity.class);
                                        intent.putExtra("user_id", share.getUserId());
                                        intent.putExtra("name", share.getUsername());
                                        startActivity(intent);
                                    } else if (title.equals("Follow") || title.equals("Unfollow")) {
                                        // Toggles following the poster; only the network error
                                        // banner is updated.
                                        share.toggleFollow(UserPostSearchActivity.this, new Share.ShareProcessListener() {
                                            @Override
                                            public void onDone(boolean success, boolean networkError) {
                                                if (networkError) {
                                                    showNetworkError();
                                                } else {
                                                    hideNetworkError();
                                                }
                                            }
                                        });
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    class OnAddMySentenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Object object = mAdapter.getItem(index);
            if (boolMusicPlaying) {
                stopPlayingAudio();
            }
            if (object.getClass() == Build.class) {
                Build build = (Build) object;
                Intent intent = new Intent(UserPostSearchActivity.this, AddMySentenceActivity.class);
                intent.putExtra("original", build.getRawContent());
                startActivity(intent);
            } else {
                Share share = (Share) object;
                Intent intent = new Intent(UserPostSearchActivity.this, AddMySentenceActivity.class);
                if (share.getTitle().equals("")) {
                    intent.putExtra("original", share.getComment());
                } else {
                    intent.putExtra("original", share.getTitle());
                }
                startActivity(intent);
            }
        }
    }
}
