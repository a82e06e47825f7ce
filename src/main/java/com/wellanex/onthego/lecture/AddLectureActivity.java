/*
 * Lets an instructor compose a lecture post, either new or an edit of an existing one. The post
 * has a title, a description, a theme picked from up to five saved themes, a photo from the camera
 * or gallery, optional video and web links, and a voice recording capped at five minutes.
 * Recording is driven by the recorder together with stopped/paused flags and a Handler that ticks
 * once a second. On submit, a background task base64-encodes the sound and photo into the request
 * params. Its post-execute step then adds the link fields, builds a placeholder row and stores it
 * with the params and URL in static fields. It hands all three to Lecture.addLecture, deletes the
 * temporary files and finishes. When the screen is opened with "is_reupload" and stored params
 * exist, a dialog offers to resend them.
 */
package com.wellanex.onthego.lecture;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.Theme;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder.OnPauseListener;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder.OnStartListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLectureActivity extends AppCompatActivity {

    private static final String TAG = "Add Lecture Activity";

    /**
     * Key for the int extra that picks the mode; only the value 1212 is checked, and any other
     * value or a missing extra means a new lecture.
     */
    public static final String INTENT_TYPE = "intent_type";
    public static final int INTENT_EDIT_LECTURE = 1212;
    /**
     * Key for the serialized Lecture passed in for editing; the response handler also uses it to
     * return the updated Lecture.
     */
    public static final String INTENT_LECTURE = "lecture";

    /**
     * Base name given to Utils.getRecordingFilepath; onCreate deletes any file already at that
     * path, so only audio from this screen counts.
     */
    private final String RECORDING_FILENAME = "recording_lecture";
    /**
     * Every use appends ".jpg", so the camera photo always lands at the same path and is
     * overwritten on each capture.
     */
    private final String IMAGE_CAMERA_FILENAME = "image"; // need the .jpg

    private ArrayList<Theme> themes;
    /**
     * Set true whenever a running recording is paused by stopRecording; with mIsRecordingPaused
     * false, the next start deletes the file and begins a fresh take.
     */
    private boolean mIsRecordingStopped;
    private String mRecordingFilepath;
    private CustomAudioRecorder mAudioRecorder;
    /**
     * True only after the record button pauses; it tells startRecording to continue instead of
     * discarding the earlier take.
     */
    private boolean mIsRecordingPaused;
    private Handler mTimerHandler;
    private TextView mTimerTv;
    private LinearLayout mAddPhotoMenu;
    private LinearLayout mThemeMenu;
    private Animation mSlideUpAni;
    private Animation mSlideDownAni;
    private View mFadeBg;
    /**
     * Set by slideMenuUp and cleared by slideMenuDown for both menus, but only the add-photo
     * button checks it before sliding up.
     */
    private boolean mIsAddPhotoMenuUp;
    /**
     * Both must be true-equivalent for a new lecture: submit requires this flag and an existing
     * recording file.
     */
    private boolean mPhotoAdded;
    private String mImagePath;
    /**
     * Decides in deleteFiles whether the image at mImagePath is this screen's own camera file and
     * may be removed.
     */
    private boolean mPhotoFromCamera;
    private ProgressDialog mProgressDialog;
    private TextView mInstructorThemeTv;
    /**
     * defaultIndex comes from the user's preferences; selectedIndex starts equal to it and is the
     * index into themes used by setTheme and both requests.
     */
    private int defaultIndex;
    private int selectedIndex;
    /**
     * Elapsed recording seconds counted by mUpdateTimer; resetTimer sets it back to zero.
     */
    private long mTimerSeconds;
    private Lecture mLecture;
    private int mType;

    /**
     * Request codes matched in onActivityResult to tell camera, gallery and link results apart.
     */
    private final int INTENT_CAMERA = 0;
    private final int INTENT_GALLERY = 1;
    private final int INTENT_LINK = 2;
    /**
     * Intent returned by AddLinkActivity, holding "video" and "web" links plus their "Title" and
     * "Image" extras; null until the first link result.
     */
    private Intent mLinkData;

    // The last upload; the lectures tab opens this screen with "is_reupload" when it fails
    private static JSONObject sUploadingLecture;
    /**
     * Static so that a later instance of this screen, opened with "is_reupload", can resend the
     * last request; values last only while the process runs.
     */
    private static RequestParams sUploadParams;
    private static String sUploadUrl;
    /**
     * Request codes for the storage and audio permission prompts, matched in
     * onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lecture);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the display on so the screen does not sleep during a recording of up to five
        // minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        UserPref userPref = new UserPref(this);
        ((TextView) findViewById(R.id.aal_instructor_name)).setText(userPref.getUserName());
        ((TextView) findViewById(R.id.aal_callsign)).setText(userPref.getInstructorInitial());
        defaultIndex = userPref.getDefaultIndex();
        selectedIndex = defaultIndex;

        // Builds one Theme per entry of the saved JSON array, in array order, so button i shows
        // themes.get(i).
        JSONArray themesArray = userPref.getInstructorThemes();
        themes = new ArrayList<>();
        for (int i = 0; i < themesArray.length(); i++) {
            JSONObject themeObject = JsonUtils.getJSONObjectFromArray(themesArray, i);
            Theme t = new Theme(themeObject);
            themes.add(t);
        }

        mInstructorThemeTv = (TextView) findViewById(R.id.aal_theme);
        // Must run after themes is filled; it requires defaultIndex to be a valid index into
        // themes.
        setTheme();

        mThemeMenu = (LinearLayout) findViewById(R.id.aal_choose_theme_menu);
        // Maps i to the five fixed buttons; buttons with no matching theme are hidden, e.g. with 3
        // themes the fourth and fifth go away, and themes past the fifth get no button.
        for (int i = 0; i < 5; i++) {
            int id;
            switch (i) {
                case 1:
                    id = R.id.aal_second_theme_button;
                    break;
                case 2:
                    id = R.id.aal_third_theme_button;
                    break;
                case 3:
                    id = R.id.aal_fourth_theme_button;
                    break;
                case 4:
                    id = R.id.aal_fifth_theme_button;
                    break;
                default:
                    id = R.id.aal_first_theme_button;
            }
            Button b = (Button) findViewById(id);
            if (themes.size() > i) {
                b.setText(themes.get(i).customTheme);
            } else {
                b.setVisibility(View.GONE);
            }
        }
        ((TextView) findViewById(R.id.aal_choose_theme_textview)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenuUp(mThemeMenu);
            }
        });

        mTimerTv = (TextView) findViewById(R.id.aal_timer_textview);
        mAddPhotoMenu = (LinearLayout) findViewById(R.id.aal_add_photo_menu);
        mFadeBg = findViewById(R.id.aal_fade_bg_view);
        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        // slideMenuDown only starts this animation, so hiding happens here when it ends; both
        // menus are set GONE because the same animation serves either.
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mAddPhotoMenu.setVisibility(View.GONE);
                mThemeMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);
        mIsAddPhotoMenuUp = false;
        mPhotoAdded = false;
        mPhotoFromCamera = false;

        // Initialize recording
        mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        File f = new File(mRecordingFilepath);
        if (f.exists()) {
            f.delete();
        }
        // The recorder writes to the same path that submit, the timer and deleteFiles check.
        mAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
        mIsRecordingStopped = false;
        mIsRecordingPaused = false;
        mTimerHandler = new Handler();

        Intent i = getIntent();
        // Defaults to -1, so an intent without this extra opens the new-lecture mode.
        mType = i.getIntExtra(INTENT_TYPE, -1);

        if (mType == INTENT_EDIT_LECTURE) {
            // Edit mode pre-fills title and description from the passed Lecture and relabels the
            // photo button.
            mLecture = (Lecture) i.getSerializableExtra(INTENT_LECTURE);
            ((EditText) findViewById(R.id.aal_title)).setText(mLecture.getTitle());
            ((EditText) findViewById(R.id.aal_description)).setText(mLecture.getComment());

            ((TextView) findViewById(R.id.aal_add_photo_button)).setText(R.string.edit_photo);

            // Stays the result if the user leaves; the upload task changes it to RESULT_OK.
            setResult(RESULT_CANCELED);
        }

        // Only offers the retry when a previous upload in this process stored its params.
        if (i.getBooleanExtra("is_reupload", false) && sUploadParams != null) {
            offerUploadAgain();
        }
    }

    /**
     * OK resends the stored lecture row, params and URL; cancel does nothing else; both paths
     * close the screen.
     */
    private void offerUploadAgain() {
        View dialogView = Utils.createInfoDialog(this, "Your lecture could not be uploaded. Try again?");
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.show();
        // Makes the divider and cancel button visible so this info dialog offers two choices.
        dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.dai_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Lecture.addLecture(sUploadingLecture, sUploadParams, sUploadUrl);
                finish();
            }
        });
        Button cancelButton = (Button) dialogView.findViewById(R.id.dai_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Shows the preview for one link key, or hides it when the link is null or empty. Cancelling
     * blanks the link, its title and its image so onPostExecute sends empty strings and
     * AddLinkActivity sees them cleared.
     */
    private void showLink(int id, final String key) {
        final LectureAddLinkPreview preview = (LectureAddLinkPreview) findViewById(id);
        String link = mLinkData.getStringExtra(key);
        preview.setVisibility(link == null || link.equals("") ? View.GONE : View.VISIBLE);
        if (preview.getVisibility() == View.VISIBLE) {
            preview.setUrl(link);
        }
        preview.setOnCancel(new Runnable() {
            @Override
            public void run() {
                mLinkData.putExtra(key, "").putExtra(key + "Title", "").putExtra(key + "Image", "");
                preview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not; only the Up button acts, by closing the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Shows the "default" label only while the selected theme is the saved default, then displays
     * the selected theme's custom name.
     */
    public void setTheme() {
        TextView defaultTv = (TextView) findViewById(R.id.aal_default_theme_textview);
        if (defaultIndex == selectedIndex) {
            defaultTv.setVisibility(View.VISIBLE);
        } else {
            defaultTv.setVisibility(View.GONE);
        }
        Theme t = themes.get(selectedIndex);
        mInstructorThemeTv.setText(t.customTheme);
    }

    /**
     * Maps the tapped button back to its theme index; an unknown id keeps the old selection but
     * still refreshes the label and closes the menu.
     */
    public void onThemeSelectionClick(View v) {
        switch (v.getId()) {
            case R.id.aal_fifth_theme_button:
                selectedIndex = 4;
                break;
            case R.id.aal_fourth_theme_button:
                selectedIndex = 3;
                break;
            case R.id.aal_third_theme_button:
                selectedIndex = 2;
                break;
            case R.id.aal_second_theme_button:
                selectedIndex = 1;
                break;
            case R.id.aal_first_theme_button:
                selectedIndex = 0;
                break;
            default:
                break;
        }
        setTheme();
        slideMenuDown(mThemeMenu);
    }

    public void onButtonClick(View v) {
        if (v.getId() == R.id.aal_add_photo_button) {
            if (mIsAddPhotoMenuUp == false) {
                slideMenuUp(mAddPhotoMenu);
            }
        } else if (v.getId() == R.id.aal_record_button) {
            Button recordB = (Button) v;
            // The record button's text doubles as its state: the pause label means a recording is
            // running.
            String btnText = getResources().getString(R.string.pause_record);
            if (recordB.getText().equals(btnText)) {
                recordB.setText(getResources().getString(R.string.start_record));
                recordB.setTextColor(getResources().getColor(R.drawable.states_blue_darkblue));
                // Paused is set before stopRecording so the next start keeps the existing file
                // instead of deleting it.
                mIsRecordingPaused = true;
                stopRecording();
                pauseTimer();
            } else {

                // startRecording may only ask for permission; the button and timer change only if
                // permission is already granted. A later grant re-runs this click from
                // onRequestPermissionsResult.
                startRecording();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED) {
                    recordB.setText(btnText);
                    recordB.setTextColor(getResources().getColor(R.color.default_red));
                    startTimer();
                }
            }
        } else if (v.getId() == R.id.aal_stop_record_button) {
            // Clearing paused while stopRecording marks stopped makes the next start discard this
            // take; resetTimer zeroes the counter and display.
            mIsRecordingPaused = false;
            stopRecording();
            resetTimer();
            Button recordB = (Button) findViewById(R.id.aal_record_button);
            String btnText = getResources().getString(R.string.pause_record);
            if (recordB.getText().equals(btnText)) {
                recordB.setText(getResources().getString(R.string.start_record));
                recordB.setTextColor(getResources().getColor(R.drawable.states_blue_darkblue));
            }
        } else if (v.getId() == R.id.aal_add_link_button) {
            Intent intent = new Intent(this, AddLinkActivity.class);
            // Passes the current links back with "edit" so the link screen opens pre-filled.
            if (mLinkData != null) {
                intent.putExtras(mLinkData).putExtra("edit", true);
            }
            startActivityForResult(intent, INTENT_LINK);
        } else if (v.getId() == R.id.aal_submit_button) {
            String title = ((EditText) findViewById(R.id.aal_title)).getText().toString();
            String description = ((EditText) findViewById(R.id.aal_description)).getText().toString();

            // Edits skip all checks and send only the parts that are present.
            if (mType == INTENT_EDIT_LECTURE) {
                editLectureRequest(title, description);
            } else {
                if (title.equals("") || description.equals("")) {
                    String msg = getResources().getString(R.string.empty_title_description_fields_msg);
                    displayInfoDialog(msg);
                } else {
                    File oldRecordingFile = new File(mRecordingFilepath);
                    // A new lecture needs both a photo and a recording file on disk.
                    if (!mPhotoAdded || !oldRecordingFile.exists()) {
                        String desc = "Missing image and/or voice recording.";
                        displayInfoDialog(desc);
                    } else {
                        addLectureRequest(title, description);
                    }
                }
            }
        }
    }

    /**
     * Either choice closes the photo menu, even if the camera first has to ask for permission.
     */
    public void onAddPhotoMenuClick(View v) {
        if (v.getId() == R.id.aal_take_photo_button) {
            startCamera();
        } else if (v.getId() == R.id.aal_choose_photo_button) {
            startGallery();
        }
        slideMenuDown(mAddPhotoMenu);
    }

    private void slideMenuUp(LinearLayout menu) {
        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);
        mIsAddPhotoMenuUp = true;
        mFadeBg.setVisibility(View.VISIBLE);
    }

    private void slideMenuDown(LinearLayout menu) {
        menu.startAnimation(mSlideDownAni);
        mIsAddPhotoMenuUp = false;
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Starts the default camera app to take picture.
     */
    private void startCamera() {
        // The camera needs both storage permissions. A rationale dialog is shown first when the
        // platform asks for one. A grant leads back here through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission
                (this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE) == true || ActivityCompat
                    .shouldShowRequestPermissionRationale(this, Manifest.permission
                            .READ_EXTERNAL_STORAGE) == true) {
                String description = "English On The Go needs permission to access your media.";
                showRequestPermissionRationale(description, 0);
            } else {
                requestStoragePermissions();
            }
        } else {
            // The camera app saves its full picture to this fixed file through EXTRA_OUTPUT, so
            // onActivityResult knows the path without reading data.
            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, INTENT_CAMERA);
        }
    }

    /**
     * Starts the gallery app in phone to choose image.
     */
    private void startGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, INTENT_GALLERY);
    }

    /**
     * deletes unused files after the lecture is submitted
     */
    private void deleteFiles() {
        // Only a camera photo is this screen's own file; a gallery image stays where it is.
        if (mPhotoFromCamera) {
            File photo = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            photo.delete();
        }
        File recording = new File(mRecordingFilepath);
        if (recording.exists()) {
            recording.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, so a cancelled camera or gallery keeps the earlier photo
        // state.
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_LINK) {
                mLinkData = data;
                showLink(R.id.aal_video_link_preview, "video");
                showLink(R.id.aal_web_link_preview, "web");
            } else if (requestCode == INTENT_CAMERA) {
                mPhotoAdded = true;
                mPhotoFromCamera = true;
                String fileside = IMAGE_CAMERA_FILENAME + ".jpg";
                mImagePath = Utils.getImageDirectory(fileside);
                findViewById(R.id.aal_photo_added).setVisibility(View.VISIBLE);
            } else if (requestCode == INTENT_GALLERY) {
                // A null path means the picked image has no local file path; the dialog is shown
                // and the photo flags are left as they were.
                mImagePath = Utils.getGalleryImagePath(data, this);
                if (mImagePath == null) {
                    String descr = getResources()
                            .getString(R.string.image_not_on_device_msg);
                    displayInfoDialog(descr);
                } else {
                    mPhotoAdded = true;
                    mPhotoFromCamera = false;
                    findViewById(R.id.aal_photo_added)
                            .setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                AUDIO_PERMISSION_REQUEST_CODE);
    }

    /**
     * @param requestType code used to differentiate between permission request types
     */
    private void showRequestPermissionRationale(String description, final int requestType) {
        View infoDialog = Utils.createInfoDialog(this, description);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(infoDialog);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        Button okButton = (Button) infoDialog.findViewById(R.id.dai_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (requestType == 0) {
                    requestStoragePermissions();
                } else if (requestType == 1) {
                    requestAudioPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                // Results follow the request array, so both the read and the write entries must be
                // granted before the camera is retried.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    String desc = "Adding photo from camera will not work without storage " +
                            "permission";
                    displayInfoDialog(desc);
                }
                break;
            case AUDIO_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays the record button click so recording starts and the button and timer
                    // update.
                    onButtonClick(findViewById(R.id.aal_record_button));
                } else {
                    String desc = "Recording audio will not work without permission";
                    displayInfoDialog(desc);
                }
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                    .permission.RECORD_AUDIO) == true) {
                String desc = "English On The Go needs permission to access your media.";
                showRequestPermissionRationale(desc, 1);
            } else {
                requestAudioPermission();
            }
        } else {
            if (mAudioRecorder.isRecording() == false) {
                // Stopped but not paused means the stop button was used, so the old file is
                // deleted and a new take starts. After the pause button, paused is true and the
                // file is kept.
                if (mIsRecordingStopped == true && mIsRecordingPaused == false) {
                    mIsRecordingStopped = false;
                    File f = new File(mRecordingFilepath);
                    f.delete();
                }

                mIsRecordingPaused = false;
                OnStartListener startListener = new OnStartListener() {

                    @Override
                    public void onException(Exception e) {
                        String errorMsg = getResources().getString(R.string.recording_error_msg);
                        Toast toast = Toast.makeText(AddLectureActivity.this, errorMsg, Toast.LENGTH_LONG);
                        toast.show();
                    }

                    @Override
                    public void onStarted() {
                    }
                };
                mAudioRecorder.start(startListener);
            }
        }
    }

    private void stopRecording() {
        // Does nothing when the recorder is idle, so onDestroy and the stop button may call it
        // freely; a running recording is paused rather than ended.
        if (mAudioRecorder.isRecording() == true) {
            mIsRecordingStopped = true;
            OnPauseListener pauseListener = new OnPauseListener() {

                @Override
                public void onException(Exception e) {
                    String errorMsg = getResources().getString(R.string.recording_error_msg);
                    Toast toast = Toast.makeText(AddLectureActivity.this, errorMsg, Toast.LENGTH_LONG);
                    toast.show();
                }

                @Override
                public void onPaused(String activeRecordFileName) {
                }
            };
            mAudioRecorder.pause(pauseListener);
        }
    }

    /**
     * When the counter is zero, the file at the recording path is deleted; the first tick comes
     * one second after this call.
     */
    private void startTimer() {
        if (mTimerSeconds == 0) {
            File f = new File(mRecordingFilepath);
            f.delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so mUpdateTimer cannot touch views after destruction, and pauses
        // any running recording.
        pauseTimer();
        stopRecording();
        super.onDestroy();
    }

    private void resetTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
        mTimerTv.setText("00:00");
        mTimerSeconds = 0;
    }

    /**
     * Adds one second per tick and shows it as mm:ss, e.g. 75 seconds gives 75/60=1 and 75%60=15,
     * shown as "01:15".
     */
    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            mTimerSeconds++;
            String secondsStr = String.valueOf(mTimerSeconds % 60);
            String minutesStr = String.valueOf(mTimerSeconds / 60);

            // Pads single digits, e.g. 7 seconds gives "07"; a whole minute gives "00".
            if (mTimerSeconds % 60 == 0) {
                secondsStr = "00";
            } else if (mTimerSeconds % 60 < 10) {
                secondsStr = "0" + String.valueOf(mTimerSeconds % 60);
            }

            if (mTimerSeconds / 60 == 10) {
                minutesStr = "00";
            } else if (mTimerSeconds / 60 < 10) {
                minutesStr = "0" + String.valueOf(mTimerSeconds / 60);
            }

            mTimerTv.setText(minutesStr + ":" + secondsStr);
            // At 300 seconds it clicks the record button, which shows the pause label and so
            // pauses recording and the timer. It then shows the limit dialog and schedules no
            // further tick.
            if (mTimerSeconds >= (60 * 5)) {
                onButtonClick(findViewById(R.id.aal_record_button));
                displayInfoDialog("Sound is limited to 5 minutes.");
            } else {
                // Re-posts itself to keep ticking once a second until paused, reset or the limit
                // is reached.
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    };

    private void displayInfoDialog(String msg) {
        View dialogView = Utils.createInfoDialog(this, msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button button = (Button) dialogView.findViewById(R.id.dai_ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The progress dialog stays open until onPostExecute dismisses it. The chosen theme fills both
     * "lecture_type" (custom name) and "theme". Encoding of the files happens off the UI thread.
     */
    private void addLectureRequest(String title, String description) {
        mProgressDialog = ProgressDialog.show(this, "",
                "Your lecture is now processing. It takes a while to complete.");

        new UserPref(this);
        RequestParams params = Macros.createParams(this);
        params.put("media_type", "1");
        params.put("lecture_type", themes.get(selectedIndex).customTheme);
        params.put("theme", themes.get(selectedIndex).theme);
        params.put("comment", description);
        params.put("title", title);

        String url = "https://api.lectures.example:5000/add_lecture_post";
        new ParamEncodingAsyncTask(params, mImagePath, mRecordingFilepath, url).execute(null, null, null);
    }

    private void editLectureRequest(String title, String description) {
        mProgressDialog = ProgressDialog.show(this, "",
                "Your lecture is now processing. It takes a while to complete.");

        RequestParams params = Macros.createParams(this);
        params.put("lec_post_id", String.valueOf(mLecture.getLectureId()));
        params.put("title", title);
        params.put("comment", description);
        Theme t = themes.get(selectedIndex);
        params.put("theme", t.theme);
        params.put("lecture_type", t.customTheme);

        // Photo and sound are sent only when present: a photo only if one was added here, a sound
        // only if a recording file exists. Null paths make the task skip those params.
        File oldRecordingFile = new File(mRecordingFilepath);
        String photoPath = null;
        if (mPhotoAdded) {
            photoPath = mImagePath;
        }

        String soundPath = null;
        if (oldRecordingFile.exists()) {
            soundPath = mRecordingFilepath;
        }

        String url = "https://api.lectures.example:5000/edit_lecture_post";

        new ParamEncodingAsyncTask(params, photoPath, soundPath, url).execute(null, null, null);
    }

    /**
     * Turns the file paths into base64 params in the background, then, back on the UI thread,
     * finishes the params and hands the upload off.
     */
    class ParamEncodingAsyncTask extends AsyncTask<Void, Void, Void> {
        private RequestParams params;
        private String photo;
        private String sound;
        private String url;

        public ParamEncodingAsyncTask(RequestParams params, String photoPath, String soundPath, String url) {
            this.params = params;
            this.photo = photoPath;
            this.sound = soundPath;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reading and base64-encoding files is done here so large recordings do not block the
            // UI thread.
            if (sound != null) {
                params.put("sound", Utils.fileToBase64(sound));
            }

            if (photo != null) {
                params.put("photo", Utils.imageToBase64(photo, 0));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Renames link extras to server fields pairwise by index: video becomes url1 and web
            // becomes url2, each with title and image.
            if (mLinkData != null) {
                String[] keys = {"video", "videoTitle", "videoImage", "web", "webTitle", "webImage"};
                String[] names = {"url1", "url1_title", "url1_image", "url2", "url2_title", "url2_image"};
                for (int k = 0; k < keys.length; k++) {
                    params.put(names[k], mLinkData.getStringExtra(keys[k]));
                }
            }

            // The lectures tab shows the upload and its progress as a row of its own
            JSONObject uploading = new JSONObject();
            JsonUtils.putDataToJson(uploading, "lec_post_id", -1);
            JsonUtils.putDataToJson(uploading, "edittingLectureId", mLecture == null ? 0 : mLecture.getLectureId());
            JsonUtils.putDataToJson(uploading, "title", ((EditText) findViewById(R.id.aal_title)).getText().toString());
            JsonUtils.putDataToJson(uploading, "name", new UserPref(AddLectureActivity.this).getUserName());
            JsonUtils.putDataToJson(uploading, "instructor_initial", new UserPref(AddLectureActivity.this).getInstructorInitial());
            // Prefers the new photo path; for an edit without a new photo it falls back to the
            // lecture's first stored photo, and for a new lecture to "".
            JsonUtils.putDataToJson(uploading, "photo_dir", photo != null ? photo : mLecture == null ? "" : mLecture.getPhotos().get(0));
            // Kept statically so the lectures tab can reopen this screen with "is_reupload" and
            // resend the same request.
            sUploadingLecture = uploading;
            sUploadParams = params;
            sUploadUrl = url;
            Lecture.addLecture(uploading, params, url);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // The files are already encoded into params, so they can be removed before the screen
            // closes with RESULT_OK.
            deleteFiles();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reads a pair of codes from the response: index 0 is the action (01 add, 02 edit) and index 1
     * the status (00 success, 98 logout).
     */
    class AddLectureResponseHandler extends JsonHttpResponseHandler {

        private static final String SUCCESS = "00";
        private static final String LECTURE = "01";
        private static final String EDIT = "02";
        private static final String LOGOUT = "98";

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            Log.e(TAG, String.valueOf(errorResponse));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            String[] resultCode = JsonUtils.getResultCode(response);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Success for an add deletes files and closes. Success for an edit returns a Lecture
            // built from "data" as the result. Status 98 forces a logout; any other code only
            // dismisses the progress dialog.
            if (resultCode[1].equals(SUCCESS)) {
                if (resultCode[0].equals(LECTURE)) {
                    deleteFiles();
                    finish();
                } else if (resultCode[0].equals(EDIT)) {
                    JSONObject lObj = JsonUtils.getJsonObject(response, "data");
                    Lecture l = new Lecture(lObj);
                    Intent i = new Intent();
                    i.putExtra(INTENT_LECTURE, l);
                    setResult(RESULT_OK, i);

                    deleteFiles();
                    finish();
                }
            } else {
                if (resultCode[1].equals(LOGOUT)) {
                    Utils.forceLogout(AddLectureActivity.this);
                }
            }
        }
    }
}
