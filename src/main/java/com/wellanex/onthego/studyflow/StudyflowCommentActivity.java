/*
 * Shows a study flow's comment thread and lets the user post text, a photo, a voice recording or
 * an emoticon, reply to other users' comments, and edit or delete their own. onCreate binds views
 * and listeners, and onResume reloads the thread through loadReviews, which replaces the adapter's
 * list. addReview posts the composer's state (text without any reply prefix, base64 photo or
 * sound, reply ids), then clears that state and reloads. A voice draft cycles through the
 * RecordingView states in onRecordingClick, with a one-second Handler timer capped at
 * MAX_RECORDING_TIME, and is played back with MediaPlayer. Posted audio plays in AudioPlayService,
 * which is controlled by PAUSE broadcasts and reports progress to updateUI through
 * broadcastReceiver. replyingReview and replyUserRange hold the reply target, and the text watcher
 * keeps them in step with the username prefix in the input.
 */
package com.wellanex.onthego.studyflow;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.crashlytics.android.Crashlytics;
import com.darsh.multipleimageselect.models.Image;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.studyflow.Comment;
import com.wellanex.onthego.objects.studyflow.Studyflow;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.SoftKeyboard;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class StudyflowCommentActivity extends BaseActivity {
    private static final String TAG = "Studyflow Comment";

    /**
     * Filled by ButterKnife.bind in onCreate through the ViewBinder and nulled by its unbind; they
     * are package-visible so the binder can assign them.
     */
    @Bind(R.id.asc_main_list) ListView mListView;
    @Bind(R.id.asc_fade_bg_view) View mFadeBg;
    @Bind(R.id.asc_keyboard_overlay) View keyboardOverlayV;
    @Bind(R.id.asc_msg_edittext) EditText msgEt;
    @Bind(R.id.asc_add_emoticon) ImageView emoticonInputView;
    @Bind(R.id.asc_emoticon_input_view) EmoticonSelectionView mEmoticonSelectionView;
    @Bind(R.id.asc_emoticon_preview) Preview mEmoticonPreview;

    /**
     * Shared by addEmoticon and addReview, each of which replaces it with a new dialog; the Leave
     * choice on the back key dismisses it and sets it to null before finishing.
     */
    private ProgressDialog mProgressDialog;
    private Animation mSlideDownAni, mSlideUpAni;
    private MediaPlayer mMediaPlayer;
    /**
     * mRecorded is set by doneRecording and cleared by cancelAudio or a successful post; while
     * true, the camera button reopens the recording panel instead of the gallery. mPhotoAdded
     * decides whether addReview attaches the photo at mImagePath.
     */
    private boolean mRecorded, mPhotoAdded, mIsRecordingMode, mIsOverflowMenuUp,
            mPhotoFromCamera, mBroadcastIsRegistered, mScrollToBottom, mEnableHome;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    /**
     * These three point at the controls of whichever row's audio is playing; the row's play
     * listener in getView sets them, and stopButtonPressed forgets the button.
     */
    private ImageView mPlayBut;
    private ProgressBar mSeekBarProgressBar;
    private ProgressBar mProgressBar;

    private CommentAdapter mAdapter;
    private Studyflow flow;
    private ShareRecordingView mRecordingView;
    /**
     * Path of the voice draft. The empty string means no draft: addReview attaches sound only when
     * it is non-empty, and deleteFiles resets it to empty.
     */
    private String mRecordingFilepath;
    private String mImagePath;
    private CustomAudioRecorder mCustomAudioRecorder;
    private final String IMAGE_CAMERA_FILENAME = "image";
    /**
     * Activity-result codes and permission-request codes overlap in value (INTENT_CAMERA and
     * STORAGE_PERMISSION_REQUEST_CODE are both 0), but the two sets go to different callbacks,
     * onActivityResult and onRequestPermissionsResult. MAX_RECORDING_TIME counts one-second timer
     * ticks and is also the maximum of the recording progress bar.
     */
    private final int INTENT_CAMERA = 0,
            INTENT_GALLERY = 1,
            INTENT_EDIT = 2,
            INETNT_REPLY = 3,
            PROGRESSBAR_MAX_RANGE = 100,
            MAX_RECORDING_TIME = 420,
            AUDIO_PERMISSION_REQUEST_CODE = 1,
            STORAGE_PERMISSION_REQUEST_CODE = 0,
            CAMERA_PERMISSION_REQUEST_CODE = 2,
            INTENT_REVIEW_EDIT = 10101,
            INTENT_TAG = 5;
    private final String RECORDING_FILENAME = "recording_lecture";
    /**
     * Rebuilt on each row play click with that comment's sound_dir; stopAudioService passes it to
     * stopService inside a try, so stopping before anything has played only logs an exception.
     */
    private Intent mServiceIntent;
    private SeekBar mSeekbar;
    /**
     * Length of the playing media in milliseconds, taken from the service's mediamax extra in
     * updateUI.
     */
    private int mSeekMax;
    public static final String BROADCAST_SEEKBAR = "com.wellanex.onthego.lectures.sendseekbar";
    /**
     * Elapsed seconds of the current voice draft. Zero marks a fresh recording: startTimer deletes
     * any old file at mRecordingFilepath before the first tick.
     */
    private long mTimerSeconds;
    private Handler mTimerHandler;
    /**
     * Together these pick playButtonPressed's branch: neither set starts playback, playing without
     * paused pauses it, and paused resumes it. stopAudioService clears both.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;
    /**
     * The comment whose audio is playing; updateUI reads its looping flag when playback reaches
     * the end.
     */
    private Comment playingReview = null;
    /**
     * replyUserRange covers the "username " prefix of the input, from 0 to the username length
     * plus one for the space. Both are null when no reply is in progress.
     */
    private Comment replyingReview = null;
    private MSRange replyUserRange;
    private ArrayList<Target> targets;
    /**
     * highlightCommentId makes the row with that review id flash once in getView and is then reset
     * to 0. Any nonzero initialCommentId makes the next successful load scroll to the last row
     * once.
     */
    private int highlightCommentId;
    private int initialCommentId;
    private int uploadedId;
    /**
     * Set just before a programmatic setText, so CommentTextChangeWatcher ignores the one change
     * it causes.
     */
    private boolean skipTextChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_studyflow_comment);
        // The caller must supply the flow as the "flow" extra; setTitle and every network call
        // dereference it.
        flow = getIntent().getParcelableExtra("flow");
        setTitle(flow.getTitle());
        // Bind has to follow setContentView because it looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // The recording panel's progress bar has MAX_RECORDING_TIME as its maximum, so one tick
        // per second fills it exactly at the recording limit.
        mRecordingView = new ShareRecordingView(ButterKnife.findById(this, R.id.asc_recording_view));
        mRecordingView.doneTv.setText("Use");
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.messageTv.setText("Tap to record. Limited to 5 minutes");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAdapter = new CommentAdapter();
        mListView.setAdapter(mAdapter);
        // A tap on a row opens an action sheet. The user's own comments, matched against the
        // stored user id, get Edit and Delete; other users' comments get Reply.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View clickedView, int i, long id) {
                final int finalPosition = i;
                final Comment review = mAdapter.getItem(i);
                final List<String> titlesList;
                if (review.getUserId() == new UserPref(StudyflowCommentActivity.this).getUserId()) {
                    titlesList = new ArrayList<String>(Arrays.asList("Edit", "Delete"));
                } else {
                    titlesList = new ArrayList<String>(Arrays.asList("Reply"));
                }

                OTGActionSheetListener listener = new OTGActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The delete and reply listeners read the row position from the clicked
                        // view's tag, so a throwaway view tagged with the position lets them run
                        // from the sheet as if a row view had been clicked.
                        View fakeView = new View(StudyflowCommentActivity.this);
                        fakeView.setTag(finalPosition);
                        String title = titlesList.get(index);
                        if (title.equals("Edit")) {
                            Intent intent = null;
                            // Comments without an emoticon open the add-review screen in EDIT
                            // mode, and emoticon comments open StudyflowReviewEditActivity. Both
                            // return under INTENT_REVIEW_EDIT.
                            if (review.getEmoticon() == null) {
                                intent = new Intent(StudyflowCommentActivity.this, StudyflowAddReviewActivity.class);
                                intent.putExtra("review", review);
                                intent.putExtra("type", Constants.ShareAddReviewType.EDIT);
                            } else {
                                intent = new Intent(StudyflowCommentActivity.this, StudyflowReviewEditActivity.class);
                                intent.putExtra("review", review);
                            }
                            startActivityForResult(intent, INTENT_REVIEW_EDIT);
                        } else if (title.equals("Delete")) {
                            new ShareReviewDeleteClickListener().onClick(fakeView);
                        } else if (title.equals("Reply")) {
                            new ShareReviewReplyClickListener().onClick(fakeView);
                        }
                    }
                };

                ActionSheet.createBuilder(StudyflowCommentActivity.this, getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .setCancelButtonTitle("Cancel")
                        .setOtherButtonTitles(titlesList.toArray(new String[0]))
                        .setListener(listener)
                        .show();
            }
        });

        // The slide-down animation hides the panel only when it ends, so the panel stays visible
        // while it animates out. slideMenuUp, in contrast, makes it visible at once.
        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRecordingView.container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);

        mIsOverflowMenuUp = false;

        mPhotoAdded = false;
        mPhotoFromCamera = false;
        mRecordingFilepath = "";

        mTimerHandler = new Handler();
        mScrollToBottom = false;

        skipTextChange = false;

        ((EditText) findViewById(R.id.asc_msg_edittext)).addTextChangedListener(new CommentTextChangeWatcher());
        ((EditText) findViewById(R.id.asc_msg_edittext)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input closes the emoticon picker and shows a full-screen overlay;
                // tapping the overlay runs onKeyboardOverlayClick, which hides the keyboard.
                if (hasFocus) {
                    stopAddingEmoticon();
                    keyboardOverlayV.setVisibility(View.VISIBLE);
                } else {
                    keyboardOverlayV.setVisibility(View.GONE);
                }
            }
        });

        // The picker reports its choice to the preview, and confirming in the preview posts the
        // emoticon through addEmoticon.
        mEmoticonSelectionView.setOnEmoticonSelection(mEmoticonPreview.getOnEmoticonSelection());

        mEmoticonPreview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                addEmoticon(emoticon);
            }
        });

        // Lets an incoming call pause an active recording; it is removed again in onDestroy.
        Application.addCallback(callback);

        targets = new ArrayList<>();

        // Public so other code can set it and skip one reload in onResume.
        disappearingForPhoto = false;

        addedComment = true;

        // Both keyboard callbacks only set addedComment to true.
        softKeyboard = new SoftKeyboard((ViewGroup) findViewById(android.R.id.content), (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE));
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                addedComment = true;
            }

            @Override
            public void onSoftKeyboardShow() {
                addedComment = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag suppresses a single reload and is cleared either way, so the resume after the
        // next one reloads again.
        if (!disappearingForPhoto)
            loadReviews();

        disappearingForPhoto = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Audio from the service and from the draft player is paused when the activity leaves the
        // foreground.
        if (boolMusicPlaying)
            pauseAudioService();

        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            pauseMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {

        // Stops an active recording and its timer first, so the recorder no longer writes to the
        // draft file that deleteFiles then removes.
        if (this.mCustomAudioRecorder != null && this.mCustomAudioRecorder.isRecording()) {
            this.mCustomAudioRecorder.stop();
            mTimerHandler.removeCallbacks(mUpdateTimer);
        }

        deleteFiles();

        stopAudioService();

        // The player is paused, which also resets the play icon, before it is released and set to
        // null.
        pauseMediaPlayer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        Application.removeCallback(callback);

        super.onDestroy();
    }

    /**
     * Without a connection no request is sent and only the network error is shown.
     */
    private void loadReviews() {
        if (Utils.isOnline(this)) {
            flow.loadComments(this, new Comment.CommentLoaded() {
                @Override
                public void onLoaded(final ArrayList<Comment> comments, boolean has_error) {
                    if (has_error) {
                        showNetworkError();
                    } else {
                        hideNetworkError();

                        if (comments != null) {
                            // addAll replaces the adapter's list with the returned one, so
                            // repeated loads do not duplicate rows.
                            mAdapter.addAll(comments);
                            mAdapter.notifyDataSetChanged();

                            // initialCommentId is reset before the scroll is scheduled, so only
                            // this load scrolls. Posting lets the list lay out the new rows before
                            // it scrolls to the last index.
                            if (initialCommentId != 0) {
                                initialCommentId = 0;
                                final int index = mAdapter.items.size() - 1;
                                mListView.post(new Runnable() {
                                    public void run() {
                                        mListView.smoothScrollToPosition(index);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else {
            showNetworkError();
        }
    }

    private void addEmoticon(Emoticon emoticon) {
        // Shows a non-cancelable dialog whose only content is an animated image capped at 40dp
        // square, with a transparent window background.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.show();
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GifImageView view = new GifImageView(this);
        view.setImageResource(R.drawable.studyflow_done);
        view.setMaxWidth(Utils.dpToPx2(this, 40));
        view.setMaxHeight(Utils.dpToPx2(this, 40));
        view.setAdjustViewBounds(true);
        mProgressDialog.setContentView(view);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // The back key is consumed (return true) while the dialog shows and offers a
                // choice. Leave dismisses the dialog and finishes the activity; Stay and Upload
                // only closes the chooser while the request keeps running.
                if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        new AlertDialog.Builder(StudyflowCommentActivity.this)
                                .setItems(new String[]{"Leave", "Stay and Upload"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        if (which == 0) {
                                            if (mProgressDialog != null) {
                                                mProgressDialog.dismiss();
                                                mProgressDialog = null;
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

        // The emoticon is posted to the flow only when replyingReview is null.
        if (replyingReview == null) {
            emoticon.addEmoticonToStudyflow(this, flow, new Emoticon.OnEmoticonAdded() {
                @Override
                public void onAdded(boolean success) {
                    // On completion the picker is hidden and the thread reloads; initialCommentId
                    // = 1 makes that reload scroll to the newest row.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mEmoticonSelectionView.setVisibility(View.GONE);
                    mScrollToBottom = true;
                    initialCommentId = 1;
                    loadReviews();
                }
            });
        }
    }

    private void addReview() {
        addedComment = true;
        // The keyboard is hidden and focus cleared first, so the focus listener hides the overlay
        // before the progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();
        if (Utils.isOnline(this)) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.show();
            mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            GifImageView view = new GifImageView(this);
            view.setImageResource(R.drawable.studyflow_done);
            view.setMaxWidth(Utils.dpToPx2(this, 40));
            view.setMaxHeight(Utils.dpToPx2(this, 40));
            view.setAdjustViewBounds(true);
            mProgressDialog.setContentView(view);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            new AlertDialog.Builder(StudyflowCommentActivity.this)
                                    .setItems(new String[]{"Leave", "Stay and Upload"}, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            if (which == 0) {
                                                if (mProgressDialog != null) {
                                                    mProgressDialog.dismiss();
                                                    mProgressDialog = null;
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

            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = Macros.createParams(this);
            params.put("flow_id", String.valueOf(flow.getId()));
            String comment = ((EditText) findViewById(R.id.asc_msg_edittext)).getText().toString();
            // Strips the reply prefix so the server gets only the body. Example: username "ann"
            // gives a range of 0 to 4, and "ann hello" is sent as "hello".
            if (replyUserRange != null) {
                comment = comment.substring(replyUserRange.getUpper());
            }
            params.put("comment", comment);
            if (mPhotoAdded) {
                params.put("photo", Utils.imageToBase64(mImagePath, 0));
            }
            // A non-empty draft path means addAudioReview ran, so the recording is sent
            // base64-encoded as "sound".
            if (!mRecordingFilepath.equals("")) {
                params.put("sound", Utils.fileToBase64(mRecordingFilepath));
            }
            if (replyingReview != null) {
                params.put("replying_to", String.valueOf(replyingReview.getUserId()));
                // Threads the reply. For a top-level comment (getTopReplyingTo() is 0), its own id
                // becomes top_reply_id and actual_reply_id is 0. For a reply inside thread 5 with
                // review id 12, top_reply_id is 5 and actual_reply_id is 12.
                if (replyingReview.getTopReplyingTo() == 0) {
                    params.put("top_reply_id", String.valueOf(replyingReview.getReviewId()));
                    params.put("actual_reply_id", String.valueOf(0));
                } else {
                    params.put("top_reply_id", String.valueOf(replyingReview.getTopReplyingTo()));
                    params.put("actual_reply_id", String.valueOf(replyingReview.getReviewId()));
                }
            }
            client.post(this, "https://api.backend.example:5000/study_flow/comment", params, new OTGJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                    super.onFailure(statusCode, headers, throwable, json);
                    throwable.printStackTrace();
                    if (json != null) {
                        Log.e(TAG, json.toString());
                    }
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                    super.onSuccess(statusCode, headers, json);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    String[] resultCode = JsonUtils.getResultCode(json);
                    // Composer state is reset only when the second element of the result code is
                    // "00"; any other code leaves the draft intact.
                    if (resultCode[1].equals("00")) {
                        mPhotoAdded = false;
                        mPhotoFromCamera = false;
                        mImagePath = "";
                        // deleteFiles removes the draft audio, empties mRecordingFilepath and
                        // stops the recording timer.
                        deleteFiles();
                        mRecorded = false;

                        addedComment = true;

                        // Checked before replyingReview is cleared: only a new top-level comment
                        // scrolls the reloaded list to the bottom.
                        if (replyingReview == null) {
                            initialCommentId = 1;
                        }

                        replyingReview = null;
                        replyUserRange = null;
                        ((EditText) findViewById(R.id.asc_msg_edittext)).setText("");
                        loadReviews();

                        ((ImageView) findViewById(R.id.asc_camera_button)).setImageResource(R.mipmap.ic_camera_grey);
                    }
                }
            });
        } else {
            // The offline path offers two choices. Wait reopens the recording panel in STOPPED
            // state if a voice draft exists. Try Again runs addAudioReview when there is a draft,
            // which restores the post-ready UI with the recording attached, and otherwise calls
            // addReview again.
            showNetworkError();
            new AlertDialog.Builder(this)
                    .setMessage("Network not available")
                    .setNegativeButton("Wait", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (!mRecordingFilepath.equals("")) {
                                mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
                                slideMenuUp(mRecordingView.container);
                            }
                        }
                    })
                    .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (!mRecordingFilepath.equals("")) {
                                addAudioReview();
                            } else {
                                addReview();
                            }
                        }
                    })
                    .create().show();
        }
    }

    public void onButtonClick(View view) {
        // The camera button has two roles: after a finished recording it reopens the recording
        // panel, otherwise it opens the gallery. Each branch hides the keyboard and the emoticon
        // picker first.
        if (view.getId() == R.id.asc_camera_button) {
            if (mRecorded) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();
                imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
                stopAddingEmoticon();
                slideMenuUp(mRecordingView.container);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
                ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();
                stopAddingEmoticon();
                startGallery();
            }
        } else if (view.getId() == R.id.asc_record_imagebutton) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();
            imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
            stopAddingEmoticon();
            slideMenuUp(mRecordingView.container);
        } else if (view.getId() == R.id.asc_post_button) {
            addReview();
        }
    }

    public void startGallery() {
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both read and write storage must be granted. The library's static limit and the "limit"
        // extra are both set to 1, so one image can be picked.
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED && hasReadPermission == PackageManager.PERMISSION_GRANTED) {
            // Only a single image can be picked
            com.darsh.multipleimageselect.helpers.Constants.limit = 1;
            Intent intent = new Intent(this, ImageSelectActivity.class);
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final View view = Utils.createInfoDialog(this, "SCHOOOL needs permission to access your media.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            ((Button) view.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestStoragePermissions();
                }
            });
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Turns the recorded draft into the pending attachment. It releases the draft player, points
     * mRecordingFilepath at the recording file (the non-empty path is what addReview checks),
     * hides the panel, and shows the post button and a mic icon in place of the record, emoticon
     * and camera icons.
     */
    private void addAudioReview() {
        pauseMediaPlayer();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
        mIsRecordingMode = false;
        slideMenuDown(mRecordingView.container);
        mRecordingView.progressBar.setProgress(0);
        findViewById(R.id.asc_record_imagebutton).setVisibility(View.GONE);
        findViewById(R.id.asc_post_button).setVisibility(View.VISIBLE);
        emoticonInputView.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.asc_camera_button)).setImageResource(R.mipmap.ic_mic_selected);
    }

    @OnClick(R.id.asc_keyboard_overlay)
    void onKeyboardOverlayClick() {
        keyboardOverlayV.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();
    }

    private void playMediaPlayer() {
        // The player is created lazily from the recording file, and nothing plays if the file does
        // not exist. On completion it is released and set to null, so the next play builds a new
        // player and starts from the beginning; otherwise start() resumes after a pause.
        if (mMediaPlayer == null) {
            String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            if (new File(filepath).exists()) {
                mMediaPlayer = MediaPlayer.create(StudyflowCommentActivity.this, Uri.parse(filepath));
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
            mMediaPlayer.start();
        }
    }

    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    private void deleteFiles() {
        // After the file is deleted, the pending timer tick is removed before the Handler is
        // replaced. Without that, a tick posted on the old Handler would keep counting.
        File file = new File(mRecordingFilepath);
        if (file.exists()) {
            file.delete();
        }

        mRecordingFilepath = "";
        mTimerHandler.removeCallbacks(mUpdateTimer);
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    private void startRecording() {
        int hasRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // Without RECORD_AUDIO this only shows a rationale or asks for permission. A grant comes
        // back through onRequestPermissionsResult, which calls startRecording again.
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale("SCHOOL needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                requestAudioPermission();
            }
        } else {
            // The recorder is built once per draft; any old recording file is deleted first so the
            // new recorder does not start from stale audio.
            if (this.mCustomAudioRecorder == null) {
                new File(Utils.getRecordingFilepath(RECORDING_FILENAME)).delete();

                this.mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }

            // start is skipped while the recorder is already recording, so repeated calls are
            // harmless.
            if (!this.mCustomAudioRecorder.isRecording()) {
                this.mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onException(Exception e) {
                        String errMsg = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(StudyflowCommentActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Callers must ensure mCustomAudioRecorder is non-null, because it is dereferenced without a
     * check. The timer stops only once the asynchronous pause completes, and when play is true the
     * draft starts playing only after that pause.
     */
    private void playAfterPauseRecording(final boolean play) {
        if (this.mCustomAudioRecorder.isRecording()) {
            this.mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    pauseTimer();
                    if (play) {
                        playMediaPlayer();
                    }
                }

                @Override
                public void onException(Exception e) {
                    pauseTimer();
                    Toast.makeText(StudyflowCommentActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    private void stopRecording() {
        // An active recorder is paused, not stopped, and the timer stops in the callback. A
        // recorder that is already paused is dropped, so the next startRecording builds a new one
        // and deletes the old file.
        if (this.mCustomAudioRecorder != null && this.mCustomAudioRecorder.isRecording()) {
            this.mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String errMsg = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(StudyflowCommentActivity.this, errMsg, Toast.LENGTH_LONG).show();
                }
            });
        } else if (this.mCustomAudioRecorder != null && this.mCustomAudioRecorder.isPaused()) {
            this.mCustomAudioRecorder = null;
        }
    }

    private void startTimer() {
        // At zero seconds any leftover file at mRecordingFilepath is deleted. The first tick runs
        // one second after the call.
        if (mTimerSeconds == 0) {
            new File(mRecordingFilepath).delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private void resetTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
        mRecordingView.recordingTimerTv.setText("00:00");
        mTimerSeconds = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only RESULT_OK results are handled; cancelled picks and edits leave state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {
                mPhotoAdded = true;
                mPhotoFromCamera = true;
                // A camera photo is always read from the fixed image.jpg path in the image
                // directory. Its thumbnail is resized to image_thumb_size and center-cropped into
                // the camera button.
                mImagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                findViewById(R.id.asc_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.asc_post_button).setVisibility(View.VISIBLE);
                int size = (int) getResources().getDimension(R.dimen.image_thumb_size);
                Picasso.with(this).load(new File(mImagePath)).resize(size, size).centerCrop().into((ImageView) findViewById(R.id.asc_camera_button));
            } else if (requestCode == INTENT_GALLERY) {
                ArrayList<Image> images = result.getParcelableArrayListExtra("images");
                // Only the first selected image is used. A null path means the image is not stored
                // on the device, so an info dialog is shown instead of attaching it.
                mImagePath = images.get(0).path;

                if (mImagePath != null) {
                    mPhotoAdded = true;
                    mPhotoFromCamera = false;
                    findViewById(R.id.asc_record_imagebutton).setVisibility(View.GONE);
                    findViewById(R.id.asc_post_button).setVisibility(View.VISIBLE);
                    int size = (int) getResources().getDimension(R.dimen.image_thumb_size);
                    Picasso.with(this)
                            .load(new File(mImagePath))
                            .resize(size, size)
                            .centerCrop()
                            .into((ImageView) findViewById(R.id.asc_camera_button));
                } else {
                    displayInfoDialog(getResources().getString(R.string.image_not_on_device_msg));
                }
            } else if (requestCode == INTENT_EDIT) {
                finish();
            } else if (requestCode == INETNT_REPLY) {
                // The uploaded id is handed to initialCommentId, so the next load scrolls to the
                // last row; uploadedId is then cleared.
                uploadedId = result.getIntExtra("uploadedId", 0);
                initialCommentId = uploadedId;
                uploadedId = 0;
            } else if (requestCode == INTENT_REVIEW_EDIT) {
                // Returning from an edit resets the playing row's seek bar and play icon, and
                // stops the service if playback was paused.
                if (mSeekbar != null) {
                    mSeekbar.setProgress(0);
                }
                if (mPlayBut != null) {
                    if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton"))
                        mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                    else
                        mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
                }
                if (boolMusicPaused) {
                    stopAudioService();
                }
            }
        }
    }

    private void displayInfoDialog(String message) {
        // Any exception while building or showing the dialog is only printed, so a failure here
        // does not crash the caller.
        try {
            final View view = Utils.createInfoDialog(this, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            ((Button) view.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void slideMenuUp(LinearLayout layout) {
        // The panel becomes visible at once with its slide-up animation, and the fade background
        // appears behind it.
        mIsOverflowMenuUp = true;
        layout.startAnimation(mSlideUpAni);
        layout.setVisibility(View.VISIBLE);
        mFadeBg.setVisibility(View.VISIBLE);
    }

    private void slideMenuDown(LinearLayout layout) {
        mIsOverflowMenuUp = false;
        // Visibility is left to the slide-down animation listener, which sets GONE when the
        // animation ends.
        layout.startAnimation(mSlideDownAni);
        mFadeBg.setVisibility(View.GONE);
    }

    private void slideMenuDown() {
        mIsOverflowMenuUp = false;

        // Acts only if the recording panel is visible. The fade background is hidden and
        // mIsOverflowMenuUp cleared in either case.
        if (mRecordingView.container.getVisibility() == View.VISIBLE) {
            slideMenuDown(mRecordingView.container);
            mRecordingView.state = RecordingView.RecordingViewState.STOPPED;
            onRecordingClick();
        }
        mFadeBg.setVisibility(View.GONE);

    }

    private void requestStoragePermissions() {
        // Camera is requested together with storage under one code, but onRequestPermissionsResult
        // checks only the first two results, which are read and write.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
    }

    private void showRequestPermissionRationale(String message, final int requestType) {
        final View view = Utils.createInfoDialog(this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        ((Button) view.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dismissed rationale sends the request that matches the code it was given.
                if (requestType == STORAGE_PERMISSION_REQUEST_CODE) {
                    requestStoragePermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE) {
                    requestAudioPermission();
                } else if (requestType == CAMERA_PERMISSION_REQUEST_CODE) {
                    requestCameraPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                // A grant repeats the action that asked for permission; a denial shows an
                // explanation. The audio branch needs exactly one result, which matches the single
                // permission it asks for.
                if (grantResults.length >= 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startGallery();
                } else {
                    displayInfoDialog("Adding photo from camera will not work without storage permission");
                }
                break;
            case AUDIO_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startRecording();
                } else {
                    displayInfoDialog("Recording audio will not work without permission");
                }
                break;
        }
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    private void updateUI(Intent intent) {
        String counter = intent.getStringExtra("counter");
        String mediamax = intent.getStringExtra("mediamax");

        // counter and mediamax are milliseconds in string form. Example: mediamax "125000" gives
        // 125 seconds, shown as "02:05".
        int seconds = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        int totalSecs = mSeekMax / 1000;
        int totalMinutes = totalSecs / 60;
        int totalSeconds = totalSecs % 60;

        if (mTotalTimeTv != null)
            mTotalTimeTv.setText(String.format("%02d:%02d", totalMinutes, totalSeconds));

        int timerSecs = seconds / 1000;
        int Minutes = timerSecs / 60;
        int Seconds = timerSecs % 60;

        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText(String.format("%02d:%02d", Minutes, Seconds));

        // The seek bar takes priority; the plain progress bar is updated only when no seek bar is
        // tracked.
        if (mSeekbar != null) {
            mSeekbar.setMax(mSeekMax);
            mSeekbar.setProgress(seconds);
        } else if (mProgressBar != null) {
            mProgressBar.setMax(mSeekMax);
            mProgressBar.setProgress(seconds);
        }
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
        // Within 100 ms of the end, a looping comment gets a PAUSE broadcast with SEEK 0 to
        // restart it. Otherwise the row's controls reset and the service stops. Example: mediamax
        // 125000 and counter 124950 leave 50 ms, so the end handling runs.
        if (mSeekMax - seconds < 100) {
            if (playingReview != null && playingReview.isLooping()) {
                Intent newIntent = new Intent(StudyflowCommentActivity.PAUSE);
                newIntent.putExtra(StudyflowCommentActivity.SEEK, 0);
                StudyflowCommentActivity.this.sendBroadcast(newIntent);
            } else {
                if (mSeekbar != null) {
                    mSeekbar.setProgress(0);
                } else if (mProgressBar != null) {
                    mProgressBar.setProgress(0);
                }
                if (mPlayBut != null) {
                    if (mPlayBut.getId() == R.id.csp_play_button)
                        mPlayBut.setImageResource(R.mipmap.ic_share_play);
                    else
                        mPlayBut.setImageResource(R.mipmap.ic_play_blue);
                }
                stopButtonPressed();
                stopAudioService();
            }
        }
    }

    @OnClick(R.id.cr_play_button)
    public void onMediaClick() {
        // Toggles draft playback and sets the play/pause icon to match.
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
        // A running recorder stops with the recording (deleteFiles stops the timer).
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.stop();
            mCustomAudioRecorder = null;
        }
        // After the recorder stops, the panel goes back to INITIALIZED, closes, and the camera,
        // record and emoticon controls are restored.
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        slideMenuDown(mRecordingView.container);
        deleteFiles();
        ((ImageView) findViewById(R.id.asc_camera_button)).setImageResource(R.mipmap.ic_camera_grey);
        findViewById(R.id.asc_record_imagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.asc_post_button).setVisibility(View.GONE);
        emoticonInputView.setVisibility(View.VISIBLE);
        mRecorded = false;
    }

    @OnClick(R.id.cr_done_button)
    public void doneRecording() {
        // A recorder that is not paused is paused first, and addAudioReview runs only after the
        // pause completes; a paused or missing recorder goes straight to addAudioReview.
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String path) {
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

        // These steps run right away without waiting for the pause callback: the timer resets, the
        // panel returns to INITIALIZED and closes, and mRecorded marks the draft as finished.
        resetTimer();
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        mRecorded = true;
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        slideMenuDown(mRecordingView.container);
    }

    @OnClick(R.id.cr_recording_button_container)
    public void onRecordingClick() {
        // Three-state cycle. INITIALIZED starts the timer, which is at zero and so clears an old
        // file, and then the recorder. RECORDING pauses both. STOPPED resumes both. The timer also
        // calls this at the limit, pausing the recording.
        if (mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED) {
            startTimer();
            startRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            startRecording();
            startTimer();
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        }
    }

    @OnClick(R.id.csr_reset_textview)
    public void onResetClick() {
        // Clears the timer display and the draft file and returns the panel to its first state;
        // the recorder object itself is kept.
        resetTimer();
        deleteFiles();
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    private void playButtonPressed() {
        if (mPlayBut != null) {
            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                // A tag of "SharePlayButton" selects the share icon set, and any other button gets
                // the blue icons.
                if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton"))
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
                playAudioService();
            } else if (!boolMusicPaused) {
                if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton"))
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_play_blue);
                pauseAudioService();
            } else {
                if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton"))
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
                resumeAudioService();
            }
        }
    }

    private void stopButtonPressed() {
        // Acts only while playback is active. It resets the row's icon, forgets the row's button
        // and seek bar, stops the service (which clears both play flags) and zeroes the time
        // labels.
        if (boolMusicPlaying) {
            boolMusicPlaying = true;
            if (mPlayBut != null) {
                if (mPlayBut.getId() == R.id.csp_play_button)
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_play_blue);
                mPlayBut = null;
                if (mSeekBarProgressBar != null) {
                    mSeekBarProgressBar.setVisibility(View.GONE);
                }
            }
            stopAudioService();

            if (mSeekbar != null) {
                mSeekbar.setProgress(0);
                mSeekbar = null;
            }
            if (mCurrentTimeTv != null) {
                mCurrentTimeTv.setText("00:00");
            }
            if (mTotalTimeTv != null) {
                mTotalTimeTv.setText("00:00");
            }
        }
    }

    private void pauseAudioService() {
        // The pause broadcast carries a "pause" extra; the resume broadcast below is the same
        // PAUSE action without it.
        boolMusicPaused = true;
        Intent pauseIntent = new Intent(PAUSE);
        pauseIntent.putExtra("pause", "");
        this.sendBroadcast(pauseIntent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        this.sendBroadcast(new Intent(PAUSE));
    }

    private void stopAudioService() {
        // The receiver is unregistered only if playAudioService registered it, and the flag is
        // cleared once that succeeds. Both play flags are cleared even if stopService throws.
        if (mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolMusicPlaying = false;
        boolMusicPaused = false;
    }

    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            startService(mServiceIntent);

            // Releasing the seek thumb sends the new position, in the same milliseconds that
            // updateUI uses, as the SEEK extra of a PAUSE broadcast.
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int seek = seekBar.getProgress();
                    Intent setIntent = new Intent(PAUSE);
                    setIntent.putExtra(SEEK, seek);
                    StudyflowCommentActivity.this.sendBroadcast(setIntent);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered even if starting the service threw; progress broadcasts from the service then
        // reach updateUI.
        registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            // Each tick adds one second and formats it as zero-padded mm:ss. Example: 65 seconds
            // gives "01:05".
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
            // The tick posts itself again until MAX_RECORDING_TIME. At the limit it goes through
            // onRecordingClick, which pauses the recording from RECORDING, and shows a notice.
            if (mTimerSeconds < MAX_RECORDING_TIME) {
                mTimerHandler.postDelayed(this, 1000);
            } else {
                onRecordingClick();
                displayInfoDialog("Sound is limited to 5 minutes");
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @OnClick(R.id.asc_add_emoticon)
    void startAddingEmoticon() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.asc_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.asc_msg_edittext)).clearFocus();

        mEmoticonSelectionView.setVisibility(View.VISIBLE);
    }

    private void stopAddingEmoticon() {
        mEmoticonSelectionView.setVisibility(View.GONE);
        mEmoticonPreview.setVisibility(View.GONE);
    }

    class ShareReviewDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The position comes from the view tag. The confirm dialog shows its cancel button and
            // border, and only OK sends the delete.
            final Comment review = mAdapter.getItem((Integer) view.getTag());

            final View dialogView = Utils.createInfoDialog(StudyflowCommentActivity.this, getResources().getString(R.string.sure));
            AlertDialog.Builder builder = new AlertDialog.Builder(StudyflowCommentActivity.this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            Button okBt = ((Button) dialogView.findViewById(R.id.dai_ok_button));
            dialogView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(StudyflowCommentActivity.this);
                    params.put("comment_id", String.valueOf(review.getReviewId()));
                    // Failures are only logged. The list reloads only when the result code's
                    // second element is "00".
                    client.delete("https://api.backend.example:5000/study_flow/comment", params, new OTGJsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
                            super.onFailure(statusCode, headers, throwable, json);
                            throwable.printStackTrace();
                            if (json != null) {
                                Log.e(TAG, json.toString());
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                            super.onSuccess(statusCode, headers, json);

                            String[] resultCode = JsonUtils.getResultCode(json);
                            if (resultCode[1].equals("00")) {
                                loadReviews();
                            }
                        }
                    });
                }
            });

            Button cancelBt = ((Button) dialogView.findViewById(R.id.dai_cancel_button));
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    class ShareReviewReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Comment review = mAdapter.getItem((Integer) view.getTag());
            EditText msgEt = (EditText) findViewById(R.id.asc_msg_edittext);
            String comment = msgEt.getText().toString();
            // Changing the reply target keeps the typed body. Example: "ann hi" with a range of 0
            // to 4 keeps "hi"; replying to "bob" gives "bob hi", a new range of 0 to 4, and the
            // cursor at 4.
            if (replyingReview != null) {
                comment = comment.substring(replyUserRange.getUpper());
            }
            replyingReview = review;
            replyUserRange = new MSRange(0, replyingReview.getUsername().length() + 1);
            msgEt.setText(review.getUsername() + " " + comment);
            msgEt.requestFocus();
            // The cursor is placed after the prefix; a failure here is logged to Crashlytics and
            // the reply still goes ahead.
            try {
                msgEt.setSelection(replyUserRange.getUpper());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput((EditText) findViewById(R.id.asc_msg_edittext), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private SoftKeyboard softKeyboard;
    private boolean addedComment;
    public boolean disappearingForPhoto;
    /**
     * Action of the broadcasts that pause, resume, seek and restart service playback; SEEK is the
     * extra key for the target position.
     */
    private static final String PAUSE = "com.wellanex.onthego.PAUSE";
    private static final String SEEK = "seek";

    Application.IncomingCallback callback = new Application.IncomingCallback() {
        @Override
        public void callIncoming() {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        }
    };

    class ShareReviewPhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the image viewer with a list holding only this comment's photo.
            Comment review = mAdapter.getItem((Integer) view.getTag());
            ArrayList<String> photoUrls = new ArrayList<String>();
            photoUrls.add(review.getPhotoDir());

            Intent intent = new Intent(StudyflowCommentActivity.this, ShowImagesActivity.class);
            intent.putExtra("photos", photoUrls);
            startActivity(intent);
        }
    }

    class CommentAdapter extends BaseAdapter {
        private ArrayList<Comment> items = new ArrayList<>();

        /**
         * Keeps the caller's list itself instead of copying it, so clear() empties that same list.
         */
        public void addAll(ArrayList<Comment> comments) {
            this.items = comments;
        }

        public void clear() {
            this.items.clear();
        }

        public ArrayList<Comment> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Comment getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ContainerReview reviewWrapper;

            // A recycled view is reused only when its id is cr_review. New rows get the photo and
            // reply listeners once, and like controls are hidden.
            if (view != null && view.getId() == R.id.cr_review) {
                reviewWrapper = (ContainerReview) view.getTag();
            } else {
                view = LayoutInflater.from(StudyflowCommentActivity.this).inflate(R.layout.container_review, viewGroup, false);
                reviewWrapper = new ContainerReview(StudyflowCommentActivity.this, view);
                view.setTag(reviewWrapper);

                reviewWrapper.photoIv.setOnClickListener(new ShareReviewPhotoClickListener());
                reviewWrapper.likeIv.setVisibility(View.GONE);
                reviewWrapper.likedTv.setVisibility(View.GONE);
                reviewWrapper.replyTv.setText("Reply");
                reviewWrapper.replyTv.setOnClickListener(new ShareReviewReplyClickListener());
            }

            final Comment review = getItem(i);

            reviewWrapper.setReview(review);
            reviewWrapper.setTag(i);

            // Audio controls are wired only when the comment has a sound path. A seek bar is reset
            // unless it is the one currently playing, so a recycled row does not show another
            // comment's progress.
            if (!review.getSoundDir().equals("")) {
                final SeekBar seekBar = reviewWrapper.seekBar;
                final ImageButton playBut = reviewWrapper.playBt;
                final ProgressBar progressBar = reviewWrapper.progressBar;
                if (mSeekbar == null || !mSeekbar.equals(seekBar)) {
                    seekBar.setProgress(0);
                }
                playBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pauseBut) {
                        // Playing a different row first stops the current one. The shared fields
                        // then point at this row, and a new service intent carries this comment's
                        // sound path.
                        if (mPlayBut != null && !mPlayBut.equals(pauseBut)) {
                            stopButtonPressed();
                        }

                        mSeekbar = seekBar;
                        mProgressBar = null;
                        mSeekBarProgressBar = progressBar;
                        mPlayBut = playBut;
                        mServiceIntent = new Intent(StudyflowCommentActivity.this, AudioPlayService.class);
                        mServiceIntent.putExtra("sound_dir", review.getSoundDir());

                        playingReview = review;

                        playButtonPressed();
                    }
                });

                final ImageButton stopBut = reviewWrapper.stopBt;
                stopBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles looping on the comment and swaps the icon; updateUI reads the
                        // flag when playback ends.
                        review.setLooping(!review.isLooping());

                        if (review.isLooping()) {
                            stopBut.setImageResource(R.mipmap.ic_looping_blue_selected);
                        } else {
                            stopBut.setImageResource(R.mipmap.ic_looping_blue_unselected);
                        }
                    }
                });
            }

            ViewGroup.LayoutParams layoutParams = reviewWrapper.bottomBorder.getLayoutParams();
            LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            // The bottom border is indented 50dp when the next comment is a reply (getReplyingTo()
            // is not -1), so a thread's separators sit under the indented replies.
            if (i < items.size() - 1 && items.get(i + 1).getReplyingTo() != -1) {
                int horizontalMargin = Utils.dpToPx2(StudyflowCommentActivity.this, 50);
                marginLayoutParams.setMargins(horizontalMargin, 0, 0, 0);
            } else {
                marginLayoutParams.setMargins(0, 0, 0, 0);
            }
            // The border is 1dp high, halved for replies and then truncated to int. Example: at 3
            // px per dp a reply gets 1.5, which becomes 1 px.
            float heightPx = Utils.dpToPx2(StudyflowCommentActivity.this, 1);
            if (review.getReplyingTo() != -1) {
                heightPx /= 2;
            }
            marginLayoutParams.height = (int) heightPx;
            reviewWrapper.bottomBorder.setLayoutParams(marginLayoutParams);

            // The id is reset before animating, so rebinding the row does not flash it again. The
            // background goes from 0, which is transparent ARGB, to the target color and back over
            // 3000 ms.
            if (highlightCommentId != 0 && highlightCommentId == review.getReviewId()) {
                highlightCommentId = 0;

                final View background = reviewWrapper.holder;
                Integer colorFrom = 0;
                Integer colorTo = Color.parseColor("#26FF0000");
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo, colorFrom);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        background.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.setRepeatCount(0);
                colorAnimation.setDuration(3000);
                colorAnimation.start();
            }

            return view;
        }
    }

    class CommentTextChangeWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Consumes the one change caused by the delayed rewrite below, so that rewrite does
            // not start the reply handling again.
            if (skipTextChange) {
                skipTextChange = false;
                return;
            }

            MSRange removedRange = null;
            // When an edit overlaps the reply prefix, the whole reply is dropped. Example:
            // deleting index 2 of "ann hello" (start 2, before 1, count 0) gives a removed range
            // of 0 to max(4, 3) - 1, which is 3, so "an hello" later becomes "hello".
            if (replyUserRange != null && replyUserRange.intersects(start, before, count)) {
                replyingReview = null;
                removedRange = new MSRange(replyUserRange.getLower(), Math.max(replyUserRange.getUpper(), start + before) - (before - count));
                replyUserRange = null;
                // Treated as empty so the buttons below switch back to the record and emoticon
                // state.
                charSequence = "";
            }

            // The record and emoticon buttons show only when the text is empty and no recording is
            // pending; otherwise the post button replaces them.
            if (charSequence.toString().equals("") && !mRecorded) {
                findViewById(R.id.asc_record_imagebutton).setVisibility(View.VISIBLE);
                findViewById(R.id.asc_post_button).setVisibility(View.GONE);
                emoticonInputView.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.asc_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.asc_post_button).setVisibility(View.VISIBLE);
                emoticonInputView.setVisibility(View.GONE);
            }

            if (removedRange != null) {
                final MSRange finalRange = removedRange;
                // The prefix is removed 100 ms later instead of inside this callback, and the
                // cursor is placed at the start of the removed range.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            skipTextChange = true;
                            String newText = msgEt.getText().toString();
                            newText = newText.substring(0, finalRange.getLower()) + newText.substring(finalRange.getUpper());
                            msgEt.setText(newText);
                            try {
                                msgEt.setSelection(finalRange.getLower());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.log(e.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every foreground color span is removed and then reapplied over the current reply
            // range, so the color follows the prefix as it moves or disappears. An out-of-range
            // span is caught and only printed.
            int length = editable.length();
            ForegroundColorSpan[] spans = editable.getSpans(0, length, ForegroundColorSpan.class);
            try {
                for (int i = 0; i < spans.length; i++) {
                    editable.removeSpan(spans[i]);
                }

                if (replyUserRange != null) {
                    editable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), replyUserRange.getLower(), replyUserRange.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
