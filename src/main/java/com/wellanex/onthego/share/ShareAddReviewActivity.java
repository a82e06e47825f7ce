/*
 * Screen for writing a new reply to a shared post or editing an existing one, with optional @-tags
 * for users or classes and an optional voice recording of up to five minutes, all posted as form
 * parameters to a server. onCreate reads the intent's "type" extra to choose edit mode, where the
 * review comes from the intent, or add mode, where the share, user id and reply ids do. A text
 * watcher keeps the tag lists and their character ranges in step with every edit and recolors
 * tagged text, while onActivityResult inserts a picked tag. The record button moves the recorder
 * between recording and stopped states while mUpdateTimer ticks once a second, and write or
 * doneRecording pause the recorder before addReview uploads and the response handler finishes the
 * activity with a result. onDestroy stops recording and playback, deletes the recording file and
 * unregisters the incoming-call callback that onCreate registered.
 */
package com.wellanex.onthego.share;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareAddReviewActivity extends BaseActivity {
    private static final String TAG = "Share Add Review";

    @Bind(R.id.asar_comment_edittext) EditText commentEt;
    @Bind(R.id.asar_logo_imageview) ImageView logoIv;

    private ProgressDialog mProgressDialog;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;


    /**
     * One-shot flag: while it is true, the next onTextChanged only refreshes the menu and clears
     * it, skipping all tag bookkeeping, so every programmatic setText sets it first to keep its
     * own replacement from shifting or dropping tags.
     */
    private boolean skipTextChange;
    /**
     * Element i of taggedUserRanges belongs to element i of taggedUsers, and the two lists are
     * only added to and removed from together. Each range is a lower/upper pair of character
     * offsets into commentEt's text, upper exclusive, as used by setSpan and substring.
     */
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<User> taggedUsers;
    /**
     * Kept index-aligned with taggedClasses in the same way as the user lists, with the same
     * offset rules.
     */
    private ArrayList<MSRange> taggedClassRanges;
    private ArrayList<OTGClass> taggedClasses;

    /**
     * Both default to -1 when the intent lacks them and are sent only with new replies, not edits.
     */
    private int topReplyId;
    private int actualReplyId;

    /**
     * Request code for TagFriendClassActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int INTENT_TAG = 5;

    /**
     * Chosen from the intent in onCreate. review is set only in EDIT mode, and share and userId
     * only otherwise, so code reading them checks addReviewType first.
     */
    private Constants.ShareAddReviewType addReviewType;
    private ShareReview review;
    private Share share;
    private int userId;

    private ShareRecordingView mRecordingView;

    private final int PROGRESSBAR_MAX_RANGE = 100;

    private CustomAudioRecorder mCustomAudioRecorder;
    private Handler mTimerHandler;
    private long mTimerSeconds;
    /**
     * In seconds; it is also the progress bar maximum, so each timer tick advances the bar by one
     * unit.
     */
    private final int MAX_RECORDING_TIME = 5 * 60;
    /**
     * addReview attaches a sound only when mRecorded is true and mRecordingFilepath is non-empty,
     * so both are set together after a take and cleared together by deleteFiles.
     */
    private boolean mRecorded;
    private MediaPlayer mMediaPlayer;
    private final String RECORDING_FILENAME = "recording_lecture";
    private String mRecordingFilepath;
    /**
     * Ticks once a second while recording and renders mTimerSeconds as mm:ss. For example, 65
     * gives seconds "5" padded to "05" and minutes "1" padded to "01", shown as "01:05". Each run
     * reposts itself, so at most one tick should be pending, and pauseTimer removes it.
     */
    private Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            mTimerSeconds++;
            String seconds = String.valueOf(mTimerSeconds % 60);
            String minutes = String.valueOf(mTimerSeconds / 60);

            if (mTimerSeconds % 60 == 0) {
                seconds = "00";
            } else if (mTimerSeconds % 60 < 10) {
                seconds = "0" + String.valueOf(mTimerSeconds % 60);
            }

            if (mTimerSeconds / 60 == 10) {
                minutes = "00";
            } else if (mTimerSeconds / 60 < 10) {
                minutes = "0" + String.valueOf(mTimerSeconds / 60);
            }

            mRecordingView.recordingTimerTv.setText(minutes + ":" + seconds);
            mRecordingView.progressBar.setProgress((int) mTimerSeconds);
            // At 300 seconds the label reads "05:00". onRecordingClick, while in the RECORDING
            // state, pauses the recorder and marks the take recorded, and no further tick is
            // posted.
            if (mTimerSeconds >= MAX_RECORDING_TIME) {
                onRecordingClick();
                displayInfoDialog("Sound is limited to 5 minutes");
            } else {
                mTimerHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; an incoming call halts the timer, pauses
     * the recorder and shows the stopped state so the take can be resumed later.
     */
    Application.IncomingCallback callback = new Application.IncomingCallback() {
        @Override
        public void callIncoming() {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_add_review);
        ButterKnife.bind(this);

        // The progress maximum matches MAX_RECORDING_TIME so the bar fills exactly when the timer
        // stops recording.
        mRecordingView = new ShareRecordingView(ButterKnife.findById(this, R.id.asar_recording_view));
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.messageTv.setText("Tap to record. Limited to 5 minutes");
        mRecordingView.setEditting(true);

        // Start empty for add mode; edit mode later replaces all four lists with the review's own
        // lists.
        taggedUsers = new ArrayList<>();
        taggedUserRanges = new ArrayList<>();
        taggedClasses = new ArrayList<>();
        taggedClassRanges = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshed on every change because onCreateOptionsMenu shows the done item only
                // for non-empty text or edit mode.
                supportInvalidateOptionsMenu();
                if (skipTextChange) {
                    skipTextChange = false;
                    return;
                }
                MSRange removedRange = null;
                // count is the number of inserted characters; only an insertion consisting of a
                // lone "@" offers tagging. OK opens the picker, and onActivityResult later
                // replaces that "@" with the chosen name.
                if (count != 0) {
                    String replacedString = s.subSequence(start, start + count).toString();
                    if (replacedString.equals("@")) {
                        View dialogView = Utils.createInfoDialog(ShareAddReviewActivity.this, "Tag people or class?");
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareAddReviewActivity.this);
                        alertDialog.setView(dialogView);
                        final AlertDialog mAlertDialog = alertDialog.create();
                        mAlertDialog.show();
                        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                Intent intent = new Intent(ShareAddReviewActivity.this, TagFriendClassActivity.class);
                                startActivityForResult(intent, INTENT_TAG);
                            }
                        });

                        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });

                    }
                }
                // Brings every user tag range in line with the edit that replaced "before"
                // characters at start with "count" new ones. A range the edit touches loses its
                // tag, and removedRange marks what is left of it in the new text. For example, a
                // tag at [4,9) with one character deleted at 6 (start 6, before 1, count 0) gives
                // [min(4,6), max(9,7) - 1) = [4,8). Ranges lying after start move by count -
                // before, so a tag at [10,15) becomes [13,18) after 3 characters are inserted at
                // 2.
                for (int i = 0; i < taggedUsers.size(); i++) {
                    MSRange range = taggedUserRanges.get(i);
                    if (range.intersects(start, before, count)) {
                        taggedUsers.remove(i);
                        taggedUserRanges.remove(i);
                        removedRange = new MSRange(Math.min(range.getLower(), start), Math.max(range.getUpper(), start + before) - (before - count));
                        // stay on the same index after removal
                        i--;
                    } else if (range.getLower() > start) {
                        if (count == 0) {
                            range.setLower(range.getLower() - before);
                            range.setUpper(range.getUpper() - before);
                        } else {
                            range.setLower(range.getLower() + count - before);
                            range.setUpper(range.getUpper() + count - before);
                        }
                    }
                }

                // Same bookkeeping for class tags; removedRange keeps the value from the last
                // touched range of either kind.
                for (int i = 0; i < taggedClassRanges.size(); i++) {
                    MSRange range = taggedClassRanges.get(i);
                    if (range.intersects(start, before, count)) {
                        taggedClasses.remove(i);
                        taggedClassRanges.remove(i);
                        removedRange = new MSRange(Math.min(range.getLower(), start), Math.max(range.getUpper(), start + before) - (before - count));
                        // stay on the same index after removal
                        i--;
                    } else if (range.getLower() > start) {
                        if (count == 0) {
                            range.setLower(range.getLower() - before);
                            range.setUpper(range.getUpper() - before);
                        } else {
                            range.setLower(range.getLower() + count - before);
                            range.setUpper(range.getUpper() + count - before);
                        }
                    }
                }

                // The delayed edit sets skipTextChange first, so its own setText is not treated as
                // a user edit against the already-updated ranges.
                if (removedRange != null) {
                    // removes the rest of the broken tag once the current edit is done
                    final MSRange range = removedRange;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skipTextChange = true;
                            String text = commentEt.getText().toString();
                            String newText = text.substring(0, range.getLower()) + text.substring(range.getUpper());
                            commentEt.setText(newText);
                            // setSelection throws when the offset lies past the end of the text,
                            // so such a failure is logged instead of crashing the screen.
                            try {
                                commentEt.setSelection(range.getLower());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.log(e.toString());
                            }
                        }
                    }, 100);

                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs even when skipTextChange is set. All foreground color spans are cleared and
                // one is reapplied per current tag range, so the highlighting always follows the
                // lists rather than stale offsets.
                ForegroundColorSpan spans[] = s.getSpans(0, s.length(), ForegroundColorSpan.class);
                for (int i = 0; i < spans.length; i++) {
                    s.removeSpan(spans[i]);
                }
                for (MSRange range : taggedUserRanges) {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                for (MSRange range : taggedClassRanges) {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });

        // In edit mode the flag starts true because the watcher is already attached, and
        // setupPage's setText of the saved comment must not be processed against the loaded
        // ranges.
        addReviewType = (Constants.ShareAddReviewType) getIntent().getSerializableExtra("type");
        skipTextChange = addReviewType == Constants.ShareAddReviewType.EDIT;


        if (addReviewType == Constants.ShareAddReviewType.EDIT) {
            review = (ShareReview) getIntent().getSerializableExtra("review");
            // The saved ranges match the saved comment text that setupPage loads, which keeps the
            // offsets valid.
            taggedUsers = review.getTaggedUsers();
            taggedUserRanges = review.getBackupTaggedUserRanges();
            taggedClasses = review.getTaggedClasses();
            taggedClassRanges = review.getBackupTaggedClassRanges();
            setupPage();
        } else {
            share = getIntent().getParcelableExtra("share");
            // Defaults to 0 when absent; it is sent as "replying_to" for new replies.
            userId = getIntent().getIntExtra("user_id", 0);
        }
        topReplyId = getIntent().getIntExtra("top_reply_id", -1);
        actualReplyId = getIntent().getIntExtra("actual_reply_id", -1);

        // Setup
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mRecorded = false;
        // Paired with removeCallback in onDestroy.
        Application.addCallback(callback);
    }



    @Override
    public void onDestroy() {
        // A pending timer tick is removed along with the stop so mUpdateTimer cannot touch the
        // view after the activity is gone.
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.stop();
            mTimerHandler.removeCallbacks(mUpdateTimer);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Removes the current take's file, if one is recorded, since it is only needed for upload.
        deleteFiles();
        Application.removeCallback(callback);
        super.onDestroy();
    }

    private void setupPage() {
        // An existing review with a sound shows the recording panel in place of the logo.
        if (!review.getSoundDir().equals("")) {
            mRecordingView.container.setVisibility(View.VISIBLE);
            logoIv.setVisibility(View.GONE);

        }
        commentEt.setText(review.getBackupComment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Re-evaluated after each text change through supportInvalidateOptionsMenu in the watcher.
        if (addReviewType == Constants.ShareAddReviewType.EDIT || !commentEt.getText().toString().equals("")) {
            inflater.inflate(R.menu.menu_add_review, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Falls through to the superclass after starting the upload instead of returning true.
            case R.id.mar_done:
                write(null);
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Entry point for the done menu item. If the recorder exists and is not yet paused, the upload
     * waits for its asynchronous pause so the file is complete, and the take is marked recorded.
     * Otherwise playback is stopped and the upload starts at once, attaching a sound only if a
     * take was marked earlier.
     */
    public void write(View view) {
        // pause recording before uploading
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordingFilename) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final Pausing in write error");
                    Toast.makeText(ShareAddReviewActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            addReview();
        }

    }

    /**
     * Shows a progress dialog that the response handler dismisses, then posts the comment to the
     * edit or add endpoint according to addReviewType. A marked take is sent as the whole file in
     * Base64 under "sound".
     */
    private void addReview() {
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(ShareAddReviewActivity.this);
        params.put("comment", commentEt.getText().toString());


        String url;

        if (addReviewType == Constants.ShareAddReviewType.EDIT) {
            params.put("reply_id", String.valueOf(review.getReviewId()));
            url = "https://api.reviews.example:5000/edit_share_reply";

            if(mRecorded && !mRecordingFilepath.equals("")){
                String base64 = Utils.fileToBase64(mRecordingFilepath);
                params.put("sound", base64);
            }

        } else {
            params.put("share_post_id", String.valueOf(share.getShareId()));
            params.put("post_owner_id", String.valueOf(share.getUserId()));
            params.put("replying_to", String.valueOf(userId));
            params.put("top_reply_id", String.valueOf(topReplyId));
            params.put("actual_reply_id", String.valueOf(actualReplyId));

            url = "https://api.reviews.example:5000/add_share_reply";

            if(mRecorded && !mRecordingFilepath.equals("")){
                String base64 = Utils.fileToBase64(mRecordingFilepath);
                params.put("sound", base64);
            }

        }

        // Tag ids and ranges are sent in list order, so the server can pair the i-th id with the
        // i-th range. Ids are comma-joined, for example "3,7", and empty lists send "".
        String tagged_user_ids = "";
        for (User user : taggedUsers) {
            if (!tagged_user_ids.equals("")) {
                tagged_user_ids += ",";
            }
            tagged_user_ids += user.getId();
        }
        params.put("tagged_user_ids", tagged_user_ids);

        String tagged_user_ranges = "";
        for (MSRange range : taggedUserRanges) {
            if (!tagged_user_ranges.equals("")) {
                tagged_user_ranges += "|";
            }
            // Each range is sent as "lower,length" and ranges are joined by "|", so [4,9) and
            // [12,20) become "4,5|12,8".
            tagged_user_ranges +=  range.getLower() + "," + (range.getUpper() - range.getLower());
        }
        params.put("tagged_user_ranges", tagged_user_ranges);

        String tagged_class_ids = "";
        for (OTGClass otgClass : taggedClasses) {
            if (!tagged_class_ids.equals("")) {
                tagged_class_ids += ",";
            }
            tagged_class_ids += otgClass.getId();
        }
        params.put("tagged_class_ids", tagged_class_ids);

        String tagged_class_ranges = "";
        for (MSRange range : taggedClassRanges) {
            if (!tagged_class_ranges.equals("")) {
                tagged_class_ranges += "|";
            }
            tagged_class_ranges +=  range.getLower() + "," + (range.getUpper() - range.getLower());
        }
        params.put("tagged_class_ranges", tagged_class_ranges);



        // The request runs asynchronously; the progress dialog stays up until a handler callback
        // dismisses it.
        client.post(url, params, new ShareAddReviewResponseHandler());

    }

    /**
     * Handles the server reply. Only the second element of the parsed result code array is
     * compared with SUCCESS.
     */
    class ShareAddReviewResponseHandler extends JsonHttpResponseHandler {
        private final static String SUCCESS = "00";
        private final static String REPLY = "07";
        private final static String EDIT = "08";


        /**
         * Both failure overloads dismiss the progress dialog and show the same network error,
         * whichever form the error body took.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if (throwable != null) {
                throwable.printStackTrace();
            }
            if (errorResponse != null) {
                Log.e(TAG, errorResponse.toString());
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            displayInfoDialog("Network Error, please check your network");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, errorResponse);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            displayInfoDialog("Network Error, please check your network");
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            String result_code_list[] = JsonUtils.getResultCode(response);

            // On success the recording file is deleted and the keyboard hidden. A new reply
            // returns its server "reply_id" to the caller as "uploadedId", an edit returns plain
            // RESULT_OK, and the activity then finishes.
            if (result_code_list[1].equals(SUCCESS)) {
                deleteFiles();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);

                if (addReviewType != Constants.ShareAddReviewType.EDIT) {
                    JSONObject data = JsonUtils.getJsonObject(response,"data");
                    int uploadedReplyId = JsonUtils.getJSONInt(data,"reply_id");

                    Intent intent = new Intent();
                    intent.putExtra("uploadedId",uploadedReplyId);
                    setResult(RESULT_OK,intent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();

            } else {
                displayInfoDialog("Could not post your review, please try again");
            }
        }


    }

    @OnClick(R.id.cr_play_button)
    public void onMediaClick() {
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        } else if (mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Stops the timer before the asynchronous pause so no tick fires while it is pending. The
     * recording view returns to INITIALIZED immediately, without waiting for the pause or the
     * upload.
     */
    @OnClick(R.id.cr_done_button)
    public void doneRecording() {
        // 1) pause recording
        // 2) upload the review with the recording
        pauseTimer();
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordingFilename) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final pause in use error");
                    Toast.makeText(ShareAddReviewActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            addReview();
        }
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    /**
     * Three-state cycle: INITIALIZED starts a fresh take and resets the label, RECORDING pauses it
     * and marks it ready for upload, and STOPPED resumes recording through startRecording.
     */
    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick() {
        if (mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED) {
            startRecording();
            mRecordingView.recordingTimerTv.setText("00:00");
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            startRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        }
    }

    /**
     * Clears the pending tick and the elapsed seconds, deletes the take's file and unmarks it, so
     * the next tap on record starts counting from zero.
     */
    @OnClick(R.id.csr_reset_textview)
    public void onResetClick() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
        mTimerSeconds = 0;
        mRecordingView.recordingTimerTv.setText("00:00");
        deleteFiles();
        mRecordingFilepath = "";
        mRecorded = false;
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    @OnClick(R.id.cr_cancel_button)
    public void cancelRecording() {
        finish();
    }

    /**
     * Plays only a paused take whose file exists at the fixed recording path. If the recorder is
     * still recording, playAfterPauseRecording pauses it first and calls back here, and with no
     * recorder nothing plays. On completion the player releases itself and restores the play icon.
     */
    private void playMediaPlayer() {
        if (mMediaPlayer == null) {
            if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
                String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                if (new File(filepath).exists()) {
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(filepath));
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            mMediaPlayer = null;
                            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                        }
                    });
                    mMediaPlayer.start();
                }
            } else {
                playAfterPauseRecording(true);
            }
        } else {
            mMediaPlayer.start();
        }
    }

    /**
     * Releases the player after pausing it, so playback cannot be resumed from the same position.
     */
    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Resets all per-take state: the file at mRecordingFilepath, the path, the recorded flag and
     * the elapsed seconds. It also installs a new timer Handler.
     */
    private void deleteFiles() {
        new File(mRecordingFilepath).delete();
        mRecordingFilepath = "";
        mRecorded = false;
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    /**
     * Storage read and write permissions are checked before audio. A missing permission triggers a
     * rationale dialog or a direct request and returns without recording, and
     * onRequestPermissionsResult calls this method again once the permission is granted.
     */
    private void startRecording() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {     //permission to access microphone is not yet granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {          //only true if the user denied the permission before
                    showRequestPermissionRationale("English On The Go needs permission to access your media."
                            , AUDIO_PERMISSION_REQUEST_CODE);          //ask again permission

                } else {
                    requestAudioPermission();
                }
                return;
            }
            // The recorder is built once per activity. Any stale file at the fixed recording path
            // is deleted first, so a new take never appends to an old one.
            if (mCustomAudioRecorder == null) {
                new File(Utils.getRecordingFilepath(RECORDING_FILENAME)).delete();

                mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }


            if (!mCustomAudioRecorder.isRecording()) {
                // The timer starts only in onStarted, so the count begins when the recorder is
                // actually running.
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String warning = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(ShareAddReviewActivity.this, warning, Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showRequestPermissionRationale("English On The Go needs permission to access your media."
                        , STORAGE_PERMISSION_REQUEST_CODE);

            } else {
                requestStoragePermissions();
            }
        }
    }

    /**
     * Acts only while recording. Once the pause completes, the timer is halted and, if play is
     * true, playMediaPlayer runs again and now finds the recorder paused. If the pause fails, the
     * timer is still halted and the play icon restored.
     */
    private void playAfterPauseRecording(final boolean play) {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordingFilename) {
                    pauseTimer();
                    if (play) playMediaPlayer();
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    Toast.makeText(ShareAddReviewActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    /**
     * Pauses rather than ends the take, so startRecording can resume it. The timer is halted when
     * the pause completes, or right away if the recorder is already paused.
     */
    private void stopRecording() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordingFilename) {
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String warning = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(ShareAddReviewActivity.this, warning, Toast.LENGTH_LONG).show();
                }
            });

        } else if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {

            pauseTimer();
        }
    }

    /**
     * With zero elapsed seconds this is a fresh take, so any file left at mRecordingFilepath is
     * removed. The first tick lands after one second and shows "00:01".
     */
    private void startTimer() {
        if (mTimerSeconds == 0) {
            new File(mRecordingFilepath).delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    /**
     * Leaves mTimerSeconds untouched, so a resumed take continues counting from where it stopped.
     */
    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    /**
     * Single-button info dialog; OK only dismisses it.
     */
    private void displayInfoDialog(String text) {
        View dialogView = Utils.createInfoDialog(this, text);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        final AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.show();
        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Handles a tag picked after "@" was typed. The "@" just before the cursor is replaced by the
     * name plus a space, and the name's range is recorded. For example, "Hi @" with the cursor at
     * 4 and the name "Ann" gives the range [3,6), the text "Hi Ann " and the cursor at 7. Any
     * result that is not a User is treated as an OTGClass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == INTENT_TAG) {
            Object object = data.getSerializableExtra("data");
            if(object instanceof User){
                User user = (User) object;
                taggedUsers.add(user);
                int cursorPosition = commentEt.getSelectionStart();
                String text = commentEt.getText().toString();
                MSRange range = new MSRange(cursorPosition - 1, cursorPosition + user.getName().length() - 1);
                taggedUserRanges.add(range);
                text = text.substring(0, cursorPosition - 1) + user.getName() + " " + text.substring(cursorPosition);
                // Set before setText so the replacement does not run tag bookkeeping;
                // afterTextChanged still colors the new range.
                skipTextChange = true;
                commentEt.setText(text);
                try {
                    commentEt.setSelection(range.getUpper() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(e.toString());
                }
            } else {
                OTGClass otgClass = (OTGClass) object;
                taggedClasses.add(otgClass);
                int cursorPosition = commentEt.getSelectionStart();
                String text = commentEt.getText().toString();
                MSRange range = new MSRange(cursorPosition - 1, cursorPosition + otgClass.getName().length() - 1);
                taggedClassRanges.add(range);
                text = text.substring(0, cursorPosition - 1) + otgClass.getName() + " " + text.substring(cursorPosition);
                skipTextChange = true;
                commentEt.setText(text);
                try {
                    commentEt.setSelection(range.getUpper() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.log(e.toString());
                }
            }
        }
    }

    // Permission Methods
    private void requestStoragePermissions() {
        // Requests read before write; onRequestPermissionsResult expects exactly these two
        // results.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                STORAGE_PERMISSION_REQUEST_CODE);
    }
    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.RECORD_AUDIO,},
                AUDIO_PERMISSION_REQUEST_CODE);
    }
    /**
     * Explains the need for a permission, then re-requests the set that matches requestType when
     * OK is tapped.
     */
    private void showRequestPermissionRationale(String message, final int requestType) {
        View dialogView = Utils.createInfoDialog(this, message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogView);
        final AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.show();
        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                if (requestType == STORAGE_PERMISSION_REQUEST_CODE) {
                    requestStoragePermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE) {
                    requestAudioPermission();
                }

            }
        });
    }
    /**
     * Storage needs both of its two results granted and audio needs its single result granted;
     * anything else, including an empty result from a cancelled request, shows the warning. On
     * success startRecording runs again and performs its remaining checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();

                } else {
                    displayInfoDialog("Recording audio will not work without permission");

                }
                return;
            }
            case AUDIO_PERMISSION_REQUEST_CODE: {
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    displayInfoDialog("Recording audio will not work without permission");
                }
                return;
            }
        }
    }
}
