/*
 * Lets the user edit one pad's notes: a comment text, at most one photo taken by camera or picked
 * from the gallery and cropped to a square, and one audio take of up to five minutes recorded
 * through a start, pause and resume panel. The parts share state through fields: mImagePath holds
 * the photo (null means none), recorded and soundRemoved decide what happens to the sound, and the
 * recording view's state drives the record button. The next menu item copies these values into the
 * pad, runs its content check, and then saves a new pad, sends it on to the location screen, or
 * updates an existing pad, returning the pad as the "glass" extra. Permission results resume the
 * photo or recording action that asked for them.
 */
package com.wellanex.onthego.glass.create;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.glass.GlassPad;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the whole edit on the main thread. Every callback used here, from timers, recorder, player,
 * loaders and the pad's network listeners, touches views and fields directly.
 */
public class AnyNotesActivity extends BaseActivity {

    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    /**
     * Request codes for permissions and for activity results come back through different
     * callbacks, so this value sharing 1 with INTENT_CAMERA does not clash.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;
    private final String RECORDING_FILENAME = "recording_lecture";
    private static final String IMAGE_CAMERA_FILENAME = "image";
    private static final int INTENT_CAMERA = 1;
    private static final int INTENT_GALLERY = 2;
    /**
     * Measured in seconds: 5 * 60 = 300. It is both the progress bar maximum and the point at
     * which the timer ends the take.
     */
    private static final int AUDIO_RECORDING_TIME = 5 * 60;

    private Animation mSlideUpAni;
    private Animation mSlideDownAni;

    /**
     * The pad being edited. It arrives as the "glass" extra, is changed in place on submit, and is
     * sent back as the result.
     */
    private GlassPad pad;
    /**
     * Set by doneRecording and cleared by cancelAudio. It counts as content for checkAvailability
     * and lets a recorded file replace the pad's sound on submit.
     */
    private boolean recorded;
    private Location location;

    private MediaPlayer mMediaPlayer;
    private CustomAudioRecorder mAudioRecorder;
    /**
     * Elapsed seconds of the current take. Zero marks a fresh take, so startTimer deletes any old
     * file before counting.
     */
    private long mTimerSeconds;
    private String mRecordingFilepath;
    private Handler mTimerHandler;
    /**
     * Set by cancelAudio. On submit it makes the pad's sound "-1", unless a new recording exists,
     * which takes priority.
     */
    private boolean soundRemoved;
    /**
     * stopRecording sets both flags and startRecording clears only the pause flag, so
     * startRecording deletes the file only when this flag is still set but the pause flag has been
     * cleared since.
     */
    private boolean mIsRecordingStopped;
    private boolean mIsRecordingPaused;
    /**
     * Holds the gallery image decoded from its path and shrunk through getResizedBitmap with 1280;
     * it is shown while the crop screen opens.
     */
    private Bitmap photo;
    private boolean mImageFromGallery = false;
    /**
     * Path of the photo to submit. Null means the user removed the photo, while checkAvailability
     * treats both null and "" as no photo.
     */
    private String mImagePath;
    private boolean mIsAddPhotoMenuUp;
    /**
     * Decides what a granted storage request resumes: true starts recording, false reopens the
     * photo flow. The photo actions set it false before asking.
     */
    private boolean mRequestingForAudio;
    /**
     * True from the moment a submit starts until the server callback ends it. It blocks a second
     * submit and keeps the next item disabled.
     */
    private boolean isLoading = false;

    /**
     * Each view field is filled by the binder right after setContentView and must stay non-private
     * for it.
     */
    @Bind(R.id.aan_comment_textview)
    EditText commentEt;
    @Bind(R.id.aan_record_imageview)
    ImageView startRecordIv;
    @Bind(R.id.aan_camera_imageview)
    ImageView addPhotoIv;
    @Bind(R.id.aan_recorded_container)
    LinearLayout recordedCt;
    @Bind(R.id.aan_play_recorded_imageview)
    ImageView playRecordedIv;
    @Bind(R.id.aan_add_photo_menu)
    LinearLayout mPhotoMenu;
    @Bind(R.id.aan_photo_container)
    RelativeLayout photoCt;
    @Bind(R.id.aan_photo_imageview)
    ImageView photoIv;
    @Bind(R.id.aan_add_progress_container)
    LinearLayout progressCt;
    @Bind(R.id.aan_progress_imageview)
    ImageView progressIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_notes);
        // Must come after setContentView, because the binder looks the views up in the inflated
        // layout and fails on a missing one.
        ButterKnife.bind(this);

        // initializing basic values
        setTitle("Add Glass Notes");
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The pad extra is required: the code below calls getComment, getPhotoDir and getSoundDir
        // on it with no null check, and expects those strings to be non-null.
        pad = getIntent().getParcelableExtra("glass");

        if(getIntent().hasExtra("location")){
            location = getIntent().getParcelableExtra("location");
        }

        // Cancelled is the default result, so leaving through back or home reports no change until
        // a save sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        recordingView = new ShareRecordingView(ButterKnife.findById(this, R.id.aan_recording_view));
        // With a maximum of 300 and one progress step per timer tick, the bar fills exactly at the
        // five-minute limit.
        recordingView.progressBar.setMax(AUDIO_RECORDING_TIME);
        recordingView.doneTv.setText("Done");
        recordingView.messageTv.setText("Record Lecture or Sound. Limited to 5m.");

        // Deletes a take left over from an earlier session, so playback and submit cannot pick up
        // a stale file at this shared path.
        mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        File recordingFile = new File(mRecordingFilepath);
        if (recordingFile.exists()) {
            recordingFile.delete();
        }

        mTimerHandler = new Handler();

        mAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        // Hides the photo menu once it has slid down; without this listener the menu would stay
        // laid out after the animation.
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPhotoMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);

        // Rebuilds the menu on every edit so that the next item's enabled state follows
        // checkAvailability as text appears or is cleared.
        commentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View view = this.getCurrentFocus();
        if(view != null) {
            InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        soundRemoved = false;
        commentEt.setText(pad.getComment());

        // setting image
        mImagePath = pad.getPhotoDir();
        if(!mImagePath.equals("")){
            final String storedPhotoPath = mImagePath;
            // Picasso holds targets only weakly, so setTag below keeps this one alive until the
            // bitmap arrives.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A photo picked or removed in the meantime is kept.
                    if (!storedPhotoPath.equals(mImagePath)) {
                        return;
                    }
                    photoIv.setImageBitmap(bitmap);

                    // Re-saves the loaded image as anyNotesImage.jpg in the app's files directory
                    // and points mImagePath there, so a submit sends a local file and not the
                    // original path.
                    File dir = AnyNotesActivity.this.getFilesDir();
                    mImagePath = dir.getPath() + File.separator + "anyNotesImage.jpg";
                    Utils.saveBitmap(bitmap, mImagePath);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            photoIv.setTag(target);
            Picasso.with(this).load(mImagePath).into(target);
            addPhotoIv.setImageResource(R.mipmap.ic_glass_add_camera_black);
            photoCt.setVisibility(View.VISIBLE);
        }
        // An existing sound shows the recorded row through doneRecording. Because the local file
        // was deleted above, a submit with no new take leaves the pad's sound path as it was:
        // recorded is true, but the file does not exist, and soundRemoved is false.
        if(!pad.getSoundDir().equals("")){
            doneRecording();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_any_notes, menu);
        return true;
    }

    /**
     * Home leaves with the cancelled result. The next item starts the submit chain, and each of
     * its network callbacks clears isLoading and the progress overlay before it shows an outcome.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.man_next) {

            // A submit already in flight makes further presses fall through to the default
            // handling.
            if(isLoading){
                return super.onOptionsItemSelected(item);
            }

            // Stops playback before sending. If no player exists the call throws, and the catch
            // swallows it; releaseMediaPlayer then resets the play icons.
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseMediaPlayer();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            progressCt.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.glass_progress).into(progressIv);

            pad.setComment(commentEt.getText().toString());
            // A null path means no photo: for a saved pad that had one, "-1" tells the server to
            // remove it, as for the sound.
            if(mImagePath != null) {
                pad.setPhotoDir(mImagePath);
            }else if(pad.getId() != 0 && !pad.getPhotoDir().equals("")){
                pad.setPhotoDir("-1");
            }
            // The take counts only if it was confirmed with done and its file is on disk.
            // Otherwise a removed sound is sent as "-1", and in any other case the pad's sound
            // path stays unchanged.
            if(recorded && mRecordingFilepath != null && (new File(mRecordingFilepath)).exists()){
                pad.setSoundDir(mRecordingFilepath);
            }else if(soundRemoved){
                pad.setSoundDir("-1");
            }

            // The item is disabled and isLoading set before the check starts, so a second tap
            // cannot start a parallel submit.
            item.setEnabled(false);
            isLoading = true;

            pad.obsceneCheck(this, new GlassPad.OnPadProcessListener() {
                @Override
                public void onDone(boolean isObscene, boolean networkError) {

                    item.setEnabled(true);
                    if(networkError){
                        isLoading = false;
                        progressCt.setVisibility(View.GONE);
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if(isObscene){
                            isLoading = false;
                            progressCt.setVisibility(View.GONE);
                            Utils.createAlert(AnyNotesActivity.this, "Objectional content is included in your notes. Please erase it and try again.");
                        } else {
                            // An id of 0 marks a pad not yet saved. Such a pad is saved here only
                            // when isPublic() returns 2; with any other value it goes to
                            // SetPadLocationActivity instead.
                            if(pad.getId() == 0) {
                                if(pad.isPublic() == 2) {
                                    pad.save(AnyNotesActivity.this, new GlassPad.OnPadProcessListener() {
                                        @Override
                                        public void onDone(boolean isSuccess, boolean networkError) {
                                            isLoading = false;
                                            progressCt.setVisibility(View.GONE);
                                            if (networkError) {
                                                showNetworkError();
                                            } else {
                                                hideNetworkError();

                                                if (isSuccess) {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("glass", pad);
                                                    AnyNotesActivity.this.setResult(RESULT_OK, intent);
                                                    AnyNotesActivity.this.finish();
                                                } else {
                                                    Utils.createAlert(AnyNotesActivity.this, "Your notes could not be saved. Please try again.");
                                                }
                                            }
                                        }
                                    });
                                }else {
                                    isLoading = false;
                                    progressCt.setVisibility(View.GONE);

                                    Intent intent = new Intent(AnyNotesActivity.this, SetPadLocationActivity.class);
                                    intent.putExtra("glass", pad);
                                    if (location != null) {
                                        intent.putExtra("location", location);
                                    }
                                    // Request code 0 is handled in onActivityResult, which passes
                                    // that screen's OK result on as this activity's result and
                                    // finishes.
                                    startActivityForResult(intent, 0);
                                }
                            } else {
                                // A pad that is already saved is updated in place. Success returns
                                // the pad as the result; failure keeps the screen open for another
                                // try.
                                pad.applyUpdate(AnyNotesActivity.this, new GlassPad.OnPadProcessListener() {
                                    @Override
                                    public void onDone(boolean isSuccess, boolean networkError) {
                                        isLoading = false;
                                        progressCt.setVisibility(View.GONE);
                                        if (networkError) {
                                            showNetworkError();
                                        } else {
                                            hideNetworkError();

                                            if (isSuccess) {
                                                Intent intent = new Intent();
                                                intent.putExtra("glass", pad);
                                                AnyNotesActivity.this.setResult(RESULT_OK, intent);
                                                AnyNotesActivity.this.finish();
                                            } else {
                                                Utils.createAlert(AnyNotesActivity.this, "Your notes could not be saved. Please try again.");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each invalidate rebuilds the menu, so the next item starts enabled and is only turned off
     * here. The code assumes that item is the menu's first item, at index 0.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!checkAvailability() || isLoading) {
            MenuItem nextItem = menu.getItem(0);
            nextItem.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stops and frees the player when the screen goes into the background, so a note does not keep
     * playing; the icons go back to play.
     */
    @Override
    public void onPause() {
        try {
            mMediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseMediaPlayer();
        super.onPause();
    }

    /**
     * Removes any pending timer tick so that it cannot run after the screen is gone, and pauses an
     * active recording.
     */
    @Override
    public void onDestroy() {
        pauseTimer();
        stopRecording();
        super.onDestroy();
    }

    /**
     * Returns true when at least one part of the note exists. For example, empty text, no
     * confirmed take and a null mImagePath give false, which disables the next item.
     */
    private boolean checkAvailability() {
        if (commentEt.getText().toString().equals("") && !recorded && (mImagePath == null || mImagePath.equals("")))
            return false;
        return true;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick, crop or location step leaves the current
     * photo and pad unchanged. Every handled result rebuilds the menu at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {
                // camera intent
                mImagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                mImageFromGallery = false;
                cropImage();

            } else if (requestCode == INTENT_GALLERY) {
                // gallery intent
                ArrayList<Image> images = data.getParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES);
                boolean hasLocalPath = false;
                for (Image image : images) {
                    if (image.path != null) {
                        hasLocalPath = true;
                        mImagePath = image.path;
                        mImageFromGallery = true;
                        photo = Utils.bitmapFromPath(image.path);
                        photo = Utils.getResizedBitmap(photo, 1280);
                        photoIv.setImageBitmap(photo);
                    } else {
                        Utils.createAlert(AnyNotesActivity.this, getResources().getString(R.string.image_not_on_device_msg));
                    }
                }
                // Cropping starts only when a picked image has a local path.
                if (hasLocalPath) {
                    cropImage();
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped file replaces the picked one as the path to submit, and the photo
                // container becomes visible.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                mImagePath = Utils.getPath(resultUri);
                Picasso.with(AnyNotesActivity.this).load(resultUri).into(photoIv);
                addPhotoIv.setImageResource(R.mipmap.ic_glass_add_camera_black);
                photoCt.setVisibility(View.VISIBLE);
            } else if(requestCode == 0){
                setResult(RESULT_OK, data);
                finish();
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Opens the crop screen on mImagePath with guidelines and a fixed 1:1 rectangle, so mImagePath
     * must already be set. Its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void cropImage(){
        CropImageView.CropShape cropShape= CropImageView.CropShape.RECTANGLE;
        CropImage.activity(Uri.fromFile(new File(mImagePath)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(cropShape)
                .setAspectRatio(1, 1)
                .start(this);
    }



    // Recording
    ShareRecordingView recordingView;
    /**
     * Only shows the recording panel after hiding the keyboard; the take itself starts from
     * onRecordingClick.
     */
    @OnClick(R.id.aan_record_imageview)
    void onStartRecordClick() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        recordingView.container.setVisibility(View.VISIBLE);
    }

    //region audio recording

    private void deleteAudioFiles(){
        // Removes the take file at mRecordingFilepath, the same path the recorder writes to.
        File file = new File(mRecordingFilepath);
        if(file.exists())
            file.delete();
    }

    /**
     * The first tick runs one second after the call and posts the next tick itself, so the count
     * resumes from mTimerSeconds after a pause.
     */
    private void startTimer() {
        if(mTimerSeconds == 0) {
            File file = new File(mRecordingFilepath);
            if(file.exists())
                file.delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(AnyNotesActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO},
                AUDIO_PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for three permissions in this order. onRequestPermissionsResult checks the first two
     * entries of the result, which are the storage ones.
     */
    private void requestPermissions(){
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, STORAGE_PERMISSION_REQUEST_CODE);
    }
    /* Start recording */
    private void startRecording() {

        // Without permission, ask and return. onRequestPermissionsResult starts the take through
        // onRecordingClick once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                requestAudioPermission();
            }
            return;
        }

        // A second start while the recorder is running is ignored.
        if (mAudioRecorder.isRecording()) {
            return;
        }

        if (mIsRecordingStopped && !mIsRecordingPaused) {
            mIsRecordingStopped = false;

            File file = new File(mRecordingFilepath);
            file.delete();
        }

        mIsRecordingPaused = false;
        // Start errors show a toast only; the panel keeps whatever state the caller has already
        // set.
        mAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
            @Override
            public void onStarted() {}

            @Override
            public void onException(Exception e) {
                String msg = getResources().getString(R.string.recording_error_msg);
                Toast.makeText(AnyNotesActivity.this, msg, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Shows an explanation dialog. Its OK button closes it and repeats the permission request that
     * matches the request code.
     */
    private void showRequestPermissionRationale(String msg, final int requestType) {
        View dialogView = Utils.createInfoDialog(this, msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(requestType == STORAGE_PERMISSION_REQUEST_CODE){
                    requestPermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE){
                    requestAudioPermission();
                }
            }
        });
    }


    /**
     * Storage grants resume the photo or recording action that asked for them. An audio result
     * comes back through onRecordingClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE: {
                // The request asks for three permissions; the two storage ones are enough for the
                // gallery that follows. Any other outcome shows the storage message.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if(mRequestingForAudio){
                        startRecording();
                    }else {
                        onAddPhotoClick();
                    }
                } else if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    if(mRequestingForAudio){
                        startRecording();
                    }else {
                        onAddPhotoClick();
                    }
                }else {
                    String msg = "Adding photo from camera will not work without storage permission";
                    View dialogView = Utils.createInfoDialog(this, msg);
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
                }
                break;
            }
            case AUDIO_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The panel is still INITIALIZED because the missing permission stopped the
                    // first attempt, so this call now starts the timer and the recording.
                    onRecordingClick();
                } else {
                    String msg = "Recording audio will not work without permission";
                    Utils.createAlert(AnyNotesActivity.this, msg);
                }
                break;
        }
    }

    /**
     * Removes only the pending tick. mTimerSeconds is kept so that a resume continues the count.
     */
    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    /**
     * Zeroing the count also makes the next startTimer delete the old file.
     */
    private void resetTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
        recordingView.recordingTimerTv.setText("00:00");
        mTimerSeconds = 0;
    }

    /* Stop recording */
    private void stopRecording() {
        // Does nothing unless the recorder is running. The recorder is paused rather than stopped,
        // and the play button is greyed to 0.3 alpha and made unclickable until onPaused reports
        // the pause.
        if (!mAudioRecorder.isRecording()) {
            return;
        }

        mIsRecordingStopped = true;
        mIsRecordingPaused = true;

        recordingView.playBt.setClickable(false);
        recordingView.playBt.setAlpha(0.3f);

        mAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
            @Override
            public void onPaused(String activeRecordingFilename) {
                recordingView.playBt.setClickable(true);
                recordingView.playBt.setAlpha(1f);
            }

            @Override
            public void onException(Exception e) {
                String msg = getResources().getString(R.string.recording_error_msg);
                Toast.makeText(AnyNotesActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Resumes an existing player. Otherwise it builds one from a paused local take, from the local
     * file when the pad has no sound or its sound was removed, or by streaming the pad's sound
     * path, which starts once it is prepared. MediaPlayer.create returns null on failure.
     */
    private void playMediaPlayer(){
        recordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        playRecordedIv.setImageResource(R.mipmap.ic_pause_recorded);

        if(mMediaPlayer == null) {
            if (mAudioRecorder != null && mAudioRecorder.isPaused()) {
                String path = Utils.getRecordingFilepath(RECORDING_FILENAME);
                if(new File(path).exists())
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(path));
                if (mMediaPlayer != null)
                    mMediaPlayer.start();
            } else if(!soundRemoved) {
                if (pad.getSoundDir().equals("")) {
                    String path = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    if(new File(path).exists())
                        mMediaPlayer = MediaPlayer.create(this, Uri.parse(path));
                    if (mMediaPlayer != null)
                        mMediaPlayer.start();
                } else {
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(pad.getSoundDir());
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        mMediaPlayer = null;
                        e.printStackTrace();
                    }
                }
            } else {
                String path = Utils.getRecordingFilepath(RECORDING_FILENAME);
                if(new File(path).exists())
                    mMediaPlayer = MediaPlayer.create(this, Uri.parse(path));
                if (mMediaPlayer != null)
                    mMediaPlayer.start();
            }

            // Nothing to play: restore the play icons.
            if (mMediaPlayer == null) {
                releaseMediaPlayer();
                return;
            }

            // When playback finishes, the player is released and nulled, so the next click builds
            // a fresh one from the start.
            mMediaPlayer.setOnCompletionListener(new
                                                 MediaPlayer.OnCompletionListener() {
                                                     public void onCompletion(MediaPlayer mp) {
                                                         mp.release();
                                                         mMediaPlayer = null;
                                                         recordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                                                         playRecordedIv.setImageResource(R.mipmap.ic_play_recorded);
                                                     }
                                                 });
        } else {
            mMediaPlayer.start();
        }
    }

    /**
     * Keeps the player so that the next play resumes from the paused position.
     */
    private void pauseMediaPlayer(){
        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
            recordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
            playRecordedIv.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Frees the player if there is one, and always resets both play icons.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        recordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        playRecordedIv.setImageResource(R.mipmap.ic_play_recorded);
    }

    /**
     * Discards the take: count back to zero, file deleted, panel back to INITIALIZED. The
     * recording row and the recorded flag stay as they are.
     */
    @OnClick(R.id.csr_reset_textview)
    public void onResetClick(){
        resetTimer();
        deleteAudioFiles();
        recordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    /**
     * Used by the panel's cancel button and by the remove icon on the recorded row. Besides hiding
     * the panel, it marks the sound as removed and shows the record button again.
     */
    @OnClick({R.id.cr_cancel_button, R.id.aan_remove_recorded_imageview})
    public void cancelAudio(){
        resetTimer();
        stopRecording();
        recordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        recordingView.container.setVisibility(View.GONE);
        recordedCt.setVisibility(View.GONE);
        startRecordIv.setVisibility(View.VISIBLE);

        recorded = false;
        soundRemoved = true;
        deleteAudioFiles();

        supportInvalidateOptionsMenu();
    }

    /**
     * Confirms a take by swapping the record button for the recorded row. onCreate also calls it
     * to show a sound the pad already has.
     */
    @OnClick(R.id.cr_done_button)
    public void doneRecording(){
        recordingView.container.setVisibility(View.GONE);
        startRecordIv.setVisibility(View.GONE);
        recordedCt.setVisibility(View.VISIBLE);
        recorded = true;

        supportInvalidateOptionsMenu();
    }

    /**
     * Works as a cycle: INITIALIZED starts a fresh take, RECORDING pauses it into STOPPED, and
     * STOPPED resumes recording into the same take.
     */
    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick(){
        if (recordingView.state == RecordingView.RecordingViewState.INITIALIZED) {
            // Without the permission only the request is made; a grant comes back here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                startRecording();
                return;
            }
            startTimer();
            startRecording();
            recordingView.setState(RecordingView.RecordingViewState.RECORDING);
        } else if (recordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            stopRecording();
            recordingView.setState(RecordingView.RecordingViewState.STOPPED);
        } else if (recordingView.state == RecordingView.RecordingViewState.STOPPED) {
            startTimer();
            startRecording();
            recordingView.setState(RecordingView.RecordingViewState.RECORDING);
        }
    }

    /**
     * Plays when there is no player or it is not playing; otherwise it pauses.
     */
    @OnClick({R.id.cr_play_button, R.id.aan_play_recorded_imageview})
    public void onMediaClick(){
        if(mMediaPlayer == null || !mMediaPlayer.isPlaying()){
            playMediaPlayer();
        } else {
            pauseMediaPlayer();
        }
    }

    /**
     * Each tick adds one second and formats mm:ss. For example, 65 gives "01:05". At 300 it shows
     * "05:00" and fills the bar; since 300 reaches the limit, it calls onRecordingClick, which
     * pauses the take from RECORDING, and it posts no further tick.
     */
    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            mTimerSeconds = mTimerSeconds + 1;

            String sec = String.valueOf(mTimerSeconds % 60);
            String min = String.valueOf(mTimerSeconds / 60);

            if ((mTimerSeconds % 60) == 0) {
                sec = "00";
            } else if ((mTimerSeconds % 60) < 10) {
                sec = "0" + String.valueOf(mTimerSeconds % 60);
            }

            if ((mTimerSeconds / 60) == 10) {
                min = "00";
            } else if ((mTimerSeconds / 60) < 10) {
                min = "0" + String.valueOf(mTimerSeconds / 60);
            }

            recordingView.recordingTimerTv.setText(min + ":" + sec);
            recordingView.progressBar.setProgress((int)mTimerSeconds);

            if(mTimerSeconds >= AUDIO_RECORDING_TIME){
                onRecordingClick();
                String msg = "Sound is limited to 5 minutes.";
                Utils.createAlert(AnyNotesActivity.this, msg);
            } else {
                mTimerHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    };
    //endregion

    //region Image
    @OnClick(R.id.aan_camera_imageview)
    public void onAddPhotoClick(){

        // Hides the keyboard and goes straight to the gallery flow, which handles permissions
        // itself.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        startGallery();
    }

    /**
     * Only starts the slide-down; the animation listener set in onCreate hides the menu when it
     * ends.
     */
    @OnClick({R.id.aan_cancel_menu_button})
    public void cancelAddingPhoto(){
        mPhotoMenu.startAnimation(mSlideDownAni);
        mIsAddPhotoMenuUp = false;
    }

    /**
     * Needs storage and camera permission. Once they are granted, it deletes any old image.jpg,
     * exposes the file through the FileProvider authority, gives every matching camera app read
     * and write access to that URI, and expects the photo there in onActivityResult.
     */
    @OnClick(R.id.aan_take_photo_button)
    public void startCamera(){
        cancelAddingPhoto();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mRequestingForAudio = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation before asking for the permission again.
                View dialogView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions();
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions();
            }
        } else {
            File file = new File(Utils.getImageDirectory("image.jpg"));
            file.delete();
            File photoFile = new File(Utils.getImageDirectory("image.jpg"));
            Context context = getApplicationContext();
            Uri photoURI = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, INTENT_CAMERA);
        }
    }

    /**
     * Needs only the storage permissions. The shared Constants.limit and the limit extra are both
     * set to 1, so the picker allows one image.
     */
    @OnClick(R.id.aan_choose_from_libray_button)
    public void startGallery(){
        cancelAddingPhoto();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mRequestingForAudio = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation before asking for the permission again.
                View dialogView = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button okButton = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestPermissions();
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions();
            }
        } else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            Constants.limit = 1;
            intent.putExtra(Constants.INTENT_EXTRA_LIMIT, 1);
            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    /**
     * A null mImagePath means the next submit sends "-1" as the photo for a pad that is already
     * saved and had a photo.
     */
    @OnClick(R.id.aan_cancel_photo_imageview)
    public void removePhoto(){
        photoCt.setVisibility(View.GONE);
        addPhotoIv.setImageResource(R.mipmap.ic_glass_add_camera_white);
        mImagePath = null;
        photoIv.setImageBitmap(null);

        supportInvalidateOptionsMenu();
    }
    //endregion
}
