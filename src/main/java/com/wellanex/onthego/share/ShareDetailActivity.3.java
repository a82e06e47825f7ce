package com.wellanex.onthego.share;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail screen for a share: records and plays back an audio comment, attaches a photo from the
 * camera or gallery, tags users and classes in the message, and cues the share's YouTube video.
 */
public class ShareDetailActivity extends BaseActivity {


    private Share share;

    private Runnable mUpdateTimer;
    private MediaPlayer mMediaPlayer;
    private String mRecordingFilepath;
    private long mTimerSeconds;
    private Handler mTimerHandler;

    @Bind(R.id.asd_msg_edittext)
    EditText msgEt;

    /**
     * Each tag adds one entry to a list and one to its range list at the same time, so taggedUsers
     * and taggedUserRanges (and the two class lists) stay index-aligned.
     */
    private ArrayList<User> taggedUsers;
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<MSRange> taggedClassRanges;

    private boolean skipTextChange;

    private void playMediaPlayer() {

        if (mMediaPlayer == null) {

            String videoFilepath = Utils.getRecordingFilepath("recording_lecture");
            File file = new File(videoFilepath);
            if (file.exists()) {
                // MediaPlayer.create returns null when the file cannot be prepared, which is
                // handled below.
                mMediaPlayer = MediaPlayer.create(this, Uri.parse(videoFilepath));

                if (mMediaPlayer!=null) {
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            // Dropping the finished player makes the next play call recreate it
                            // from the file, so it picks up newly recorded audio.
                            mMediaPlayer = null;
                            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                        }
                    });

                    mMediaPlayer.start();
                }
                else {

                    Utils.createAlert(this, "Failed to play the audio, please try again");
                }
            }

        } else {

            // An existing player resumes from where it was paused.
            mMediaPlayer.start();
        }

    }

    private void pauseMediaPlayer() {

        if (mMediaPlayer != null) {
            try {
                // pause can throw if the player is not in a playable state. The icon is reset
                // either way.
                mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    private void deleteFiles() {

        // delete recording
        File file = new File(mRecordingFilepath);
        if (file.exists()) {
            file.delete();
        }

        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    private void startRecording() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", 1);
            } else {
                requestAudioPermission();
            }
        } else {

            if (mCustomAudioRecorder == null) {


                File file = new File(Utils.getRecordingFilepath("recording_lecture"));
                // Only reached when no recorder exists. The previous file is removed so a new
                // recorder starts from an empty file, while an existing recorder is reused as is.
                file.delete();


                mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath("recording_lecture"));
            }

            if (!mCustomAudioRecorder.isRecording()) {
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                    }


                    @Override
                    public void onException(Exception e) {
                        Crashlytics.log(e.toString());

                        String errorMsg = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(ShareDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private void playAfterPauseRecording(final boolean play) {

        // Does nothing unless recording. Playback waits for onPaused so that recording and
        // playback never overlap.
        if (mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFile) {

                    pauseTimer();
                    if (play) playMediaPlayer();
                }

                @Override
                public void onException(Exception e) {
                    Crashlytics.log(e.toString());
                }
            });
        }
    }

    private void pauseRecording() {

        playAfterPauseRecording(false);
    }

    private void stopRecording() {

        if (mCustomAudioRecorder != null) {

            if (mCustomAudioRecorder.isRecording()) {

                mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String activeRecordFile) {

                        pauseTimer();
                    }

                    @Override
                    public void onException(Exception e) {

                        Crashlytics.log(e.toString());

                        String errorMsg = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(ShareDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });

            } else if (mCustomAudioRecorder.isPaused()) {

                // A recorder that is still recording is only paused and kept. The reference is
                // dropped only once it is already paused, so releasing it takes a second stop
                // call.
                mCustomAudioRecorder = null;
            }
        }
    }


    private void startTimer() {
        // A zero count means a fresh timer, so the previous recording file is removed before
        // counting starts.
        if (mTimerSeconds == 0) {
            File file = new File(mRecordingFilepath);
            file.delete();
        }

        // The first tick arrives one second after start.
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private void resetTimer() {
        // The pending tick is removed before the display is reset so it cannot overwrite "00:00"
        // afterwards.
        mTimerHandler.removeCallbacks(mUpdateTimer);
        mRecordingView.recordingTimerTv.setText("00:00");
        mTimerSeconds = 0;
    }


    private int uploadedId;
    private String mImagePath;
    private boolean mPhotoAdded;
    private boolean mPhotoFromCamera;
    private int initialCommentId;
    private boolean boolMusicPaused = false;
    private CustomAudioRecorder mCustomAudioRecorder;
    private View mFadeBg;
    private LinearLayout mAddPhotoMenu;
    private LinearLayout mAddFacebookMenu;
    private LinearLayout mAddFacebookUnfollowMenu;
    private LinearLayout mRemoveFacebookMenu;
    private LinearLayout mRemoveFacebookUnfollowMenu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 0) {

                // photo taken with the camera
                mPhotoAdded = true;
                mPhotoFromCamera = true;
                // The camera result is read from a fixed file name, not from the returned intent.
                mImagePath = Utils.getImageDirectory("image.jpg");

                findViewById(R.id.asd_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.asd_post_button).setVisibility(View.VISIBLE);

                int thumbSize = (int) getResources().getDimension(R.dimen.image_thumb_size);

                Picasso.with(this).load(new File(mImagePath)).resize(thumbSize, thumbSize).centerCrop()
                        .into((ImageView) findViewById(R.id.asd_camera_button));

            } else if (requestCode == 1) {

                // image picked from the gallery
                mImagePath = ((Image) data.getParcelableArrayListExtra("images").get(0)).path;

                // A null path means the picked image is not stored on the device.
                if (mImagePath != null) {

                    mPhotoAdded = true;
                    mPhotoFromCamera = false;

                    findViewById(R.id.asd_record_imagebutton).setVisibility(View.GONE);
                    findViewById(R.id.asd_post_button).setVisibility(View.VISIBLE);

                    int thumbSize = (int) getResources().getDimension(R.dimen.image_thumb_size);

                    Picasso.with(this).load(new File(mImagePath)).resize(thumbSize, thumbSize).centerCrop()
                            .into((ImageView) findViewById(R.id.asd_camera_button));
                } else {

                    String infoMsg = getResources().getString(R.string.image_not_on_device_msg);
                    displayInfoDialog(infoMsg);
                }
            } else if (requestCode == 2) {

                finish();

            } else if (requestCode == 3) {

                uploadedId = data.getIntExtra("uploadedId", 0);
                // Only initialCommentId keeps the returned id, and uploadedId is cleared straight
                // afterwards. A missing extra yields 0.
                initialCommentId = uploadedId;
                uploadedId = 0;

            } else if (requestCode == 5) {

                // tagged user or class
                Serializable tObject = data.getSerializableExtra("data");
                if (tObject instanceof User) {

                    User taggedUser = (User) tObject;
                    taggedUsers.add(taggedUser);

                    int index = msgEt.getSelectionStart();

                    String originalText = msgEt.getText().toString();

                    // The character just before the cursor is replaced by the tag name, so the
                    // range starts at index - 1 and ends one past the name. For example, with "hi
                    // @" and the cursor at 4, "Ann" gives the range (3, 6) and the text "hi Ann ".
                    // This assumes the cursor sits after at least one character.
                    MSRange msRange = new MSRange(index - 1, ((index - 1) + taggedUser.getName().length()));
                    taggedUserRanges.add(msRange);

                    String newText = originalText.substring(0, index - 1) + taggedUser.getName() + " " +
                            originalText.substring(index, originalText.length());

                    // Set before setText because the change callbacks run synchronously inside
                    // setText, so they can tell this replacement apart from typing.
                    skipTextChange = true;
                    msgEt.setText(newText);

                    try {
                        // Places the cursor after the space added behind the name, at position 7
                        // in the example above.
                        msgEt.setSelection(msRange.getUpper() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.log(e.toString());
                    }

                } else {

                    OTGClass taggedClass = (OTGClass) tObject;
                    taggedClasses.add(taggedClass);

                    int index = msgEt.getSelectionStart();

                    String originalText = msgEt.getText().toString();

                    // Same arithmetic as for users: the character before the cursor becomes the
                    // class name.
                    MSRange msRange = new MSRange(index - 1, ((index - 1) + taggedClass.getName().length()));
                    taggedClassRanges.add(msRange);

                    String newText = originalText.substring(0, index - 1) + taggedClass.getName() + " " +
                            originalText.substring(index, originalText.length());

                    skipTextChange = true;
                    msgEt.setText(newText);
                    try {
                        msgEt.setSelection(msRange.getUpper() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 10101) {

                // Request code 10101 resets playback progress. The button tag decides which pause
                // icon set applies.
                if (mSeekbar != null) {
                    mSeekbar.setProgress(0);
                }

                if (mPlayBut != null) {
                    if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton")) {
                        mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    } else {
                        mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
                    }
                }

                // The audio service is stopped only if music had been paused.
                if (boolMusicPaused) {
                    stopAudioService();
                }

            } else if (requestCode == 4) {

                // With no "time" extra the video is cued from 0 seconds.
                float startTime = data.getFloatExtra("time", 0.0f);
                share.setCurrentYoutubeTime(startTime);

                // The time is stored on the share first, so it is kept even when no player exists
                // yet.
                if (youtubePlayer != null) {
                    youtubePlayer.cueVideo(share.getYoutubeId(), startTime);
                }
            }
        }
    }

    private void displayInfoDialog(String infoMsg) {
        // Any failure while building or showing the dialog is only printed.
        try {

            final View layout = Utils.createInfoDialog(this, infoMsg);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okBt = (Button) layout.findViewById(R.id.dai_ok_button);

            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean mIsOverflowMenuUp;

    private void slideMenuUp(LinearLayout menu) {

        mIsOverflowMenuUp = true;

        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);
    }

    private void slideMenuDown(LinearLayout menu) {

        mIsOverflowMenuUp = false;

        // Only the fade background is hidden directly here. The menu view itself keeps its
        // visibility.
        menu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Closes whichever menus are visible and always hides the fade background.
     */
    private void slideMenuDown() {

        mIsOverflowMenuUp = false;

        if (mAddPhotoMenu.getVisibility() == View.VISIBLE) mAddPhotoMenu.startAnimation(mSlideDownAni);
        // Before calling onRecordingClick, the recording panel is forced to STOPPED, so the
        // handler sees a stopped panel.
        if (mRecordingView.container.getVisibility() == View.VISIBLE) {
            slideMenuDown(mRecordingView.container);
            mRecordingView.state = RecordingView.RecordingViewState.STOPPED;
            onRecordingClick();
        }

        if (mAddFacebookMenu.getVisibility() == View.VISIBLE) mAddFacebookMenu.startAnimation(mSlideDownAni);
        if (mAddFacebookUnfollowMenu.getVisibility() == View.VISIBLE) mAddFacebookUnfollowMenu.startAnimation(mSlideDownAni);
        if (mRemoveFacebookMenu.getVisibility() == View.VISIBLE) mRemoveFacebookMenu.startAnimation(mSlideDownAni);
        if (mRemoveFacebookUnfollowMenu.getVisibility() == View.VISIBLE) mRemoveFacebookUnfollowMenu.startAnimation(mSlideDownAni);
        if (mUserAddFacebookMenu.getVisibility() == View.VISIBLE) mUserAddFacebookMenu.startAnimation(mSlideDownAni);
        if (mUserRemoveFacebookMenu.getVisibility() == View.VISIBLE) mUserRemoveFacebookMenu.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    @OnClick({R.id.asd_icon, R.id.asd_profilename, R.id.profile_layout, R.id.se_message_button})
    void showMessage(){
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("user_id",share.getUserId());
        intent.putExtra("name", share.getUsername());
        startActivity(intent);
    }

    private void requestStoragePermissions() {

        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
    }

    private void requestAudioPermission() {

        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1);
    }

    private void showRequestPermissionRationale(String infoMsg, final int requestType) {

        final View layout = Utils.createInfoDialog(this, infoMsg);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        Button okBt = (Button) layout.findViewById(R.id.dai_ok_button);

        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // requestType values 0 and 1 match the request codes used by
                // requestStoragePermissions and requestAudioPermission.
                if (requestType == 0) requestStoragePermissions();
                else if (requestType == 1) requestAudioPermission();
                else if (requestType == 2 ) requestCameraPermission();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case 0:

                // All three permissions must be granted. The length check also rejects the empty
                // arrays returned when the request is interrupted.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                    startCamera();
                else {

                    String infoMsg = "Adding photo from camera will not work without storage permission";
                    displayInfoDialog(infoMsg);
                }

                break;

            case 1:

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    String infoMsg = "Recording audio will not work without permission";
                    displayInfoDialog(infoMsg);
                }
                break;
            case 2:
                // Only the result length is checked here, not whether the permission was granted.
                if (grantResults.length == 1 ) {
                    showUser();
                }
                break;
        }
    }

    private ShareRecordingView mRecordingView;
    private SeekBar mSeekbar;
    private ImageView mPlayBut;
    private Animation mSlideDownAni;
    private Animation mSlideUpAni;
    private LinearLayout mUserAddFacebookMenu;
    private LinearLayout mUserRemoveFacebookMenu;

    //Youtube Player
    private YouTubePlayer youtubePlayer;
}
