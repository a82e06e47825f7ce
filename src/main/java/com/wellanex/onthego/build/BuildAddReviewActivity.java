/*
 * Lets a user post a new reply to a build or edit an existing one, as text or as audio of up to
 * 150 seconds. Audio is recorded with CustomAudioRecorder, played back with MediaPlayer, and sent
 * as Base64 in a form POST. Each tap on the panel moves a RecordingView state machine a step:
 * INITIALIZED, then RECORDING, then STOPPED, then back to INITIALIZED. A Handler runs mUpdateTimer
 * once a second to advance the clock and progress bar, and forces a stop at the limit. Recorder
 * pauses report back through callbacks, so posting and playback start from those callbacks.
 * mRecordingFilepath and mRecorded decide whether addReview attaches sound.
 */
package com.wellanex.onthego.build;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.Build;
import com.wellanex.onthego.objects.BuildReview;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class BuildAddReviewActivity extends BaseActivity {
    private static final String TAG = "Build Add Review";
    /**
     * Used by requestAudioPermission and by the rationale dialog; the dialog asks for the
     * permission again only when it receives this code.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    private EditText commentEt;
    /**
     * EDIT uses review and posts to the edit endpoint. Any other value uses build and userId and
     * posts to the add endpoint.
     */
    private Constants.ShareAddReviewType addReviewType;

    // Given information
    private Build build;
    /**
     * Sent as replying_to; it is 0 when the intent has no user_id extra.
     */
    private int userId;
    private BuildReview review;

    // Recording data
    private RecordingView mRecordingView;
    private CustomAudioRecorder mCustomAudioRecorder;
    private MediaPlayer mMediaPlayer;

    /**
     * Path of the take to upload. It is set from Utils.getRecordingFilepath when a take is
     * finished and cleared by deleteFiles.
     */
    private String mRecordingFilepath;
    private boolean mRecorded;

    // Recording timer
    private Handler mTimerHandler;
    /**
     * Seconds elapsed in the current take. It is also the progress bar value, so the bar fills
     * exactly when the 150-second cut-off is reached.
     */
    private long mTimerSeconds;

    private final int PROGRESSBAR_MAX_RANGE = 100;
    /**
     * 150 seconds. It is the progress bar maximum and also the count at which mUpdateTimer forces
     * the recording to stop.
     */
    private final int MAX_RECORDING_TIME = 60 * 2 + 30; // 2 min 30 sec
    private final String RECORDING_FILENAME = "recording_lecture";
    /**
     * Shown by addReview and dismissed by whichever response callback runs.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_add_review);
        ButterKnife.bind(this);

        mRecordingView = new RecordingView(ButterKnife.findById(this, R.id.abar_recording_view));
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.doneTv.setText("Post");
        mRecordingView.messageTv.setText("Tap to record. Limited to 2m 30 secs");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stops the display from sleeping while a take of up to 150 seconds is recorded.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        commentEt = (EditText) findViewById(R.id.abar_comment_edittext);

        addReviewType = (Constants.ShareAddReviewType) getIntent().getSerializableExtra("type");

        // Edit mode reads the stored reply and adapts the layout to it. Add mode only needs the
        // target build and the user being replied to.
        if (addReviewType == Constants.ShareAddReviewType.EDIT) {
            review = (BuildReview) getIntent().getSerializableExtra("review");
            setupPage();
        } else {
            build = (Build) getIntent().getSerializableExtra("build");
            userId = getIntent().getIntExtra("user_id", 0);
        }

        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mRecorded = false;
    }

    @Override
    public void onDestroy() {
        // An active recording and its pending timer tick are stopped before teardown. The player
        // is then released and the file at mRecordingFilepath is removed.
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.stop();
            mTimerHandler.removeCallbacks(mUpdateTimer);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        deleteFiles();
        super.onDestroy();
    }

    private void setupPage() {
        // A reply whose sound directory is an empty string is text-only, so its comment is filled
        // in. Otherwise the text box and write button are hidden and the recording panel is shown.
        if (review.getSoundDir().equals("")) {
            commentEt.setText(review.getComment());
        } else {
            commentEt.setVisibility(View.GONE);
            ButterKnife.findById(this, R.id.abar_write_button).setVisibility(View.GONE);
            mRecordingView.container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If a recorder exists and is not paused, it is paused first and the upload starts from the
     * pause callback with the take's path. Otherwise any playback is stopped and the upload starts
     * at once with whatever take is already set.
     */
    public void write(View view) {
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused())
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final Pausing in write error");
                    String errorMessage = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(BuildAddReviewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        else {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            addReview();
        }
    }

    private void addReview() {
        // The dialog stays up until BuildAddReviewResponseHandler dismisses it.
        mProgressDialog = ProgressDialog.show(BuildAddReviewActivity.this, "", "Uploading");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Base parameters come from Macros.createParams. The comment is sent every time, even when
        // it is empty.
        RequestParams params = Macros.createParams(this);
        params.put("comment", commentEt.getText().toString());

        String url;
        if (addReviewType == Constants.ShareAddReviewType.EDIT) {
            params.put("build_reply_id", String.valueOf(review.getBuildReplyId()));
            url = "https://api.reviewservice.example:5000/edit_build_reply";
        } else {
            params.put("build_id", String.valueOf(build.getBuildId()));
            params.put("replying_to", String.valueOf(userId));
            url = "https://api.reviewservice.example:5000/add_build_reply";
        }
        // The sound parameter is added only when a take is marked as recorded and has a path.
        // Otherwise the request carries text only.
        if (mRecorded && !mRecordingFilepath.equals(""))
            params.put("sound", Utils.fileToBase64(mRecordingFilepath));

        httpClient.post(url, params, new BuildAddReviewResponseHandler());
    }

    @OnClick(R.id.cr_cancel_button)
    public void cancelRecording() {
        // Removes the file at mRecordingFilepath and resets the recording state before closing.
        deleteFiles();
        finish();
    }

    @OnClick(R.id.cr_play_button)
    public void onMediaClick() {
        // Toggles playback and sets the icon to show the opposite action.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.cr_done_button)
    public void doneRecording() {
        pauseTimer();
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    mRecorded = true;
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    addReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final pause in use error");
                    String errorMessage = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(BuildAddReviewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            mRecorded = true;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            addReview();
        }

        // The panel goes back to INITIALIZED right away, before any pending pause or upload
        // finishes.
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick() {
        if (mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED) {
            // startRecording may only prompt for permission. The view switches to RECORDING only
            // when permission is already granted, so a tap that triggers the prompt leaves the
            // panel in INITIALIZED.
            startRecording();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                mRecordingView.recordingTimerTv.setText("00:00");
                mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
            }
        } else if (mRecordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            // stopRecording pauses the recorder rather than stopping it, which leaves the file
            // available to playMediaPlayer.
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            stopMediaPlayer();
            mTimerHandler.removeCallbacks(mUpdateTimer);
            mRecordingView.recordingTimerTv.setText("00:00");
            mTimerSeconds = 0;
            mRecorded = true;
            // The path is set only so that deleteFiles removes the recorded file; deleteFiles then
            // clears the path and mRecorded again.
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            deleteFiles();
            mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        }
    }

    private void playMediaPlayer() {
        // A new player is built only from the file of a paused recorder. For example, tapping play
        // while still recording calls playAfterPauseRecording(true), which pauses and then calls
        // back here, now taking the paused branch. An existing player is simply resumed.
        if (mMediaPlayer == null) {
            if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
                String playFilePath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                File playFile = new File(playFilePath);
                if (playFile.exists()) {
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(playFilePath));
                    // When playback ends, the player is released and nulled so the next tap builds
                    // a fresh one from the current file.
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
            } else
                playAfterPauseRecording(true);
        } else
            mMediaPlayer.start();
    }

    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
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

    private void deleteFiles() {
        // Deletes the file at the current path and resets everything that marks a take: the path,
        // the recorded flag, the timer handler and the elapsed seconds.
        File recordedFile = new File(mRecordingFilepath);
        recordedFile.delete();
        mRecordingFilepath = "";
        mRecorded = false;
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    private void startRecording() {
        // Without RECORD_AUDIO this only asks for the permission, showing the explanation dialog
        // first when Android recommends it, and records nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("English On The Go needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                requestAudioPermission();
            }
        } else {
            // The recorder is created once per activity. Any file already at the recording path is
            // deleted before the recorder is built on it.
            if (mCustomAudioRecorder == null) {
                File activeRecordFile = new File(Utils.getRecordingFilepath(RECORDING_FILENAME));
                activeRecordFile.delete();
                mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }
            if (!mCustomAudioRecorder.isRecording()) {
                // The clock starts only in onStarted, so a failed start leaves the timer idle and
                // shows a toast.
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String errorMessage = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(BuildAddReviewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private void playAfterPauseRecording(final boolean playOnPause) {
        // Does nothing unless the recorder is actively recording. After the pause the clock is
        // frozen, and playback starts when playOnPause is set. On failure the play icon is reset
        // because nothing will play.
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    pauseTimer();
                    if (playOnPause)
                        playMediaPlayer();
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    String errorMessage = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(BuildAddReviewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    private void stopRecording() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    // The count is reset only once the pause succeeds, so the next take's clock
                    // starts from zero.
                    mTimerSeconds = 0;
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String errorMessage = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(BuildAddReviewActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The recorder is already paused, so only the count is reset and the ticks are
            // stopped.
            if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
                mTimerSeconds = 0;
                pauseTimer();
            }
        }
    }

    private void startTimer() {
        // At the start of a count, the file at mRecordingFilepath is deleted. The first tick is
        // then scheduled one second out, so the clock reads 00:01 after one second.
        if (mTimerSeconds == 0) {
            File recordedFile = new File(mRecordingFilepath);
            recordedFile.delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        // Removing the pending runnable freezes the clock; mTimerSeconds keeps its value.
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            // Each tick adds a second, zero-pads minutes and seconds and updates the bar. For
            // example, 75 gives seconds "15" and minutes "01", shown as 01:15, and 60 shows 01:00.
            mTimerSeconds++;
            String seconds = String.valueOf(mTimerSeconds % 60);
            String minutes = String.valueOf(mTimerSeconds / 60);
            if (mTimerSeconds % 60 == 0)
                seconds = "00";
            else if ((mTimerSeconds % 60) < 10)
                seconds = "0" + String.valueOf(mTimerSeconds % 60);

            if (mTimerSeconds / 60 == 10)
                minutes = "00";
            else if ((mTimerSeconds / 60) < 10)
                minutes = "0" + String.valueOf(mTimerSeconds / 60);

            mRecordingView.recordingTimerTv.setText(minutes + ":" + seconds);
            mRecordingView.progressBar.setProgress((int) mTimerSeconds);

            // At 150 the tick does not reschedule itself. In the RECORDING state, onRecordingClick
            // pauses the recorder and moves to STOPPED, and then the limit dialog appears.
            if (mTimerSeconds >= MAX_RECORDING_TIME) {
                onRecordingClick();
                displayInfoDialog("Sound is limited to 2 minutes and 30 seconds");
            } else {
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    private void displayInfoDialog(String message) {
        View dialogLayout = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBt = (Button) dialogLayout.findViewById(R.id.dai_ok_button);
        // The OK button belongs to the custom layout, so it is wired by hand to close the dialog.
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
    }

    private void showRequestPermissionRationale(String message, final int requestType) {
        View dialogLayout = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBt = (Button) dialogLayout.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing the dialog starts the system permission request only for the audio code.
                if (requestType == AUDIO_PERMISSION_REQUEST_CODE) {
                    requestAudioPermission();
                }
            }
        });
    }

    /**
     * Handles the upload result. Both failure shapes dismiss the progress dialog and show a
     * network error; success checks the returned code.
     */
    class BuildAddReviewResponseHandler extends JsonHttpResponseHandler {
        /**
         * Compared with the second element returned by JsonUtils.getResultCode.
         */
        private static final String SUCCESS = "00";
        private static final String REPLY = "33";
        private static final String EDIT = "35";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();

            if (errorResponse != null)
                Log.e(TAG, errorResponse.toString());
            if (mProgressDialog != null) mProgressDialog.dismiss();
            displayInfoDialog("Network Error, please check your network");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
            throwable.printStackTrace();

            if (errorResponse != null)
                Log.e(TAG, errorResponse);
            if (mProgressDialog != null) mProgressDialog.dismiss();
            displayInfoDialog("Network Error, please check your network");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            String[] result = JsonUtils.getResultCode(response);

            // Any code other than SUCCESS leaves the screen open with an error dialog so the user
            // can try again.
            String resultCode = result[1];
            if (resultCode.equals(SUCCESS)) {
                // Removes the uploaded file and hides the keyboard before closing.
                deleteFiles();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
                finish();
            } else {
                displayInfoDialog("Failed to post, please try again");
            }
        }
    }
}
