/*
 * Screen for writing a new comment on a useful expression, or editing an existing one, as typed
 * text or as an audio recording. onCreate reads the mode from the "type" extra and loads either
 * the comment being edited or the user and expression for a new one. write and doneRecording both
 * end in addReview, which uploads through UsefulExpressionComment behind a progress dialog.
 * Recording is a state machine driven by onRecordingClick over the RecordingView states
 * INITIALIZED, RECORDING and STOPPED, timed by a one-second Handler chain (mUpdateTimer).
 * mRecordingFilepath, mRecorded and mTimerSeconds are shared by the recording, playback and
 * cleanup paths; deleteFiles resets them, and onDestroy stops recording and playback before
 * unregistering the incoming-call callback.
 */
package com.wellanex.onthego.useful_expression;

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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionComment;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;

import java.io.File;

public class WriteUsefulExpressionCommentActivity
        extends BaseActivity {
    // region attributes
    private Constants.UsefulExpressionAddReviewType type;

    @Bind(R.id.awuec_comment_edittext) EditText commentEt;
    /**
     * Wraps the included recording layout. It is built by hand in onCreate, after
     * ButterKnife.bind, because no annotation binds it.
     */
    private RecordingView mRecordingView;

    private static final String TAG = "ExpressionWriteComment";
    private Handler mTimerHandler;
    /**
     * Elapsed seconds of the current take. Each mUpdateTimer tick adds one, and the value also
     * drives the progress bar. Zero marks a fresh take, which makes startTimer delete the previous
     * file.
     */
    private long mTimerSeconds;

    /**
     * Filled only in EDIT mode, from the "comment" extra; the new-comment path leaves it null.
     */
    private UsefulExpressionComment comment;
    private UsefulExpression expression;
    /**
     * Read only on the new-comment path; it is -1 when the "userId" extra is absent.
     */
    private int userId;
    private String userName;

    private ProgressDialog mProgressDialog;

    private boolean mRecorded;
    /**
     * Empty until a take is finished. deleteFiles deletes the file this names and then empties it
     * again.
     */
    private String mRecordingFilepath;
    private MediaPlayer mMediaPlayer;
    private CustomAudioRecorder mCustomAudioRecorder;

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;
    private final int PROGRESSBAR_MAX_RANGE = 100;
    /**
     * Limit in seconds: 150 s is 2 min 30 s. The progress bar max and the timer cutoff both use
     * this value, so one tick per second fills the bar exactly at the limit.
     */
    private final int MAX_RECORDING_TIME = 150;
    /**
     * Every call to Utils.getRecordingFilepath in this class passes this same name.
     */
    private final String RECORDING_FILENAME = "recording_lecture";
    // endregion
    // region Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_useful_expression_comment);
        // Must run after setContentView so the annotated views already exist to be bound.
        ButterKnife.bind(this);

        mRecordingView = new RecordingView(ButterKnife.findById(this, R.id.awuec_recording_view));

        // With max 150 and one progress step per second, 75 seconds shows the bar half full.
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.doneTv.setText("Post");
        mRecordingView.messageTv.setText("Tap to record. Limited to 2m 30 secs");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        type = (Constants.UsefulExpressionAddReviewType) intent.getSerializableExtra("type");
        // EDIT mode requires the "comment" extra, because getExpression is called on it directly.
        // setupPage then shows either the text editor or the recording controls.
        if(type == Constants.UsefulExpressionAddReviewType.EDIT){
            comment = (UsefulExpressionComment) intent.getSerializableExtra("comment");
            expression = comment.getExpression();
            setupPage();
        } else {
            userId = intent.getIntExtra("userId", -1);
            userName = intent.getStringExtra("userName");
            expression = (UsefulExpression) intent.getSerializableExtra("expression");
        }

        // Starts as an empty string, not null, because deleteFiles and startTimer pass this value
        // to new File, which throws on null.
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mRecorded = false;

        // Registers for incoming-call notices. The matching removeCallback in onDestroy stops
        // Application from holding a finished activity.
        Application.addCallback(callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Stops an active take and cancels the pending tick before releasing playback and deleting
        // the file, so no timer tick runs after destruction.
        if(mCustomAudioRecorder != null){
            if(mCustomAudioRecorder.isRecording()){
                mCustomAudioRecorder.stop();
                mTimerHandler.removeCallbacks(mUpdateTimer);
            }
        }
        stopMediaPlayer();
        deleteFiles();

        Application. removeCallback(callback);

        super.onDestroy();
    }
    // endregion
    // region actions
    private void setupPage() {
        // An empty sound directory marks a text comment, so the text is prefilled. Otherwise the
        // text field and write button are hidden and the recording controls are shown. getSoundDir
        // must not return null here.
        if (comment.getSoundDir().equals("")){
            commentEt.setText(comment.getComment());
        } else {
            commentEt.setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.awuec_write_button).setVisibility(View.GONE);
            mRecordingView.container.setVisibility(View.VISIBLE);

        }
    }

    public void write(View v){
        // A recorder that exists and is not paused is paused first, and the upload starts from
        // onPaused once the recording path is set. When pausing fails, only a toast appears and
        // nothing is uploaded. With no active recorder, any playing preview is stopped and the
        // upload starts at once.
        if(mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String path) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final Pausing in write error");
                    String message = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(WriteUsefulExpressionCommentActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            }
            addReview();
        }
    }

    private void addReview(){
        // The dialog is stored in a field so the request listener can dismiss it when the request
        // completes.
        mProgressDialog = ProgressDialog.show(this, "", "Uploading");

        UsefulExpression.OnRequestDone listener = new UsefulExpression.OnRequestDone(){
            @Override
            public void onDone(boolean success) {
                mProgressDialog.dismiss();
                // When the result is false, the recording file is deleted, the keyboard is hidden
                // and the screen closes. When the result is true, only the progress dialog is
                // dismissed.
                if (!success){
                    deleteFiles();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                    finish();
                }
            }
        };
        // EDIT sends the current text and mRecordingFilepath to comment.edit. create receives the
        // expression id, the user and the text, with both remaining string arguments empty.
        if(type == Constants.UsefulExpressionAddReviewType.EDIT){
            comment.edit(this, commentEt.getText().toString(), mRecordingFilepath, listener);
        } else {
            UsefulExpressionComment.create(this, expression.getId() , userId, userName, commentEt.getText().toString(), "", "", listener);
        }
    }
    // endregion
    // region Recording codes
    @OnClick(R.id.cr_play_button)
    public void onMediaClick(){
        // Toggles preview playback. Afterwards the button icon shows the action the next tap will
        // perform.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.cr_done_button)
    public void doneRecording(){
        // Same as write, except the timer is also stopped in onPaused. When pausing fails, only a
        // log entry is written.
        if(mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()){
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String path) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    pauseTimer();
                    addReview();
                }
                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final pause in use error");
                }
            });
        } else {
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            addReview();
        }
        // Runs right away, before the asynchronous pause reports back, so the view is already back
        // to INITIALIZED during the upload.
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick(){
        // From INITIALIZED a take starts and the view moves to RECORDING. From RECORDING the timer
        // and recorder stop and the view moves to STOPPED. From STOPPED the take is discarded and
        // the view returns to INITIALIZED. mUpdateTimer also calls this when it reaches the limit.
        if (mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED){
            startRecording();
            mRecordingView.recordingTimerTv.setText("00:00");
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            mTimerHandler.removeCallbacks(mUpdateTimer); // Remove any more timers
            mRecordingView.recordingTimerTv.setText("00:00");
            mTimerSeconds = 0;
            mRecorded = true;
            // The path is set here only so that the next call, deleteFiles, removes this take's
            // file; deleteFiles then sets mRecorded back to false and empties the path.
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            deleteFiles();
            mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        }
    }

    @OnClick(R.id.cr_cancel_button)
    public void cancelRecording(){
        // Go back to previous page
        finish();
    }

    private void playMediaPlayer(){
        // With an existing player, playback resumes. With no player but a paused recorder and an
        // existing file, a new player is created on that file. Otherwise the recorder is paused
        // first, and the pause callback calls back into this method.
        if (mMediaPlayer == null){
            if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()){
                String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                if (new File(filepath).exists()){
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(filepath));
                    // When playback ends, the player is released and the field nulled, so the next
                    // tap builds a fresh player.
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
                // Play after pausing recording
                playAfterPauseRecording(true);
            }
        } else {
            mMediaPlayer.start();
        }
    }

    private void pauseMediaPlayer(){
        // The player is released rather than kept paused, so the next play creates a new player
        // and starts from the beginning of the file.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    private void stopMediaPlayer() {
        // Releases the player and resets the play icon; onDestroy uses this so no player outlives
        // the activity.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    private void deleteFiles(){
        // Deletes the file named by mRecordingFilepath and returns the recording state to its
        // start values. mTimerHandler is replaced with a fresh Handler.
        new File(mRecordingFilepath).delete();
        mRecorded = false;
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    private void startRecording() {
        // Checks permissions in order: both storage permissions, then audio. Only with all three
        // granted does it create the recorder and start it. A missing permission leads to a
        // rationale dialog or a direct request. The answer arrives in onRequestPermissionsResult,
        // which calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
                    showRequestPermissionRationale("English On The Go needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
                } else {
                    requestAudioPermission();
                }
            } else {
                // The recorder is built once per activity on the fixed recording path, after any
                // old file at that path is deleted.
                if(mCustomAudioRecorder == null) {
                    // Delete existing file (just incase)
                    new File(Utils.getRecordingFilepath(RECORDING_FILENAME)).delete();
                    // Create new recorder instance
                    mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
                }

                // startTimer runs only from onStarted, so the counter does not advance when the
                // recorder fails to start.
                if (!mCustomAudioRecorder.isRecording()) {
                    mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                        @Override
                        public void onException(Exception e) {
                            String message = getResources().getString(R.string.recording_error_msg);
                            Toast.makeText(WriteUsefulExpressionCommentActivity.this, message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onStarted() {
                            startTimer();
                        }
                    });
                }
            }
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            showRequestPermissionRationale("English On The Go needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);

        } else {
            requestStoragePermissions();
        }
    }

    private void playAfterPauseRecording(final boolean play) {
        // Acts only while recording. After the pause, the timer stops; when play is true,
        // playMediaPlayer runs again, now finds the recorder paused and plays the file.
        if (mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String path) {
                    pauseTimer();
                    if (play) {
                        playMediaPlayer();
                    }
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    Toast.makeText(WriteUsefulExpressionCommentActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    private void stopRecording() {
        // An active recorder is paused, and its state resets in onPaused. An already paused one
        // resets at once. Both paths zero mTimerSeconds, so the next startTimer treats the
        // following take as fresh.
        if(mCustomAudioRecorder != null) {
            if (mCustomAudioRecorder.isRecording()) {
                mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String path) {
                        mTimerSeconds = 0;
                        pauseTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String message = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(WriteUsefulExpressionCommentActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            } else if (mCustomAudioRecorder.isPaused()){
                mTimerSeconds = 0;
                pauseTimer();
            }
        }
    }

    private void startTimer(){
        // Zero seconds marks a fresh take, so the file at mRecordingFilepath is deleted before
        // counting begins. The first tick fires one second later.
        if(mTimerSeconds == 0){
            // Erase file from previous attempts
            new File(mRecordingFilepath).delete();
        }

        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer(){
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private void displayInfoDialog(String message){
        // Any exception while building the dialog is printed and swallowed, so a failure here
        // shows nothing to the user.
        try {
            final View dialogView = Utils.createInfoDialog(this, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void requestStoragePermissions(){
        final String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, permissions, STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission(){
        final String[] permissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(this, permissions, AUDIO_PERMISSION_REQUEST_CODE);
    }

    /**
     * The permission request is sent only after the user taps OK, and only for the request code
     * passed in.
     */
    private void showRequestPermissionRationale(final String message, final int requestType){
        final View dialogView = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = (Button)dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (requestType == STORAGE_PERMISSION_REQUEST_CODE){
                    requestStoragePermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE){
                    requestAudioPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){
        switch (requestCode){
            case STORAGE_PERMISSION_REQUEST_CODE: {
                // Storage counts as granted only when exactly two results come back and both are
                // granted, matching the two permissions asked for in requestStoragePermissions. An
                // empty result array, as after a cancelled request, leads to the info dialog.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    displayInfoDialog("Recording audio will not work without permission");
                }
            }
            break;

            case AUDIO_PERMISSION_REQUEST_CODE: {
                // Audio needs exactly one granted result, matching the single permission in
                // requestAudioPermission.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startRecording();
                } else {
                    displayInfoDialog("Recording audio will not work without permission");
                }
            }
            break;

            default:
                break;
        }
    }
    // endregion
    // region Objects
    private Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            // Example: at 75 s, seconds = 15 and mins = 1, shown as "01:15". At 60 s, seconds
            // becomes "00", shown as "01:00". Values under ten get a leading zero.
            mTimerSeconds++;
            String seconds = String.valueOf(mTimerSeconds % 60);
            String mins = String.valueOf(mTimerSeconds / 60);

            if (mTimerSeconds % 60 == 0){
                seconds = "00";
            } else if ((mTimerSeconds % 60) < 10){
                seconds = "0" + String.valueOf(mTimerSeconds % 60);
            }
            if (mTimerSeconds / 60 == 10){
                mins = "00";
            } else if ((mTimerSeconds / 60) < 10){
                mins = "0" + String.valueOf(mTimerSeconds / 60);
            }

            mRecordingView.recordingTimerTv.setText(mins + ":" + seconds);
            mRecordingView.progressBar.setProgress((int)mTimerSeconds);

            // At 150 s the display reads "02:30" and the bar is full. onRecordingClick, with the
            // view in RECORDING, stops the take. No new tick is posted, so the chain ends. Below
            // the limit, each run posts the next tick one second later.
            if (mTimerSeconds >= MAX_RECORDING_TIME){ // 2 min 30 sec limit
                onRecordingClick(); // Stop recording
                displayInfoDialog("Sound is limited to 2 minutes and 30 seconds"); // Show dialog
            } else {
                mTimerHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    };

    /**
     * An incoming call has the same effect as tapping during RECORDING: the timer and recorder
     * stop and the view moves to STOPPED.
     */
    Application.IncomingCallback callback = new Application.IncomingCallback() {
        @Override
        public void callIncoming() {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        }
    };
    // endregion
}
