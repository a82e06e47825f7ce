/*
 * Lets the user write a text review, optionally with a voice recording, and uploads it. The 'type'
 * intent extra decides whether it goes up as a new reply or as an edit of an existing comment.
 * Taps move the recording view through INITIALIZED, RECORDING and STOPPED, which start, pause and
 * resume a CustomAudioRecorder, while a Handler adds one to mTimerSeconds each second up to the
 * limit. The recording, reset and upload paths share mRecorded and mRecordingFilepath, and these
 * two decide whether addReview attaches the sound. A successful upload deletes the local file and
 * returns RESULT_OK, and an incoming-call callback is registered in onCreate and removed in
 * onDestroy.
 */
package com.wellanex.onthego.studyflow;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.studyflow.Comment;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class StudyflowAddReviewActivity extends BaseActivity {
    private static final String TAG = "Share Add Review";
    private static final int INTENT_TAG = 5;
    private final int PROGRESSBAR_MAX_RANGE = 100;
    /**
     * The limit in seconds is 60 * 5 = 300. It serves both as the progress bar's maximum and as
     * the tick count at which the timer ends recording.
     */
    private final int MAX_RECORDING_TIME = 60 * 5;
    /**
     * Base name passed to Utils.getRecordingFilepath. Recording, playback, upload and the delete
     * before a new recorder all resolve the file through it.
     */
    private final String RECORDING_FILENAME = "recording_lecture";

    @Bind(R.id.asar_comment_edittext)
    EditText commentEt;
    @Bind(R.id.asar_logo_imageview)
    ImageView logoIv;

    /**
     * Read from an intent extra with a default of 0. It is sent only when a new reply is created,
     * not on edit.
     */
    private int actualReplyId;

    private int topReplyId;
    /**
     * EDIT sends the comment_id of the passed review. Any other value, including null when the
     * extra is absent, sends replying_to plus the two reply ids.
     */
    private Constants.ShareAddReviewType addReviewType;
    private int userId;

    /**
     * Set only in EDIT mode, and read only on EDIT paths (setupPage and the comment_id parameter).
     */
    private Comment review;
    private MediaPlayer mMediaPlayer;
    private CustomAudioRecorder mCustomAudioRecorder;
    /**
     * An empty string means there is nothing to upload. It is set to the resolved recording path
     * when a recording is paused or finished, and emptied again by deleteFiles and onResetClick.
     */
    private String mRecordingFilepath;
    private ShareRecordingView mRecordingView;
    /**
     * True together with a non-empty mRecordingFilepath makes addReview attach the sound as
     * Base64.
     */
    private boolean mRecorded;

    private Handler mTimerHandler;
    /**
     * Elapsed recording seconds. The count survives pause and resume so the label keeps counting,
     * and it returns to 0 only through deleteFiles or onResetClick.
     */
    private long mTimerSeconds;

    /**
     * Set true at the end of the setup in onCreate. The next text change clears it and returns
     * early.
     */
    boolean skipTextChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_studyflow_add_review);

        ButterKnife.bind(this);

        // The recording panel wraps the included layout. Its progress bar counts seconds, one unit
        // per timer tick, up to MAX_RECORDING_TIME.
        mRecordingView = new ShareRecordingView(ButterKnife.findById(this, R.id.asar_recording_view));
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.messageTv.setText("Tap to record. Limited to 5 minutes");
        mRecordingView.setEditting(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rebuilds the menu on every edit, so the done item appears or disappears as the
                // text becomes non-empty or empty (see onCreateOptionsMenu).
                supportInvalidateOptionsMenu();

                if(skipTextChange){
                    skipTextChange = false;
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            // Runnable that removes the text inside range and puts the cursor where it started
            private Runnable removeRangeRunnable(final MSRange range) {
                return new Runnable() {
                    public void run() {
                        skipTextChange = true;
                        String text = commentEt.getText().toString();
                        // Remove the text inside the range and put the cursor where it started
                        commentEt.setText(text.substring(0, range.getLower()) + text.substring(range.getUpper()));
                        try {
                            commentEt.setSelection(range.getLower());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log(e.toString());
                        }
                    }
                };
            }
        });
        // Set after the listener is added, so the next text change, such as the setText that
        // setupPage makes in edit mode, consumes the flag.
        skipTextChange = true;

        // A missing 'type' extra casts to null and takes the non-edit branch, which reads user_id
        // (default 0).
        addReviewType = (Constants.ShareAddReviewType) getIntent().getSerializableExtra("type");
        if(addReviewType == Constants.ShareAddReviewType.EDIT){
            review = (Comment) getIntent().getSerializableExtra("review");
            // Must follow the read of review, because setupPage reads its sound directory and its
            // saved comment.
            setupPage();
        }else{
            userId = getIntent().getIntExtra("user_id", 0);
        }

        topReplyId = getIntent().getIntExtra("top_reply_id", 0);
        actualReplyId = getIntent().getIntExtra("actual_reply_id", 0);

        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mRecorded = false;

        // Lets an incoming call stop an active recording (see callback). It is removed in
        // onDestroy.
        Application.addCallback(callback);
    }

    @Override
    public void onDestroy() {
        // A running recorder and its tick are stopped before deleteFiles removes the file the
        // recorder writes to.
        if(mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()){
            mCustomAudioRecorder.stop();
            mTimerHandler.removeCallbacks(mUpdateTimer);
        }
        stopMediaPlayer();
        deleteFiles();
        Application.removeCallback(callback);

        super.onDestroy();
    }

    private void setupPage(){
        // A non-empty sound directory shows the recording panel in place of the logo. The comment
        // text is prefilled either way.
        if(!review.getSoundDir().equals("")){
            mRecordingView.container.setVisibility(View.VISIBLE);
            logoIv.setVisibility(View.GONE);
        }
        commentEt.setText(review.getBackupComment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // In EDIT mode the done menu always shows. Otherwise it shows only while the text field
        // has content, and the text watcher re-runs this on each edit.
        if(addReviewType == Constants.ShareAddReviewType.EDIT || !commentEt.getText().toString().equals(""))
            inflater.inflate(R.menu.menu_add_review, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if(id == R.id.mar_done){
            // Starts the upload. The screen closes only when the server reports success, in the
            // response callback.
            addReview();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If a recorder exists and is not paused, upload is deferred to its pause callback, so the
     * file is complete before it is encoded. Otherwise any playback is stopped and the upload
     * starts at once.
     */
    public void write(View v){
        if(mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()){
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener(){

                @Override
                public void onPaused(String filepath) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final Pausing in write error");
                    String errorMsg = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(StudyflowAddReviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }else{
            if(mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            addReview();
        }
    }

    private void addReview() {
        // Kept in a field so that both asynchronous response callbacks can dismiss it.
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = Macros.createParams(this);

        params.put("comment", commentEt.getText().toString());
        // Text-only reviews omit the sound parameter. When both conditions hold, the whole file is
        // read and sent as Base64.
        if(mRecorded && !mRecordingFilepath.equals("")) params.put("sound", Utils.fileToBase64(mRecordingFilepath));

        if(addReviewType == Constants.ShareAddReviewType.EDIT){
            params.put("comment_id", String.valueOf(review.getReviewId()));
        }else{
            params.put("replying_to", String.valueOf(userId));
            params.put("top_reply_id", String.valueOf(topReplyId));
            params.put("actual_reply_id", String.valueOf(actualReplyId));
        }

        // PUT request whose callbacks arrive after this method has already returned. Until then
        // the progress dialog stays up.
        client.put("https://api.example:5000/study_flow/comment", params, new OTGJsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                if(responseString != null)
                    Log.e(TAG, responseString);
                if(mProgressDialog != null) mProgressDialog.dismiss();
                displayInfoDialog("Network Error, please check your network");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if(mProgressDialog != null) mProgressDialog.dismiss();
                // The second element of the result code array is compared with "00". Any other
                // code shows a retry message and leaves the screen open with its text and
                // recording intact.
                String returnCode = JsonUtils.getResultCode(response)[1];
                if(returnCode.equals("00")){
                    // On success the local recording is deleted and the keyboard hidden before the
                    // result is set and the screen finishes.
                    deleteFiles();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    if(addReviewType != Constants.ShareAddReviewType.EDIT){
                        // A new reply returns the server's reply_id, read from the "data" object,
                        // to the caller as 'uploadedId'. An edit returns RESULT_OK with no data.
                        int reply_id = JsonUtils.getJSONInt(JsonUtils.getJsonObject(response, "data"), "reply_id");
                        Intent returnedIntent = new Intent();
                        returnedIntent.putExtra("uploadedId", reply_id);
                        setResult(RESULT_OK, returnedIntent);
                    }else{
                        setResult(RESULT_OK);
                    }
                    finish();

                }else{
                    displayInfoDialog("Could not save your review, please try again");
                }
            }
        });
    }

    @OnClick(R.id.cr_play_button)
    public void onMediaClick(){
        // Toggles playback. The button shows pause while audio plays and play otherwise.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }else{
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.cr_done_button)
    public void doneRecording(){
        // The tick stops first. An active recorder is paused and upload waits for its callback.
        // Otherwise, whether the recorder is already paused or was never built, the path is set
        // from RECORDING_FILENAME and upload starts at once.
        pauseTimer();
        if(mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()){
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener(){

                @Override
                public void onPaused(String filepath) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final pause in use error");
                }
            });
        }else{
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            addReview();
        }
        // The view returns to INITIALIZED immediately, before any pause callback or upload
        // finishes.
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick() {
        // INITIALIZED starts a recording with a fresh label. RECORDING pauses the recorder and
        // marks the file ready for upload. STOPPED resumes on the same recorder, keeping
        // mTimerSeconds so the label continues.
        if(mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED){
            startRecording();
            mRecordingView.recordingTimerTv.setText("00:00");
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        }else if(mRecordingView.state == RecordingView.RecordingViewState.RECORDING){
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        }else if(mRecordingView.state == RecordingView.RecordingViewState.STOPPED){
            startRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        }
    }

    @OnClick(R.id.csr_reset_textview)
    public void onResetClick() {
        // Full reset: the recorder is dropped, so the next start builds a new one and deletes the
        // previous file first.
        mTimerHandler.removeCallbacks(mUpdateTimer);
        if(mCustomAudioRecorder != null){
            if(mCustomAudioRecorder.isRecording()) mCustomAudioRecorder.stop();
            mCustomAudioRecorder = null;
        }
        mTimerSeconds = 0;
        mRecordingView.recordingTimerTv.setText("00:00");
        deleteFiles();
        mRecordingFilepath = "";
        mRecorded = false;
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    @OnClick(R.id.cr_cancel_button)
    public void cancelRecording(){
        finish();
    }

    private void playMediaPlayer(){

        // With no player and a paused recorder, the recorded file is played if it exists. With no
        // player and an unpaused recorder, the recorder is paused first and this method is called
        // again. An existing paused player simply resumes.
        if(mMediaPlayer == null){
            if(mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()){
                String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                if(new File(filepath).exists()){
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(filepath));
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released and nulled on completion, so the next play
                            // builds a new one from the file and picks up any audio recorded
                            // since.
                            mp.release();
                            mMediaPlayer = null;
                            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                        }
                    });
                    mMediaPlayer.start();
                }
            }else if(mCustomAudioRecorder != null){
                playAfterPauseRecording(true);
            }
        }else{
            mMediaPlayer.start();
        }
    }

    private void pauseMediaPlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.pause();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Called before recording starts and on destroy. Nulling the player makes the next play create
     * a new one.
     */
    private void stopMediaPlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Removes the file at the current path and clears the upload state. It also zeroes the elapsed
     * seconds and creates a fresh timer handler.
     */
    private void deleteFiles(){
        new File(mRecordingFilepath).delete();
        mRecordingFilepath = "";
        mRecorded = false;
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    private void startRecording(){

        // Permissions are checked in order, storage first and then microphone. A missing set shows
        // a rationale dialog or is requested directly, and onRequestPermissionsResult calls this
        // method again once granted. Only a call with all three permissions reaches the recorder.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);
            }else{
                requestStoragePermissions();
            }
        }
        else if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            }else{
                requestAudioPermission();
            }
        }else{
            stopMediaPlayer();
            // A recorder is built only when none exists, after deleting any file at its path.
            // Otherwise the existing recorder gets start again.
            if (mCustomAudioRecorder == null) {
                new File(Utils.getRecordingFilepath(RECORDING_FILENAME)).delete();
                mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }

            if(!mCustomAudioRecorder.isRecording()){
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {

                    @Override
                    public void onStarted() {
                        // The tick begins only after the recorder reports that it has started.
                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String errorMsg = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(StudyflowAddReviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private void playAfterPauseRecording(final boolean play) {
        // Does nothing unless the recorder is recording. After a successful pause it stops the
        // tick and, when play is true, calls playMediaPlayer again, which now finds the recorder
        // paused and plays the file.
        if(mCustomAudioRecorder.isRecording()){
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener(){

                @Override
                public void onPaused(String filepath) {
                    pauseTimer();
                    if(play){
                        playMediaPlayer();
                    }
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    Toast.makeText(StudyflowAddReviewActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording(){
        playAfterPauseRecording(false);
    }

    private void stopRecording() {

        // Only pauses the recorder, so the same recorder can resume later. If the recorder was
        // already paused, only the tick is stopped.
        if(mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener(){

                @Override
                public void onPaused(String filepath) {
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String errorMsg = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(StudyflowAddReviewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }else if(mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()){
            pauseTimer();
        }
    }

    // Ticks once per second, updates the mm:ss label and stops recording at the time limit
    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            // Example: 75 gives methodString "15" and secondString "01", so "01:15". 65 pads 5 to
            // "05", so "01:05". 120 gives "02:00". The limit ends the count at 300, which shows
            // "05:00".
            mTimerSeconds++;
            String methodString = String.valueOf(mTimerSeconds % 60);
            String secondString = String.valueOf((mTimerSeconds / 60));
            if(mTimerSeconds % 60 == 0){
                methodString = "00";
            }else if(mTimerSeconds % 60 < 10){
                methodString =  "0" + String.valueOf(mTimerSeconds % 60);
            }
            if(mTimerSeconds / 60 == 10){
                secondString = "00";
            }else if(mTimerSeconds / 60 < 10){
                secondString = "0" + String.valueOf(mTimerSeconds / 60);
            }
            mRecordingView.recordingTimerTv.setText(secondString + ":" + methodString);
            mRecordingView.progressBar.setProgress((int) mTimerSeconds);
            // Reposts itself every second below 300. At 300 it calls onRecordingClick, which in
            // the RECORDING state pauses the recorder and marks the file ready, and then tells the
            // user about the limit.
            if(mTimerSeconds < MAX_RECORDING_TIME){
                mTimerHandler.postDelayed(this, 1000);
            }else{
                onRecordingClick();
                displayInfoDialog("Sound is limited to 5 minutes");
            }
        }
    };

    private void startTimer() {
        // Zero seconds means a new recording is starting, so any earlier file at the current path
        // is removed. The first tick fires one second later.
        if(mTimerSeconds == 0){
            new File(mRecordingFilepath).delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private void displayInfoDialog(String message) {
        // Any exception while building or showing the dialog is printed and swallowed, so a failed
        // message never reaches the caller.
        try {
            View promptsView = Utils.createInfoDialog(this, message);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(promptsView);

            // create alert dialog
            final AlertDialog dialog = alertDialog.create();

            // show it
            dialog.show();

            Button okButton = (Button) promptsView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These codes also serve as the rationale dialog's requestType, so its OK button knows which
     * request to repeat.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;
    private ProgressDialog mProgressDialog;

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
    }

    private void showRequestPermissionRationale(String message, final int requestType) {
        View promptsView = Utils.createInfoDialog(this, message);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(promptsView);

        // create alert dialog
        final AlertDialog dialog = alertDialog.create();

        // show it
        dialog.show();

        Button okButton = (Button) promptsView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(requestType == STORAGE_PERMISSION_REQUEST_CODE){
                    requestStoragePermissions();
                }else if(requestType == AUDIO_PERMISSION_REQUEST_CODE){
                    requestAudioPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case STORAGE_PERMISSION_REQUEST_CODE:
                // Recording is retried only when both storage results come back granted. Any other
                // outcome, including an empty result array, shows the message instead.
                if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    startRecording();
                }else{
                    String message = "Recording audio will not work without permission";
                    displayInfoDialog(message);
                }
                break;
            case AUDIO_PERMISSION_REQUEST_CODE:
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startRecording();
                }else{
                    String message = "Recording audio will not work without permission";
                    displayInfoDialog(message);
                }
                break;
        }
    }

    /**
     * Invoked through Application on an incoming call. It stops the tick, pauses the recorder and
     * shows the STOPPED state so the user can resume afterwards.
     */
    Application.IncomingCallback callback = new Application.IncomingCallback() {
        @Override
        public void callIncoming() {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        }
    };
}
