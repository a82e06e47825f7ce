/*
 * Shows one useful expression with its comments and lets the user post a comment made of text, a
 * photo, a recorded audio clip or a mix of these. A three-section list adapter shows the
 * expression, or a level picker in its place while selectingLevel is true, followed by the loaded
 * comments. Photo input passes permission checks, then the camera or an image picker, and comes
 * back in onActivityResult as mImagePath. Audio input is a state machine on RecordingView driven
 * by onRecordingClick, a one-second Handler timer and CustomAudioRecorder, and ends in
 * mRecordingFilePath. addComment uploads the text with both paths and, on success, clears them and
 * reloads the comments.
 */
package com.wellanex.onthego.useful_expression;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cstlex.sectionedlistadapter.SectionedAdapter;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.R;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.objects.useful_expression.UsefulExpression;
import com.wellanex.onthego.objects.useful_expression.UsefulExpressionComment;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.api.OTGSpeechSynthesizer;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import static com.wellanex.onthego.utils.ui.RecordingView.RecordingViewState.INITIALIZED;
import static com.wellanex.onthego.utils.ui.RecordingView.RecordingViewState.RECORDING;
import static com.wellanex.onthego.utils.ui.RecordingView.RecordingViewState.STOPPED;

public class UsefulExpressionDetailActivity extends BaseActivity {

    private static final String TAG = "ExpressionDetail";
    /**
     * Request codes for the permission dialogs. showRequestPermissionRationale also takes them as
     * its requestType to decide which request to repeat, so the two values must stay distinct.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    @Bind(R.id.aued_main_listview)
    ListView mListView;
    private ExpressionCommentsAdapter mAdapter;
    private UsefulExpression expression;

    /**
     * True while the level picker replaces the expression row. The adapter reads it to size
     * sections 0 and 1, so each change must be followed by notifyDataSetChanged.
     */
    private boolean selectingLevel;
    /**
     * Records whether the last photo request was for the camera, so that
     * onRequestPermissionsResult reopens the same source once storage permission is granted.
     */
    private boolean mPendingCamera;

    @Bind(R.id.aued_fade_bg_view)
    View mFadeBg;
    @Bind(R.id.aued_photo_menu)
    LinearLayout mAddPhotoMenu;

    @Bind(R.id.aued_msg_edittext)
    EditText commentEt;
    @Bind(R.id.aued_record_imagebutton)
    ImageButton recordIb;
    @Bind(R.id.aued_post_button)
    TextView postBt;

    @Bind(R.id.aued_keyboard_overlay)
    Button keyboardOverlayV;

    private RecordingView mRecordingView;

    private Animation mSlideUpAni;
    private Animation mSlideDownAni;

    /**
     * True while the photo menu or the recording panel is slid up; onBackPressed uses it to close
     * the panel instead of leaving the screen.
     */
    private boolean mIsOverflowMenuUp;

    private final String IMAGE_CAMERA_FILENAME = "image";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. INTENT_CAMERA has the
     * same value 0 as STORAGE_PERMISSION_REQUEST_CODE, but the two are read by different
     * callbacks.
     */
    private final int INTENT_CAMERA = 0;
    private final int INTENT_GALLERY = 1;
    private final int INTENT_EDIT = 2;
    /**
     * Path of the photo to attach; an empty string means no photo, and it is reset after a
     * successful post.
     */
    private String mImagePath;
    private boolean mPhotoAdded;
    private final int PROGRESSBAR_MAX_RANGE = 100;

    /**
     * Counted in one-second timer ticks. It is also the progress bar maximum set in onCreate, so
     * the bar shows elapsed seconds out of this limit.
     */
    private final int MAX_RECORDING_TIME = 150; // 2m30s
    private final String RECORDING_FILENAME = "recording_lecture";

    /**
     * Path of the recording to attach. addAudioReview sets it, and deleteFiles deletes that file
     * and empties the path again.
     */
    private String mRecordingFilePath;
    private MediaPlayer mMediaPlayer;

    /**
     * Posts mUpdateTimer once per second on the thread that created it; deleteFiles replaces it
     * with a new instance.
     */
    private Handler mTimerHandler;
    private long mTimerSeconds;
    /**
     * Ticks once per second while recording: it increments the count, shows it as mm:ss, advances
     * the progress bar and re-posts itself until the limit. For example, 65 seconds gives 65 % 60
     * = 5, padded to "05", and 65 / 60 = 1, padded to "01", shown as "01:05".
     */
    private Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            mTimerSeconds++;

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

            mRecordingView.recordingTimerTv.setText(min + ":" + sec);
            mRecordingView.progressBar.setProgress((int) mTimerSeconds);

            // At the limit no further tick is scheduled. onRecordingClick, with the view in
            // RECORDING, stops the recorder and moves the view to STOPPED, and then the user is
            // alerted about the limit.
            if (mTimerSeconds >= MAX_RECORDING_TIME) {
                onRecordingClick();
                String alertMessage = "Sound is limited to 2 minutes and 30 seconds";
                Utils.createAlert(UsefulExpressionDetailActivity.this, alertMessage);
            } else {
                mTimerHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    };

    private boolean mIsRecordingMode;

    private CustomAudioRecorder mCustomAudioRecorder;
    /**
     * Text-to-speech engine that is built in each onResume, shut down in onPause and handed to the
     * expression row for speaking.
     */
    private TextToSpeech speech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_expression_detail);

        setTitle("Comment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding must come after setContentView, because the binder looks up every annotated view
        // in the inflated layout and fails if one is missing.
        ButterKnife.bind(this);

        // The expression arrives as a Serializable extra; later calls on it, such as loadComments,
        // assume the extra was supplied.
        expression = (UsefulExpression)getIntent().getSerializableExtra("expression");

        selectingLevel = false;

        mAdapter = new ExpressionCommentsAdapter();
        mListView.setAdapter(mAdapter);

        commentEt.addTextChangedListener(new CommentTextChangeWatcher());

        // RecordingView wraps the recording panel; its progress maximum is MAX_RECORDING_TIME, so
        // one progress unit equals one timer second.
        mRecordingView = new RecordingView(ButterKnife.findById(this, R.id.aued_recording_view));
        mRecordingView.doneTv.setText("Post");
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.messageTv.setText("Tap to record. Limited to 2m 30 secs");

        // Animation for the photo menu
        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        // When the slide-down animation ends, both the photo menu and the recording panel are set
        // GONE, whichever of them was animated. slideMenuDown relies on this instead of hiding the
        // view itself.
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAddPhotoMenu.setVisibility(View.GONE);
                mRecordingView.container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);

        mIsOverflowMenuUp = false;

        mRecordingFilePath = "";
        mImagePath = "";
        mTimerHandler = new Handler();

        selectingLevel = false;

        // The row containers receive the context and their callbacks through static calls on their
        // classes, made before the adapter creates any row.
        UsefulExpressionContainer.setContext(this);
        UsefulExpressionContainer.setOnLevelClick(new UsefulExpressionContainer.OnSelectLevelClick() {
            @Override
            public void onClick() {
                // Tapping the level control swaps the expression row for the level picker row.
                selectingLevel = true;
                mAdapter.notifyDataSetChanged();
            }
        });

        SelectLevelContainer.setContext(this);
        SelectLevelContainer.setOnDone(new SelectLevelContainer.OnDoneSelecting() {
            @Override
            public void onDone(final String level, final TextView doneTv) {
                mAdapter.notifyDataSetChanged();

                final UserPref pref = new UserPref(UsefulExpressionDetailActivity.this);
                // If the chosen level equals the stored one there is nothing to send, so the
                // picker simply closes.
                if (pref.getLevel().equals(level)) {
                    selectingLevel = false;
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                RequestParams params = Macros.createParams(UsefulExpressionDetailActivity.this);
                params.put("eng_level", level);
                params.put("is_showed_eng_level", String.valueOf(1));

                AsyncHttpClient client = new AsyncHttpClient();
                String url = "https://api.example:5000/v1.3/update_eng_level";
                // The done button is disabled and dimmed while the request runs, and both failure
                // and success restore it. This blocks repeated submissions.
                doneTv.setClickable(false);
                doneTv.setAlpha(0.3f);
                client.post(UsefulExpressionDetailActivity.this, url, params, new OTGJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        throwable.printStackTrace();
                        if (errorResponse != null) {
                            Log.e(TAG, errorResponse.toString());
                        }

                        doneTv.setClickable(true);
                        doneTv.setAlpha(1.0f);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        doneTv.setClickable(true);
                        doneTv.setAlpha(1.0f);

                        // Only result code "00" counts as success: the new level is saved locally
                        // and the screen closes. Any other code leaves the picker open.
                        String resultCode = JsonUtils.getResultCode(response)[1];

                        if (resultCode.equals("00")) {
                            selectingLevel = false;
                            pref.setLevel(level);
                            finish();
                        }
                    }
                });
            }
        });

        EditText editMessageEt = (EditText) findViewById(R.id.aued_msg_edittext);

        // The keyboard overlay button is shown only while the message field has focus, so a tap
        // outside the field can dismiss the keyboard.
        editMessageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    keyboardOverlayV.setVisibility(View.VISIBLE);
                } else {
                    keyboardOverlayV.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Comments are reloaded on every resume, so the list reflects changes made while the
        // screen was away.
        loadComments();

        UsefulExpressionCommentContainer.setContext(this);
        // Comment rows call this to refresh the whole list; the boolean argument is ignored.
        UsefulExpressionCommentContainer.setReload(new Reload() {
            @Override
            public void reload(boolean checkBan) {
                loadComments();
            }
        });
        // A new engine is built on each resume because onPause shuts the previous one down. In
        // onInit the status argument is not checked. English is selected only if its data is
        // available, otherwise an alert asks for the module, and the rate is set to 0.9 in both
        // cases.
        speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {

                int engResult = speech.isLanguageAvailable(Locale.ENGLISH);
                if (engResult == TextToSpeech.LANG_MISSING_DATA ||
                        engResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    String alertMessage = "English TTS is not supported, " +
                            "please download the TTS module first";
                    Utils.createAlert(UsefulExpressionDetailActivity.this, alertMessage);
                } else {
                    speech.setLanguage(Locale.ENGLISH);
                }
                speech.setSpeechRate(0.9f);
            }
        });

        // The row receives the engine right away, before its initialization callback has run.
        UsefulExpressionContainer.setSpeech(speech);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a press with no panel up leaves the screen.
        if (mIsOverflowMenuUp) {
            slideMenuDown();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both the shared synthesizer and this screen's own engine are silenced when the screen
        // pauses.
        OTGSpeechSynthesizer.getSharedInstances().stop();

        if (speech != null) {
            speech.shutdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // Audio playing in comment rows is stopped before the screen finishes on the Up
            // button.
            UsefulExpressionCommentContainer.stopAllAudio();
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * List adapter with three fixed sections, each tied to a layout identifier registered in the
     * constructor. Section 0 holds the expression, section 1 the level picker and section 2 the
     * comments. Which of the first two has a row depends on selectingLevel.
     */
    private class ExpressionCommentsAdapter extends SectionedAdapter {

        private ArrayList comments;

        public ExpressionCommentsAdapter() {
            super(UsefulExpressionDetailActivity.this);

            comments = new ArrayList();

            registerLayoutIdentifier("Expression", R.layout.container_useful_expression);
            registerLayoutIdentifier("SelectLevel", R.layout.container_select_level);
            registerLayoutIdentifier("Comment", R.layout.container_useful_expression_comment);
        }

        @Override
        public int getNumSections() {
            return 3;
        }

        /**
         * With selectingLevel false and 4 comments this yields 1, 0 and 4 rows; with it true, 0, 1
         * and 4. Exactly one of the expression and picker rows is shown at a time.
         */
        @Override
        public int getNumRows(int section) {
            if (section == 0) {
                return selectingLevel ? 0 : 1;
            } else if (section == 1) {
                return selectingLevel ? 1 : 0;
            } else {
                return comments.size();
            }
        }

        @Override
        public Object getItem(int section, int row) {
            if (section == 0) {
                return expression;
            } else if (section == 1) {
                // The picker row carries no data item.
                return null;
            } else {
                return comments.get(row);
            }
        }

        public void clearComments() {
            comments.clear();
        }

        public void addComments(ArrayList addedComments) {
            comments.addAll(addedComments);
        }

        /**
         * The identifiers must match the names registered in the constructor, so that each section
         * inflates its own layout.
         */
        @Override
        public String identifierForIndex(int section, int row) {
            if (section == 0) return "Expression";
            else if (section ==1 ) return "SelectLevel";
            else return "Comment";
        }

        /**
         * Row views are reused. The first time a view is seen, its container is created and stored
         * as the view's tag; later calls fetch it from the tag and refill it with current data.
         * Section 1 is not refilled, since its container takes no item.
         */
        @Override
        public View getView(int section, int row, @NonNull View convertView) {
            if (section == 0) {
                UsefulExpressionContainer container;
                if (convertView.getTag() == null) {
                    container = new UsefulExpressionContainer(convertView);
                    convertView.setTag(container);
                } else {
                    container = (UsefulExpressionContainer)convertView.getTag();
                }

                container.setExpression(expression);
            } else if (section == 1) {
                SelectLevelContainer container;
                if (convertView.getTag() == null) {
                    container = new SelectLevelContainer(convertView);
                    convertView.setTag(container);
                } else {
                    container = (SelectLevelContainer)convertView.getTag();
                }
            } else {
                UsefulExpressionCommentContainer container;
                if (convertView.getTag() == null) {
                    container = new UsefulExpressionCommentContainer(convertView);
                    convertView.setTag(container);
                } else {
                    container = (UsefulExpressionCommentContainer)convertView.getTag();
                }

                // For this section getItem returns comments.get(row), an untyped element passed
                // straight to the container.
                container.setComment(getItem(section, row));
            }

            return convertView;
        }
    }

    /**
     * Fetches the comments for the current expression and replaces the adapter's list with them.
     * When offline, or when the callback delivers null, it shows the network error and keeps the
     * old list.
     */
    private void loadComments() {
        if (Utils.isOnline(this)) {
            expression.loadComments(this, new UsefulExpression.OnCommentsLoaded() {
                @Override
                public void onLoaded(ArrayList comments) {
                    if (comments != null) {
                        hideNetworkError();

                        mAdapter.clearComments();
                        mAdapter.addComments(comments);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showNetworkError();
                    }
                }
            });
        } else {
            showNetworkError();
        }
    }

    /**
     * Swaps the record button for the post button as soon as the field holds any text, and back
     * again when it is empty. The record button is therefore offered only while no text is typed.
     */
    class CommentTextChangeWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().equals("")) {
                recordIb.setVisibility(View.VISIBLE);
                postBt.setVisibility(View.GONE);
            } else {
                recordIb.setVisibility(View.GONE);
                postBt.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, 
        	int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Dispatches taps on the camera, record and post buttons by view ID; other IDs are ignored.
     */
    public void onButtonClick(View view) {
        if (view.getId() == R.id.aued_camera_button) {

            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
            // Clearing focus also hides the keyboard overlay, through the focus listener set in
            // onCreate.
            EditText message = (EditText) findViewById(R.id.aued_msg_edittext);
            message.clearFocus();

            // The camera button opens the image picker, not the camera.
            startGallery();
        } else if (view.getId() == R.id.aued_record_imagebutton) {
            // Opens the recording panel over the screen; its buttons are handled by the methods
            // bound in the ViewBinder.
            slideMenuUp(mRecordingView.container);
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
            EditText message = (EditText) findViewById(R.id.aued_msg_edittext);
            message.clearFocus();
        } else if (view.getId() == R.id.aued_post_button) {
            addComment();
        }
    }

    /**
     * Discards the current recording: it deletes the file if present, empties mRecordingFilePath
     * and resets the timer count to zero with a fresh handler.
     */
    private void deleteFiles() {
        File f = new File(mRecordingFilePath);
        if (f.exists()) {
            f.delete();
        }
        mRecordingFilePath = "";
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    /**
     * Uploads a comment built from the typed text, mImagePath and mRecordingFilePath, any of which
     * may be empty. When online it shows a blocking progress dialog until the request reports
     * back; when offline it offers to wait or to retry.
     */
    private void addComment() {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
        EditText message = (EditText) findViewById(R.id.aued_msg_edittext);
        message.clearFocus();

        if (Utils.isOnline(this)) {

            final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", "Uploading");

            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Back is consumed here. While uploading it shows a choice: "Leave" dismisses
                    // the dialog and finishes the activity, and "Stay and Upload" only closes the
                    // choice. Returning true keeps the key from reaching the dialog's default
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {

                        if (mProgressDialog.isShowing()) {
                            String[] options = {"Leave", "Stay and Upload"};

                            new AlertDialog.Builder(UsefulExpressionDetailActivity.this)

                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            if (which == 0) {

                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }
                                                finish();
                                            }
                                        }
                                    }).create().show();
                        }
                        return true;
                    }
                    return false;
                }
            });

            UsefulExpressionComment.create(
                    this,
                    expression.getId(),
                    -1,
                    "",
                    commentEt.getText().toString(),
                    mImagePath,
                    mRecordingFilePath,
                    new UsefulExpression.OnRequestDone() {
                        @Override
                        public void onDone(boolean error) {

                            // has error
                            if (error) {
                                showNetworkError();

                                // On failure a pending recording is kept, and the panel is
                                // reopened in the STOPPED state so the user can post it again.
                                if (mRecordingFilePath != null &&
                                        !mRecordingFilePath.equals("")) {
                                    mRecordingView.setState(STOPPED);
                                    slideMenuUp(mRecordingView.container);

                                }

                            // success
                            } else {
                                // On success all inputs are cleared, the recording file is
                                // deleted, the camera button icon is restored and the list is
                                // reloaded to show the new comment.
                                hideNetworkError();

                                commentEt.setText("");

                                mPhotoAdded = false;
                                mImagePath = "";
                                deleteFiles();

                                ImageView imageView =
                                        (ImageView) findViewById(R.id.aued_camera_button);
                                imageView.setImageResource(R.mipmap.ic_camera_grey);

                                loadComments();
                            }

                            // The progress dialog is dismissed in both outcomes, if it is still
                            // showing.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
            );
        } else {
            showNetworkError();

            // When offline, "Wait" reopens the recording panel if a recording is pending. "Try
            // Again" resends, going through addAudioReview for audio so the recording path is set
            // again before addComment runs.
            new AlertDialog.Builder(UsefulExpressionDetailActivity.this)
                    .setMessage("Network not available")
                    .setNegativeButton("Wait", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (!mRecordingFilePath.equals("")) {
                                mRecordingView.setState(STOPPED);
                                slideMenuUp(mRecordingView.container);
                            }
                        }
                    })
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (!mRecordingFilePath.equals("")) {
                                addAudioReview();
                            } else {
                                addComment();
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Hides the overlay and the keyboard, and clears the message field's focus.
     */
    @SuppressLint("WrongViewCast")
    @OnClick(R.id.aued_keyboard_overlay)
    void onKeyboardOverlayClick() {
        keyboardOverlayV.setVisibility(View.GONE);
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(findViewById(R.id.aued_msg_edittext).getWindowToken(), 0);
        EditText message = (EditText) findViewById(R.id.aued_msg_edittext);
        message.clearFocus();
    }

    /**
     * Handles only successful results. A camera result points at the fixed capture file from
     * startCamera, and a gallery result takes the first selected image. Either way the photo is
     * flagged, the post button replaces the record button and a square, center-cropped thumbnail
     * of image_thumb_size is loaded into the camera button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {

                mPhotoAdded = true;
                // This is the same path that startCamera passed as EXTRA_OUTPUT, so the camera has
                // already written the photo there.
                mImagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");

                recordIb.setVisibility(View.GONE);
                postBt.setVisibility(View.VISIBLE);

                int imageSize = (int) getResources().getDimension(R.dimen.image_thumb_size);
                Picasso.with(this)
                        .load(new File(mImagePath))
                        .resize(imageSize, imageSize).centerCrop()
                        .into((ImageView)findViewById(R.id.aued_camera_button));

            } else if (requestCode == INTENT_GALLERY) {

                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                // The picker was limited to one image, so only index 0 is read. A null path means
                // the image is not on the device, and an alert is shown instead.
                mImagePath = images.get(0).path;

                if (mImagePath != null) {
                    mPhotoAdded = true;
                    recordIb.setVisibility(View.GONE);
                    postBt.setVisibility(View.VISIBLE);

                    int imageSize = (int) getResources().getDimension(R.dimen.image_thumb_size);
                    Picasso.with(this)
                            .load(new File(mImagePath))
                            .resize(imageSize, imageSize).centerCrop()
                            .into((ImageView)findViewById(R.id.aued_camera_button));
                } else {
                    String alertMessage = getResources().getString(R.string.image_not_on_device_msg);
                    Utils.createAlert(this, alertMessage);
                }
            } else if (requestCode == INTENT_EDIT) {

                // Returning from an edit only redraws the list.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each photo menu choice first slides the menu down and then opens the camera or the picker;
     * cancel only closes the menu.
     */
    public void onEditPhotoMenuClick(View view) {
        if (view.getId() == R.id.aued_take_photo_button) {
            slideMenuDown(mAddPhotoMenu);
            startCamera();
        } else if (view.getId() == R.id.aued_choose_photo_button) {
            slideMenuDown(mAddPhotoMenu);
            startGallery();
        } else if (view.getId() == R.id.aued_cancel_button) {
            slideMenuDown(mAddPhotoMenu);
        }
    }

    /**
     * Needs storage read and write permission plus camera permission. If any is missing it either
     * explains first or requests them directly. The result arrives in onRequestPermissionsResult,
     * which calls startCamera again because mPendingCamera is true.
     */
    private void startCamera() {
        mPendingCamera = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                String message = "English On The Go needs permission to access your media.";
                // 0 is STORAGE_PERMISSION_REQUEST_CODE, so confirming the explanation requests the
                // storage and camera permissions.
                showRequestPermissionRationale(message, 0);
            } else {
                requestStoragePermissions();
            }
        } else {

            // Proceed to access storage folder and camera
            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
            // Any earlier capture under the same name is deleted, so the returned file holds only
            // the new photo.
            file.delete(); // delete with the same name

            file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));

            Context context = getApplicationContext();
            // The file is exposed as a FileProvider content URI with this authority, which must
            // match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // Grant write permissions to intent users
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // Every activity able to handle the capture intent is granted read and write access to
            // the URI so it can write the photo there.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(intent, INTENT_CAMERA);
        }
    }

    /**
     * Same permission flow as startCamera, but with mPendingCamera false. It checks only the two
     * storage permissions, while the request it makes still includes the camera.
     */
    public void startGallery() {
        mPendingCamera = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = "English On The Go needs permission to access your media.";

                View dialogView = Utils.createInfoDialog(this, message);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                okBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        requestStoragePermissions();
                    }
                });
            } else {
                requestStoragePermissions();
            }
        } else {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            // Set limit
            Constants.limit = 1;
            // The limit of 1 is stored in the library's static Constants.limit and passed as the
            // "limit" extra; onActivityResult reads only the first returned image.
            int limit = Constants.limit;
            intent.putExtra("limit", limit);

            startActivityForResult(intent, INTENT_GALLERY);
        }
    }

    /**
     * Requests all three permissions together; onRequestPermissionsResult accepts the result only
     * when all three are granted.
     */
    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.RECORD_AUDIO },
                AUDIO_PERMISSION_REQUEST_CODE);
    }

    /**
     * Shows the explanation dialog, and its OK button re-requests the permission group named by
     * requestType. Any other value just closes the dialog.
     */
    private void showRequestPermissionRationale(String message, final int requestType) {

        View dialogView = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                if (requestType == STORAGE_PERMISSION_REQUEST_CODE) {
                    requestStoragePermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE) {
                    requestAudioPermission();
                }
            }
        });
    }

    /**
     * The storage branch needs exactly three grants, in request order, and then retries the camera
     * or the gallery according to mPendingCamera. The audio branch needs one grant and starts
     * recording. A denial shows a dialog whose OK button asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                if  (grantResults.length == 3 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // Access is allowed
                    if (mPendingCamera) {
                        startCamera();
                    } else {
                        startGallery();
                    }
                } else {
                    // Rejected
                    View dialogView =
                            Utils.createInfoDialog(this, "Adding photo from camera will not work without storage permission");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            requestStoragePermissions();
                        }
                    });
                }
                break;
            case AUDIO_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {

                    View dialogView =
                            Utils.createInfoDialog(this, "Recording audio will not work without permission");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            requestAudioPermission();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows a bottom panel, either the photo menu or the recording panel. It sets the flag, starts
     * the slide-up animation, and makes the panel and the fade background visible.
     */
    private void slideMenuUp(LinearLayout recordingView) {
        mIsOverflowMenuUp = true;
        recordingView.startAnimation(mSlideUpAni);
        recordingView.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the slide-down. The panel itself is hidden by the animation listener when the
     * animation ends, while the fade background disappears at once.
     */
    private void slideMenuDown(LinearLayout recordingView) {
        mIsOverflowMenuUp = false;
        recordingView.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Closes whichever panels are visible, for the Back key. The recording state is assigned to
     * the field directly rather than through setState.
     */
    private void slideMenuDown() {
        mIsOverflowMenuUp = false;

        if (mAddPhotoMenu.getVisibility() == View.VISIBLE) {
            mAddPhotoMenu.startAnimation(mSlideDownAni);
        }

        if (mRecordingView.container.getVisibility() == View.VISIBLE) {
            slideMenuDown(mRecordingView.container);
            mRecordingView.state = STOPPED;
        }
        mFadeBg.setVisibility(View.GONE);
    }

    /**
     * Toggles playback of the recorded clip and switches the button between the play and pause
     * icons.
     */
    @OnClick(R.id.cr_play_button)
    public void onMediaClick() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.cr_cancel_button)
    public void cancelAudio() {
        // The timer and a running recorder stop with the recording.
        mTimerHandler.removeCallbacks(mUpdateTimer);
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.stop();
            mCustomAudioRecorder = null;
        }
        // After stopping, the panel returns to INITIALIZED and closes, and deleteFiles discards
        // the recording and resets the count.
        mRecordingView.setState(INITIALIZED);
        slideMenuDown(mRecordingView.container);
        deleteFiles();
    }

    /**
     * Finishes recording and posts it. The timer stops, and if the recorder is still running it is
     * paused first, with the upload started from the pause callback; otherwise the upload starts
     * at once. The panel is reset and closed right away, without waiting for that callback.
     */
    @OnClick(R.id.cr_done_button)
    public void doneRecording() {
        pauseTimer();
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String file) {
                    addAudioReview();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Final pause in use error");
                }
            });
        } else {
            addAudioReview();
        }

        mRecordingView.setState(INITIALIZED);
        slideMenuDown(mRecordingView.container);
    }

    /**
     * State machine for the recording button, also called by the timer at the time limit. From
     * INITIALIZED it starts recording and shows 00:00. From RECORDING it stops the timer and the
     * recorder, leaving the clip for playback or posting. From STOPPED it discards the clip and
     * resets the count to start over.
     */
    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick() {

        if (mRecordingView.state == INITIALIZED) {

            startRecording();
            mRecordingView.recordingTimerTv.setText("00:00");
            mRecordingView.setState(RECORDING);

        } else if (mRecordingView.state == RECORDING) {

            pauseTimer();
            stopRecording();
            mRecordingView.setState(STOPPED);

        } else if (mRecordingView.state == STOPPED) {
            mTimerHandler.removeCallbacks(mUpdateTimer);
            mRecordingView.recordingTimerTv.setText("00:00");
            mTimerSeconds = 0;
            deleteFiles();
            mRecordingView.setState(INITIALIZED);
        }
    }

    /**
     * Creates the player lazily from the fixed recording file and starts it, or resumes an
     * existing paused player. On completion the player is released and nulled, so the next play
     * creates a new one. If the file does not exist, nothing plays.
     */
    private void playMediaPlayer() {
        if (mMediaPlayer == null) {
            String pathToFile = Utils.getRecordingFilepath(RECORDING_FILENAME);
            File f = new File(pathToFile);
            if (f.exists()) {
                mMediaPlayer = MediaPlayer.create(this, Uri.parse(pathToFile));
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                        mMediaPlayer = null;
                        mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                    }
                });
                mMediaPlayer.start();
            }
        } else {
            mMediaPlayer.start();
        }
    }

    private void pauseMediaPlayer() {
        // Does nothing when no player exists.
        if (mMediaPlayer == null) return;

        mMediaPlayer.pause();
        mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
    }

    /**
     * Prepares and sends an audio comment. It releases and drops any player, points
     * mRecordingFilePath at the recording file, uploads through addComment, closes the panel and
     * clears the progress bar.
     */
    private void addAudioReview() {
        pauseMediaPlayer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mRecordingFilePath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        mIsRecordingMode = false;
        addComment();
        slideMenuDown(mRecordingView.container);
        mRecordingView.progressBar.setProgress(0);
    }

    /**
     * Asks for microphone permission if it is missing; the grant handler calls back here. With
     * permission, a recorder is built on first use after any old file at the recording path is
     * deleted, and it is started if not already recording. The one-second timer begins only once
     * the recorder reports that it has started.
     */
    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                String message = "English On The Go needs permission to access your media.";
                showRequestPermissionRationale(message, AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                requestAudioPermission();
            }

        } else {

            if (mCustomAudioRecorder == null) {
                File f = new File(Utils.getRecordingFilepath(RECORDING_FILENAME));
                f.delete();

                mCustomAudioRecorder = CustomAudioRecorder
                        .build(UsefulExpressionDetailActivity.this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }

            if (!mCustomAudioRecorder.isRecording()) {
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {

                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String message = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(UsefulExpressionDetailActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Pauses an active recording. Once paused, the timer stops and playback starts if play is
     * true; on error the timer also stops and a toast is shown. Nothing happens when not
     * recording.
     */
    private void playAfterPauseRecording(final boolean play) {
        if (mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String file) {
                    pauseTimer();

                    if (play) playMediaPlayer();
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    Toast.makeText(UsefulExpressionDetailActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    /**
     * Ends the recording through pause, which keeps the file. The count is reset and the recorder
     * dropped, so the next start builds a new one. A recorder that is already paused is handled at
     * once, without a callback.
     */
    private void stopRecording() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String file) {
                    mTimerSeconds = 0;
                    mCustomAudioRecorder = null;

                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String message = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(UsefulExpressionDetailActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
        } else if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
            mTimerSeconds = 0;
            mCustomAudioRecorder = null;

            pauseTimer();
        }
    }

    /**
     * Schedules the first tick one second ahead. At count zero it first deletes whatever file
     * mRecordingFilePath names.
     */
    private void startTimer() {
        if (mTimerSeconds == 0) {
            File f = new File(mRecordingFilePath);
            f.delete();
        }

        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {

        // Removing the pending tick freezes the timer. mTimerSeconds is kept, so a later
        // startTimer continues from the same count.
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    /**
     * Callback that comment rows use to request a full reload of the list.
     */
    public interface Reload {
        void reload(boolean error);
    }
}
