/*
 * Shows one lecture post as the header row of a list, followed by its reviews. It lets the user
 * like, report, edit, delete or share the post, and write, like, reply to, edit or delete reviews.
 * Reviews load through loadReviews into LectureDetailAdapter, where list row 0 is the lecture and
 * row n is review n - 1; the response handlers change the shared lecture and review objects, then
 * call notifyDataSetChanged or reload. The bottom composer combines text, @-tags whose character
 * ranges are tracked as the text changes, and an optional photo or recorded clip, and addReview
 * sends them all in one POST. Emoticons upload on their own. Audio for the lecture and for reviews
 * runs through AudioPlayService, which this activity starts, steers with broadcasts and stops,
 * while progress comes back through a registered receiver.
 */
package com.wellanex.onthego.lecture;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.darsh.multipleimageselect.models.Image;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.leocardz.link.preview.library.SourceContent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellanex.onthego.Application;
import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ContainerReview;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.general.VideoPlayingActivity;
import com.wellanex.onthego.general.WhoLikedActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.message.MessageActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Lecture;
import com.wellanex.onthego.objects.LectureReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.TagFriendClassActivity;
import com.wellanex.onthego.share.create.ShareAddDetailActivity;
import com.wellanex.onthego.utils.Constants;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Macros;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.api.JsonUtils;
import com.wellanex.onthego.utils.api.OTGHttpClient;
import com.wellanex.onthego.utils.api.OTGJsonHttpResponseHandler;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.OTGActionSheetListener;
import com.wellanex.onthego.utils.ui.RecordingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All inner listeners and handlers below read and write the activity fields directly, so composer,
 * playback and recording state is shared among them. The slide-up panels (overflow menus, photo
 * menu, recording view) share one open flag, so Back closes whichever panel is showing before
 * leaving the screen.
 */
public class LectureDetailActivity extends BaseActivity {
    private final static String TAG = "Lecture Detail Activity";
    private final String IMAGE_CAMERA_FILENAME = "image";
    public static final String BROADCAST_SEEKBAR = "com.wellanex.onthego.lectures.sendseekbar";

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these together with
     * EDIT_LECTURE and WRITE_REVIEW, so each value must stay distinct from the other six.
     */
    private final int INTENT_CAMERA = 0;
    private final int INTENT_GALLERY = 1;
    private final int INTENT_EDIT = 2;
    private final int INTENT_REVIEW = 3;
    private static final int INTENT_TAG = 5;

    /**
     * Permission request codes, branched on by onRequestPermissionsResult and
     * showRequestPermissionRationale. They reuse the values 0 and 1 of INTENT_CAMERA and
     * INTENT_GALLERY without clashing, because permission results arrive through a separate
     * callback.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;

    private final int PROGRESSBAR_MAX_RANGE = 100;

    /**
     * The lecture taken from the intent. Every header view, pager page and lecture request reads
     * it, and the like, unlike and notebook responses change it in place before the adapter is
     * notified.
     */
    private Lecture mLecture;

    private LectureDetailAdapter mAdapter;
    private SeekBar mSeekbar;
    private ProgressBar mSeekBarProgressBar;
    private ImageButton mPlayBut;
    private ImageButton mStopBut;
    /**
     * Intent for AudioPlayService that carries the sound_dir of whatever was last chosen to play.
     * It is replaced each time a play button is tapped, and stopAudioService passes it to
     * stopService.
     */
    private Intent mServiceIntent;
    private int mSeekMax;

    /**
     * True between registerReceiver in playAudioService and unregisterReceiver in
     * stopAudioService, so the progress receiver is unregistered at most once.
     */
    private boolean mBroadcastIsRegistered;
    private Animation mSlideDownAni;
    private Animation mSlideUpAni;
    private LinearLayout mOverflowUserMenu;
    private LinearLayout mOverflowReportMenu;
    private LinearLayout mAddPhotoMenu;
    /**
     * True while one of the slide-up panels is showing. onBackPressed reads it to close the panel
     * instead of leaving the screen.
     */
    private boolean mIsOverflowMenuUp;
    /**
     * One-shot request, consumed by the next successful review load, to scroll the list to a
     * just-added review or otherwise to the end.
     */
    private boolean mScrollToBottom;
    private View mFadeBg;
    /**
     * Set when a camera or gallery image is attached to the composer. addReview base64-encodes the
     * image at mImagePath only while this is true, and a successful add clears both.
     */
    private boolean mPhotoAdded;
    private String mImagePath;

    @Bind(R.id.ald_keyboard_overlay)
    Button keyboardOverlayV;

    // Review related
    private String mRecordingFilepath;
    /**
     * Posts mUpdateTimer once a second while recording. mTimerSeconds counts the elapsed seconds,
     * and reaching MAX_RECORDING_TIME ends the recording.
     */
    private Handler mTimerHandler;
    private long mTimerSeconds;
    @Bind(R.id.ald_emoticon_input_view)
    EmoticonSelectionView mEmoticonSelectionView;
    @Bind(R.id.ald_emoticon_preview)
    Preview mEmoticonPreview;
    @Bind(R.id.ald_add_emoticon)
    ImageView emoticonInputView;
    private RecordingView mRecordingView;
    private MediaPlayer mMediaPlayer;
    private CustomAudioRecorder mCustomAudioRecorder;
    /**
     * True after doneRecording attaches a clip. While it is true the camera button reopens the
     * recording view instead of the photo menu, and the text watcher keeps the post button visible
     * even when the text is empty.
     */
    private boolean mRecorded;
    /**
     * Review id to scroll to after a reload, with 0 meaning none. ReviewResponseHandler sets it
     * back to 0 every time it performs a scroll.
     */
    private int uploadedId;
    /**
     * Id of a review to jump to and highlight after the next review load, with 0 meaning none. It
     * is read from the launching intent, and later set from add-review and emoticon-reply results.
     */
    private int initialCommentId;

    /**
     * Recording limit in seconds. The timer stops recording at 300, which is 5 minutes, and the
     * recording progress bar uses the same value as its max, so one tick advances it by one.
     */
    private static final int MAX_RECORDING_TIME = 300;
    private static final int WRITE_REVIEW = 102;
    private static final int EDIT_LECTURE = 101;
    private static final String RECORDING_FILENAME = "recording_lecture";

    /**
     * Copied from initialCommentId when the jump happens. getView flashes the matching row once
     * and then clears it.
     */
    private int highlightCommentId;
    /**
     * When non-null, the next posted review or emoticon is sent as a reply to this review. A
     * successful add clears it.
     */
    private LectureReview replyingReview;
    /**
     * Review whose audio is playing, or null when the lecture's own audio is playing. updateUI
     * checks its looping flag when playback reaches the end.
     */
    private LectureReview playingReview;

    @Bind(R.id.ald_msg_edittext)
    EditText msgEt;
    /**
     * One-shot flag. Code sets it right before calling setText on the message box, so the
     * onTextChanged that follows returns early instead of shifting tag ranges or opening the tag
     * prompt again.
     */
    private boolean skipTextChange;
    /**
     * Parallel lists: taggedUserRanges.get(i) is the [lower, upper) character span of
     * taggedUsers.get(i) in the message text, and the class lists pair up the same way. Every add,
     * remove and clear touches both lists of a pair at the same index, so their sizes stay equal.
     */
    private ArrayList<MSRange> taggedUserRanges;
    private ArrayList<User> taggedUsers;
    private ArrayList<MSRange> taggedClassRanges;
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<Target> targets;

    private ProgressDialog mProgressDialog;
    /**
     * Playback state for AudioPlayService. With neither flag set a tap starts the service; while
     * playing and not paused a tap pauses; while paused a tap resumes. stopAudioService resets
     * both flags.
     */
    private boolean boolMusicPlaying = false;
    private boolean boolMusicPaused = false;

    // Override onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_detail);
        ButterKnife.bind(this);

        // Wraps the recording panel. Its progress bar counts whole seconds up to
        // MAX_RECORDING_TIME.
        mRecordingView = new RecordingView(ButterKnife.findById(this, R.id.ald_recording_view));
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.doneTv.setText("Use");
        mRecordingView.messageTv.setText("Tap to record. Limited to 5 minutes");

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The lecture extra must be present, because the title below and the whole header
        // dereference it without a null check.
        mLecture = (Lecture) getIntent().getSerializableExtra("lecture");
        // A non-zero initial_comment_id makes the first review load jump to that review and
        // highlight it.
        initialCommentId = getIntent().getIntExtra("initial_comment_id", 0);
        highlightCommentId = 0;

        // Action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mLecture.getTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);

        // List
        ListView mainListView = (ListView) findViewById(R.id.ald_list);
        mAdapter = new LectureDetailAdapter(this);
        mainListView.setAdapter(mAdapter);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the lecture header and has no action sheet. Row n maps to review n - 1,
                // so tapping row 3 opens the sheet for reviews.get(2).
                if (position != 0) {
                    final int finalPosition = position - 1;
                    final LectureReview review = mAdapter.getItem(finalPosition);
                    String[] menus;
                    OTGActionSheetListener sheetListener;
                    // The review's author gets Notebook, Copy, Edit and Delete. Anyone else gets
                    // Notebook, Send Message, Reply, Copy and Follow or Unfollow. The index checks
                    // in each listener follow these orders, so changing a menu array means
                    // changing the matching branches too.
                    if (review.getUserId() == new UserPref(LectureDetailActivity.this).getUserId()) {
                        menus = new String[]{"Sent To Notebook", "Copy", "Edit", "Delete"};
                        sheetListener = new OTGActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // A throwaway view tagged with the review index lets the edit and
                                // delete listeners, which read the position from getTag, be reused
                                // from this sheet.
                                View fakeView = new View(LectureDetailActivity.this);
                                fakeView.setTag(finalPosition);
                                if (index == 0) {
                                    Intent intent = new Intent(LectureDetailActivity.this, AddMySentenceActivity.class);
                                    intent.putExtra("original", review.getComment());
                                    startActivity(intent);
                                } else if (index == 1) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Text", review.getComment());
                                    clipboard.setPrimaryClip(clip);
                                } else if (index == 2) {
                                    new LectureReviewEditClickListener().onClick(fakeView);
                                } else {
                                    new LectureReviewDeleteClickListener().onClick(fakeView);
                                }
                            }
                        };
                    } else {
                        menus = new String[]{"Sent To Notebook", "Send Message", "Reply", "Copy",
                                review.isFollowing() ? "Unfollow" : "Follow"};
                        sheetListener = new OTGActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    Intent intent = new Intent(LectureDetailActivity.this, AddMySentenceActivity.class);
                                    intent.putExtra("original", review.getComment());
                                    startActivity(intent);
                                } else if (index == 1) {
                                    Intent intent = new Intent(LectureDetailActivity.this, MessageActivity.class);
                                    intent.putExtra("user_id", review.getUserId());
                                    intent.putExtra("name", review.getUserName());
                                    startActivity(intent);
                                } else if (index == 2) {
                                    View fakeView = new View(LectureDetailActivity.this);
                                    fakeView.setTag(finalPosition);
                                    new LectureReviewReplyClickListener().onClick(fakeView);
                                } else if (index == 3) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Text", review.getComment());
                                    clipboard.setPrimaryClip(clip);
                                } else {
                                    // The last item toggles following. The local flag flips only
                                    // when the server answers with status 00, so a failed call
                                    // leaves the label as it was the next time the sheet is built.
                                    String url;
                                    if (review.isFollowing()) {
                                        url = "https://backend.example:5000/unfollow_user";
                                    } else {
                                        url = "https://backend.example:5000/follow_user";
                                    }

                                    RequestParams params = Macros.createParams(LectureDetailActivity.this);
                                    params.put("follower_id", String.valueOf(review.getUserId()));

                                    OTGHttpClient client = new OTGHttpClient();
                                    client.get(url, params, new OTGJsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            // As in the other handlers, index 1 of the result
                                            // holds the status, and 00 means success.
                                            String[] result = JsonUtils.getResultCode(response);
                                            if (result[1].equals("00")) {
                                                review.setFollowing(!review.isFollowing());
                                            }
                                        }
                                    });
                                }
                            }
                        };
                    }

                    // The sheet is rebuilt on every tap, so the Follow or Unfollow label reflects
                    // the review's current flag.
                    ActionSheet.createBuilder(LectureDetailActivity.this, getSupportFragmentManager())
                            .setCancelableOnTouchOutside(true)
                            .setCancelButtonTitle("Cancel")
                            .setOtherButtonTitles(menus)
                            .setListener(sheetListener)
                            .show();
                }
            }
        });

        // Slide animations
        mFadeBg = findViewById(R.id.ald_fade_bg_view);
        // One slide-down animation serves every panel. When it ends, all four panels are hidden,
        // so closing any one of them hides them all.
        mSlideDownAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_down);
        mSlideDownAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOverflowReportMenu.setVisibility(View.GONE);
                mOverflowUserMenu.setVisibility(View.GONE);
                mAddPhotoMenu.setVisibility(View.GONE);
                mRecordingView.container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mSlideUpAni = AnimationUtils.loadAnimation(this, R.anim.ani_slide_up);
        mOverflowUserMenu = (LinearLayout) findViewById(R.id.ald_overflow_user_menu);
        mOverflowReportMenu = (LinearLayout) findViewById(R.id.ald_overflow_menu);
        mAddPhotoMenu = (LinearLayout) findViewById(R.id.ald_profile_photo_menu);
        mIsOverflowMenuUp = false;
        mScrollToBottom = false;
        mPhotoAdded = false;

        // Audio recording
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mScrollToBottom = false;
        ((EditText) findViewById(R.id.ald_msg_edittext)).addTextChangedListener(new CommentTextChangeWatcher());

        // Keyboard
        ((EditText) findViewById(R.id.ald_msg_edittext)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the message box has focus, the emoticon picker is closed and the overlay
                // button is shown. Tapping the overlay hides the keyboard through
                // onKeyboardOverlayClick.
                if (hasFocus) {
                    stopAddingEmoticon();
                    keyboardOverlayV.setVisibility(View.VISIBLE);

                } else {
                    keyboardOverlayV.setVisibility(View.GONE);
                }
            }
        });

        // Emoticons
        mEmoticonSelectionView.setOnEmoticonSelection(mEmoticonPreview.getOnEmoticonSelection());
        // Selecting an emoticon only shows a preview. Confirming it uploads it at once through
        // addEmoticon, separately from the text composer.
        mEmoticonPreview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                addEmoticon(emoticon);
            }
        });

        // Registers for incoming-call notices so an active recording is paused. onDestroy removes
        // the same callback.
        Application.addCallback(callback);

        // tag
        targets = new ArrayList<>();
        taggedUsers = new ArrayList<>();
        taggedUserRanges = new ArrayList<>();
        taggedClasses = new ArrayList<>();
        taggedClassRanges = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reviews reload on every resume, so changes made in the edit or write screens show up
        // when the user returns.
        loadReviews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // Audio playback stops before leaving, both on Up and on Back.
                stopButtonPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a panel open, Back only closes it; the screen stays.
        if (mIsOverflowMenuUp) {
            slideOverflowMenuDown();
        } else {
            stopButtonPressed();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. A cancelled camera, gallery or tag screen leaves the composer
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_LECTURE) {
                // After the lecture is edited, this screen closes instead of refreshing its
                // header.
                finish();
            } else if (requestCode == WRITE_REVIEW) {
                mScrollToBottom = true;
            } else if (requestCode == INTENT_CAMERA) {
                mPhotoAdded = true;

                // The camera wrote to the fixed file prepared in startCamera, so the path is
                // rebuilt from the same name instead of being read from data.
                mImagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");

                // With an attachment, the record button gives way to the post button, and the
                // camera button shows the image as a thumbnail center-cropped to image_thumb_size
                // on each side.
                findViewById(R.id.ald_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.ald_post_button).setVisibility(View.VISIBLE);
                int size = (int) getResources().getDimension(R.dimen.image_thumb_size);
                Picasso.with(this).load(new File(mImagePath)).resize(size, size).centerCrop().into((ImageView) findViewById(R.id.ald_camera_button));
            } else if (requestCode == INTENT_GALLERY) {
                // The picker is limited to one image (see startGallery), so only the first entry
                // is used. A null path shows the image_not_on_device_msg dialog and attaches
                // nothing.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                mImagePath = images.get(0).path;
                if(mImagePath != null) {
                    mPhotoAdded = true;
                    findViewById(R.id.ald_record_imagebutton).setVisibility(View.GONE);
                    findViewById(R.id.ald_post_button).setVisibility(View.VISIBLE);
                    int size = (int) getResources().getDimension(R.dimen.image_thumb_size);
                    Picasso.with(this).load(new File(mImagePath)).resize(size, size).centerCrop().into((ImageView) findViewById(R.id.ald_camera_button));
                } else {
                    displayInfoDialog(getResources().getString(R.string.image_not_on_device_msg));
                }
            } else if (requestCode == INTENT_REVIEW) {
                if (data != null) {
                    try {
                        initialCommentId = data.getIntExtra("uploaded_id", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == INTENT_TAG) {
                // The tag picker returns either a User or an OTGClass. Both branches replace the @
                // just typed with the name plus a space, and record the name's span in the
                // matching range list.
                Serializable serializable = data.getSerializableExtra("data");
                if (serializable instanceof User) {
                    User mUser = (User) serializable;

                    taggedUsers.add(mUser);

                    // The @ sits just before the cursor. For the text "Hi @" with the cursor at 4
                    // and the name "Ann", the range is [3, 6), the text becomes "Hi Ann " and the
                    // cursor moves to 7, after the space.
                    int cursorPos = msgEt.getSelectionStart();
                    String text = msgEt.getText().toString();

                    MSRange range = new MSRange(cursorPos - 1, cursorPos - 1 + mUser.getName().length());
                    taggedUserRanges.add(range);

                    String newText = text.substring(0, cursorPos - 1) + mUser.getName() + " " + text.substring(cursorPos);

                    // setText fires onTextChanged, which would otherwise treat the spliced name as
                    // a user edit and shift or drop the ranges just recorded.
                    skipTextChange = true;
                    msgEt.setText(newText);
                    msgEt.setSelection(range.getUpper() + 1);
                } else {
                    OTGClass mClass = (OTGClass) serializable;
                    taggedClasses.add(mClass);

                    int cursorPos = msgEt.getSelectionStart();
                    String text = msgEt.getText().toString();

                    MSRange range = new MSRange(cursorPos - 1, cursorPos - 1 + mClass.getName().length());
                    taggedClassRanges.add(range);

                    String newText = text.substring(0, cursorPos - 1) + mClass.getName() + " " + text.substring(cursorPos);

                    skipTextChange = true;
                    msgEt.setText(newText);
                    msgEt.setSelection(range.getUpper() + 1);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // A recording still in progress is stopped and its timer callback removed before the
        // temporary file is deleted.
        if (mCustomAudioRecorder != null) {
            if(mCustomAudioRecorder.isRecording()) {
                mCustomAudioRecorder.stop();
                mTimerHandler.removeCallbacks(mUpdateTimer);
            }
        }
        // Deletes the recording file, stops the audio service and the preview player, and
        // unregisters the incoming-call callback added in onCreate.
        deleteFiles();
        stopAudioService();
        stopMediaPlayer();
        Application.removeCallback(callback);
        super.onDestroy();
    }

    public void seeVideo() {
        String urlString = mLecture.getVideoLink();
        if (!urlString.startsWith("http"))
            urlString = "http://" + urlString;
        if (Patterns.WEB_URL.matcher(urlString).matches()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("url", urlString);
            startActivity(intent);
        } else {
            displayInfoDialog("Invalid video url");
        }
    }

    public void showWeb() {
        // Same normalisation and check as seeVideo, applied to the web link.
        String urlString = mLecture.getWebLink();
        if (!urlString.startsWith("http"))
            urlString = "http://" + urlString;
        if (Patterns.WEB_URL.matcher(urlString).matches()) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("url", urlString);
            startActivity(intent);
        } else {
            displayInfoDialog("Invalid web url");
        }
    }

    // Animation methods
    private void slideMenuUp(LinearLayout menu) {
        // Sets the shared open flag, starts the slide-up animation on the panel and shows the dim
        // background behind it.
        mIsOverflowMenuUp = true;
        menu.startAnimation(mSlideUpAni);
        menu.setVisibility(View.VISIBLE);

        mFadeBg.setVisibility(View.VISIBLE);
    }

    /**
     * The panel itself is hidden by the shared slide-down listener when the animation ends, not
     * here, so it stays visible while it slides away.
     */
    private void slideMenuDown(LinearLayout menu) {
        mIsOverflowMenuUp = false;
        menu.startAnimation(mSlideDownAni);

        mFadeBg.setVisibility(View.GONE);
    }

    public void slideOverflowMenuDown() {
        // Only the two overflow menus are checked. If the user menu is not visible, the report
        // menu is taken to be the open one.
        if (mOverflowUserMenu.getVisibility() == View.VISIBLE) {
            slideMenuDown(mOverflowUserMenu);
        } else {
            slideMenuDown(mOverflowReportMenu);
        }
    }

    /**
     * Handles the overflow menu buttons. The menu is closed first, whichever button was tapped.
     */
    public void onMenuClick(View v) {
        int id = v.getId();

        slideOverflowMenuDown();

        if (id == R.id.ald_o_report_button) {
            // LectureResponseHandler shows the success dialog when the REPORT kind comes back.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(this);
            params.put("lec_post_id", mLecture.getLectureId());
            client.get("https://backend.example:5000/report_lecture", params, new LectureResponseHandler());
        } else if (id == R.id.ald_o_edit_button) {
            // Opens the lecture editor for a result. A successful edit then closes this screen in
            // onActivityResult.
            Intent intent = new Intent(this, AddLectureActivity.class);
            intent.putExtra(AddLectureActivity.INTENT_TYPE, AddLectureActivity.INTENT_EDIT_LECTURE);
            intent.putExtra("lecture", mLecture);
            startActivityForResult(intent, EDIT_LECTURE);
        } else if (id == R.id.ald_o_delete_button) {
            // Asks for confirmation first. The delete request is sent only from the OK button, and
            // the DELETE response finishes this screen.
            final View deleteView = Utils.createInfoDialog(this, getResources().getString(R.string.sure));
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(deleteView);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            deleteView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okBt = (Button) deleteView.findViewById(R.id.dai_ok_button);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(LectureDetailActivity.this);
                    params.put("lec_post_id", String.valueOf(mLecture.getLectureId()));
                    client.get("https://backend.example:5000/delete_lecture_post", params, new LectureResponseHandler());

                }
            });
            Button cancelBt = (Button) deleteView.findViewById(R.id.dai_cancel_button);
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else if (id == R.id.ald_o_share_this_post_button || id == R.id.ald_ou_share_this_post_button) {
            Intent intent = new Intent(this, ShareAddDetailActivity.class);
            intent.putExtra("sharingLecture", mLecture);
            intent.putExtra("PostType", Constants.SharePostType.EXPRESSION);
            intent.putExtra("type", Constants.ShareAddType.ADD);
            startActivity(intent);
        }
    }

    @SuppressLint("WrongViewCast")
    @OnClick(R.id.ald_keyboard_overlay)
    void onKeyboardOverlayClick() {
        // Hides the overlay and the keyboard and drops focus from the message box. Dropping focus
        // also hides the overlay through the focus listener.
        keyboardOverlayV.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.ald_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.ald_msg_edittext)).clearFocus();
    }

    private void loadReviews() {
        // When offline, no request is made and the network error view is shown. Otherwise
        // ReviewResponseHandler replaces the list when the result arrives.
        if(Utils.isOnline(this)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
            RequestParams params = new RequestParams();
            params.put("access_token", new UserPref(this).getToken());
            params.put("lec_post_id", mLecture.getLectureId());
            client.get("https://backend.example:5000/get_lecture_review", params, new ReviewResponseHandler());
        } else {
            showNetworkError();
        }
    }

    /**
     * Handles the review list (kind 04) and deletions sent by OnReviewDeleteClickListener (kind
     * 03). A delete just triggers a fresh load, and status 98 logs the user out.
     */
    class ReviewResponseHandler extends JsonHttpResponseHandler {
        private static final String SUCCESS = "00";
        private static final String LOGOUT = "98";
        private static final String REVIEW = "04";
        private static final String DELETE = "03";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideNetworkError();
            String[] result = JsonUtils.getResultCode(response);
            if (result[1].equals(SUCCESS)) {
                if (result[0].equals(REVIEW)) {
                    JSONArray reviewArray = JsonUtils.getJSONArray(response, "data");

                    // The list is replaced as a whole, and the adapter is notified once after
                    // every review has been added.
                    mAdapter.clearReview();
                    for (int i = 0; i < reviewArray.length(); i++) {
                        JSONObject reviewJson = JsonUtils.getJSONObjectFromArray(reviewArray, i);
                        LectureReview review = new LectureReview(reviewJson);
                        mAdapter.addItem(review);
                    }
                    mAdapter.notifyDataSetChanged();
                    targets.clear();

                    // Scroll to the new review: look for uploadedId among the reviews. If it is 0
                    // or not found, the index stays 0 and the list scrolls to the end instead.
                    if (mScrollToBottom) {
                        mScrollToBottom = false;

                        int index = 0;
                        if (uploadedId != 0) {
                            for (LectureReview review : mAdapter.getItems()) {
                                if (review.getReviewId() == uploadedId) {
                                    index = mAdapter.getItems().indexOf(review);
                                    break;
                                }
                            }
                        }

                        uploadedId = 0;

                        final ListView mainList = (ListView) findViewById(R.id.ald_list);
                        final int finalIndex = index;
                        // Posted so the scroll runs after the list has laid out the new data. The
                        // + 1 skips the header row, so review index 2 is list row 3.
                        mainList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalIndex == 0) {
                                    mainList.smoothScrollToPosition(mAdapter.getCount() + 1);
                                } else {
                                    mainList.smoothScrollToPosition(finalIndex + 1);
                                }
                            }
                        });
                    }

                    // Jump to a review: the loop has no break, so with duplicate ids the last
                    // match wins. An id that is not in the list leaves index 0, which selects the
                    // first review row.
                    if (initialCommentId != 0) {
                        highlightCommentId = initialCommentId;

                        int index = 0;
                        for (LectureReview review : mAdapter.getItems()) {
                            if (review.getReviewId() == initialCommentId) {
                                index = mAdapter.getItems().indexOf(review);
                            }
                        }

                        final ListView mainList = (ListView) findViewById(R.id.ald_list);
                        final int finalIndex = index;
                        mainList.post(new Runnable() {
                            @Override
                            public void run() {
                                mainList.setSelection(finalIndex + 1);
                            }
                        });

                        // Cleared so that later reloads, such as the one on resume, do not jump
                        // again.
                        initialCommentId = 0;
                    }
                } else if (result[0].equals(DELETE)) {
                    loadReviews();
                }
            } else if (result[1].equals(LOGOUT)) {
                Utils.forceLogout(LectureDetailActivity.this);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Any failure shows the network error view. The stack trace is printed, and when the
            // server sent a JSON body the throwable is also logged.
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, throwable.toString());
            }
            showNetworkError();
        }
    }

    /**
     * Pages the lecture media. When an embedded video exists it is page 0 and the photos follow,
     * shifted by one; otherwise the pages are the photos alone.
     */
    private class LectureImageAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public LectureImageAdapter(android.support.v4.app.FragmentManager fm, final ViewPager pager) {
            inflater = LayoutInflater.from(LectureDetailActivity.this);

            // With more than one page, a background thread waits one second and then starts
            // Utils.Slider with the page count. For example, 2 photos and a video give 3 pages.
            if (mLecture.getPhotos().size() + (mLecture.getEmbeddedVideo().equals("") ? 0 : 1) > 1) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int max = mLecture.getPhotos().size() + (mLecture.getEmbeddedVideo().equals("") ? 0 : 1);

                        new Utils.Slider(max, pager, LectureImageAdapter.this, LectureDetailActivity.this).start();
                    }
                }.start();
            }
        }

        /**
         * Uses the same index shift as instantiateItem: with a video present, page 2 maps to photo
         * 1.
         */
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0 && !mLecture.getEmbeddedVideo().equals("")) {
                fragment = new VideoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("video_link", mLecture.getEmbeddedVideo());
                fragment.setArguments(bundle);
            } else {
                int index = position;
                if (!mLecture.getEmbeddedVideo().equals("")) index--;
                fragment = new ImageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("image_link", mLecture.getPhotos().get(index));
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * The photo count, plus one page when the embedded video string is non-empty.
         */
        @Override
        public int getCount() {
            return mLecture.getPhotos().size() + (mLecture.getEmbeddedVideo().equals("") ? 0 : 1);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            View view;
            // The video page plays through the application's proxy URL, scaled with center crop.
            // Tapping it opens VideoPlayingActivity at the current playback position.
            if (position == 0 && !mLecture.getEmbeddedVideo().equals("")) {
                view = inflater.inflate(R.layout.container_videoview, null, false);

                String videoLink = mLecture.getEmbeddedVideo();

                final View rootView = view;
                final EMVideoView videoView = (EMVideoView) rootView.findViewById(R.id.cv_video);
                videoView.stopPlayback();
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                    }
                });
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        videoView.reset();
                        rootView.findViewById(R.id.cv_play_imageview).setVisibility(View.VISIBLE);
                    }
                });
                videoView.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        videoView.restart();
                    }
                });
                videoView.setVideoURI(Uri.parse(com.wellanex.onthego.Application.getProxy(videoView.getContext()).getProxyUrl(videoLink)));
                videoView.setScaleType(com.devbrackets.android.exomedia.core.video.scale.ScaleType.CENTER_CROP);
                rootView.setClickable(true);
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LectureDetailActivity.this, VideoPlayingActivity.class);
                        intent.putExtra("link", mLecture.getEmbeddedVideo());
                        intent.putExtra("position", videoView.getCurrentPosition());
                        startActivity(intent);
                    }
                });
            } else {
                // Photo pages load through Picasso with a placeholder. Tapping one opens the whole
                // photo list, not just the tapped photo.
                int index = position;
                if (!mLecture.getEmbeddedVideo().equals("")) index--;
                String imageLink = mLecture.getPhotos().get(index);

                view = inflater.inflate(R.layout.container_imageview, null, false);

                ImageView imageView = (ImageView) view.findViewById(R.id.ci_main_imageview);
                Picasso.with(collection.getContext()).load(imageLink).placeholder(R.mipmap.empty_photo).into((ImageView) view.findViewById(R.id.ci_main_imageview));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Intent intent = new Intent(LectureDetailActivity.this, ShowImagesActivity.class);
                        intent.putExtra("photos", mLecture.getPhotos());
                        startActivity(intent);
                    }
                });
            }
            ((ViewPager) collection).addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Handles results of lecture-level actions: like, unlike, report, notebook set or unset, and
     * delete. Status 98 forces a logout.
     */
    class LectureResponseHandler extends JsonHttpResponseHandler {
        public static final String SUCCESS = "00";
        public static final String LOGOUT = "98";
        public static final String LIKE = "02";
        public static final String UNLIKE = "03";
        public static final String REPORT = "24";
        public static final String SETNOTEBOOK = "25";
        public static final String UNSETNOTEBOOK = "26";
        public static final String DELETE = "04";

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideNetworkError();
            String[] result = JsonUtils.getResultCode(response);
            if (result[1].equals(SUCCESS)) {
                // OnLikeClickListener has already updated the lecture, so each branch changes the
                // count only if the local state still disagrees. For example, a count of 4 becomes
                // 5 on tap; the LIKE response then sees liked true and leaves it at 5.
                if (result[0].equals(LIKE)) {
                    if (!mLecture.isUserLiked()) {
                        mLecture.setLikeCount(mLecture.getLikeCount() + 1);
                        mLecture.setLike(true);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (result[0].equals(UNLIKE)) {
                    if (mLecture.isUserLiked()) {
                        mLecture.setLikeCount(mLecture.getLikeCount() - 1);
                        mLecture.setLike(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (result[0].equals(SETNOTEBOOK)) {
                    mLecture.setNotebookAdded(true);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(UNSETNOTEBOOK)) {
                    mLecture.setNotebookAdded(false);
                    mAdapter.notifyDataSetChanged();
                } else if (result[0].equals(DELETE)) {
                    // After a delete, a data value of "0" clears the instructor flag in
                    // preferences before the screen closes.
                    String str = JsonUtils.getJSONString(response, "data");
                    if (str.equals("0")) {
                        new UserPref(LectureDetailActivity.this).setIsInstructor(false);
                    }
                    finish();
                } else if (result[0].equals(REPORT)) {
                    final View dialogView = Utils.createInfoDialog(LectureDetailActivity.this, getResources().getString(R.string.report_success));
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LectureDetailActivity.this);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    Button okBt = (Button) dialogView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            } else if (result[1].equals(LOGOUT)) {
                Utils.forceLogout(LectureDetailActivity.this);
            }
        }

        /**
         * Failures with a plain string body only show the network error view.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showNetworkError();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, throwable.toString());
            }
            showNetworkError();
        }
    }

    /**
     * The lecture's instructor, matched by user id, gets the user overflow menu; everyone else
     * gets the report menu.
     */
    class OnMoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (new UserPref(LectureDetailActivity.this).getUserId() == mLecture.getInstructorId()) {
                slideMenuUp(mOverflowUserMenu);
            } else {
                slideMenuUp(mOverflowReportMenu);
            }
        }
    }

    class OnNotebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LectureDetailActivity.this, AddMySentenceActivity.class);
            intent.putExtra("original", mLecture.getComment());
            startActivity(intent);
        }
    }

    class OnInstructorInitialClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LectureDetailActivity.this, MeActivity.class);
            intent.putExtra("user_id", mLecture.getInstructorId());
            startActivity(intent);
        }
    }

    class OnLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LectureDetailActivity.this, WhoLikedActivity.class);
            intent.putExtra("postId", mLecture.getLectureId());
            intent.putExtra("key", "lec_post_id");
            startActivity(intent);
        }
    }

    /**
     * Picks like or unlike from the state before the tap, then flips the state and the count
     * locally without waiting. The count button in the same row shows "Liked" for 0 and the number
     * otherwise.
     */
    class OnLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(LectureDetailActivity.this);
            params.put("lec_post_id", String.valueOf(mLecture.getLectureId()));
            client.get(mLecture.isUserLiked() ? "https://backend.example:5000/set_lecture_unliked" : "https://backend.example:5000/set_lecture_like", params, new LectureResponseHandler());

            if (mLecture.isUserLiked()) {
                mLecture.setLike(false);
                mLecture.setLikeCount(mLecture.getLikeCount() - 1);
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
            } else {
                mLecture.setLike(true);
                mLecture.setLikeCount(mLecture.getLikeCount() + 1);
                ((Button) v).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
            }
            Button button = (Button) ((LinearLayout) v.getParent()).findViewById(R.id.cld_liked_button);
            button.setText(mLecture.getLikeCount() == 0 ? "Liked" : "" + mLecture.getLikeCount());
        }
    }

    /**
     * Row 0 is the lecture header, inflated fresh on every call so that notifyDataSetChanged
     * reflects like and notebook changes. Rows from 1 up are reviews, recycled through
     * ContainerReview holders.
     */
    class LectureDetailAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<LectureReview> reviews;
        private UserPref pref;
        private OnReviewEditClickListener editClickListener;
        private OnReviewDeleteClickListener deleteClickListener;
        private OnReviewReplyClickListener replyClickListener;

        public LectureDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            reviews = new ArrayList<>();
            WeakReference<Context> weakReference = new WeakReference<>(context);
            pref = new UserPref(weakReference.get());

            editClickListener = new OnReviewEditClickListener();
            deleteClickListener = new OnReviewDeleteClickListener();
            replyClickListener = new OnReviewReplyClickListener();
        }

        public void addItem(LectureReview review) {
            reviews.add(review);
        }

        /**
         * Swaps in a new list instead of clearing the old one, so a list obtained earlier from
         * getItems keeps the old reviews.
         */
        public void clearReview() {
            reviews = new ArrayList<>();
        }

        /**
         * Returns the live list. ReviewResponseHandler searches it by review id.
         */
        public ArrayList<LectureReview> getItems() {
            return reviews;
        }

        @Override
        public int getCount() {
            // One extra row for the header, so 3 reviews give a count of 4.
            return reviews.size() + 1;
        }

        @Override
        public LectureReview getItem(int position) {
            // Takes a review index, not a list row. Callers subtract 1 from the row first.
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // if position is 0, it is the lecture header container
            if (position == 0) {
                final View view = inflater.inflate(R.layout.container_lecture_detail, null);

                view.findViewById(R.id.cld_profile_container).setOnClickListener(new OnInstructorInitialClickListener());

                ImageView profileImage = (ImageView) view.findViewById(R.id.cld_profile_image);
                // An empty profile URL shows the placeholder; any other value is loaded, fitted
                // and center-cropped.
                if (mLecture.getInstructorProfile().equals("")) {
                    Picasso.with(LectureDetailActivity.this).load(R.mipmap.ic_placeholder).into(profileImage);
                } else {
                    Picasso.with(LectureDetailActivity.this).load(mLecture.getInstructorProfile()).fit().centerCrop().into(profileImage);
                }
                ((TextView) view.findViewById(R.id.cld_user_name)).setText(mLecture.getInstructorName());
                ((TextView) view.findViewById(R.id.cld_date)).setText(mLecture.getDate());
                TextView commentTv = (TextView) view.findViewById(R.id.cld_description_textview);
                commentTv.setText(mLecture.getComment());
                commentTv.setLinksClickable(true);
                commentTv.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(commentTv, Pattern.compile(Utils.urlRegex()), "http://");

                // Tapping the header play button first stops audio from any other row. It then
                // points the shared seekbar, spinner, play button and service intent at the
                // lecture's own sound and runs the play, pause or resume cycle.
                final ImageButton headerPlayBut = (ImageButton) view.findViewById(R.id.cld_play_button);
                headerPlayBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mPlayBut != null && !mPlayBut.equals(v)) {
                            stopButtonPressed();
                        }

                        // A null playingReview marks the lecture itself as the source, so updateUI
                        // never loops it.
                        playingReview = null;
                        mSeekbar = (SeekBar) view.findViewById(R.id.fld_seekbar);
                        mSeekBarProgressBar = null;
                        mPlayBut = (ImageButton) view.findViewById(R.id.cld_play_button);
                        mSeekBarProgressBar = (ProgressBar) view.findViewById(R.id.fld_seekbar_progressbar);
                        mServiceIntent = new Intent(LectureDetailActivity.this, AudioPlayService.class);
                        mServiceIntent.putExtra("sound_dir", mLecture.getSoundDir());
                        playButtonPressed();
                    };
                });

                // Only the header wires this slot to stop playback. In review rows the same slot
                // toggles looping.
                mStopBut = (ImageButton) view.findViewById(R.id.fld_stop_button);
                mStopBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopButtonPressed();
                    }
                });
                // The service intent is also prepared here, so stopAudioService has an intent even
                // before anything has played.
                try {
                    mServiceIntent = new Intent(LectureDetailActivity.this, AudioPlayService.class);
                    mServiceIntent.putExtra("sound_dir", mLecture.getSoundDir());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Setup service error: " + e.getMessage(), e);
                }

                // The like icon reflects the current state, and the tap handler flips it on later
                // presses.
                Button button = (Button) view.findViewById(R.id.cld_like_button);
                button.setOnClickListener(new OnLikeClickListener());
                if (mLecture.isUserLiked()) {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_blue, 0, 0);
                } else {
                    button.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_like_grey, 0, 0);
                }

                Button button2 = (Button) view.findViewById(R.id.cld_liked_button);
                // A count of 0 shows the word "Liked"; any other count shows the number.
                if (mLecture.getLikeCount() == 0) {
                    button2.setText("Liked");
                } else {
                    button2.setText("" + mLecture.getLikeCount());
                }
                button2.setOnClickListener(new OnLikedClickListener());

                ((Button) view.findViewById(R.id.cld_send_notebook_button)).setOnClickListener(new OnNotebookClickListener());
                view.findViewById(R.id.cld_more_button).setOnClickListener(new OnMoreClickListener());

                // Each header rebuild creates a new pager adapter for the media pages.
                ViewPager viewPager = (ViewPager) view.findViewById(R.id.cld_main_imageview);
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                LectureImageAdapter pagerAdapter = new LectureImageAdapter(fm, viewPager);
                viewPager.setAdapter(pagerAdapter);

                // Link previews load once. The fetched SourceContent is stored on the lecture, so
                // later header rebuilds reuse it instead of fetching again.
                if(!mLecture.getVideoLink().equals("")) {
                    LinkPreview vidPreview = ButterKnife.findById(view, R.id.cld_video_link_preview);
                    vidPreview.setVisibility(View.VISIBLE);
                    if (mLecture.getVideoPreview() != null) {
                        vidPreview.setPreview(mLecture.getVideoPreview());
                    } else {
                        vidPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                mLecture.setVideoPreview(sourceContent);
                            }
                        });
                        vidPreview.setUrl(mLecture.getVideoLink());
                    }
                    vidPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            seeVideo();
                        }
                    });
                }

                if(!mLecture.getWebLink().equals("")) {
                    LinkPreview webPreview = ButterKnife.findById(view, R.id.cld_web_link_preview);
                    webPreview.setVisibility(View.VISIBLE);
                    if (mLecture.getWebPreview() != null) {
                        webPreview.setPreview(mLecture.getWebPreview());
                    } else {
                        webPreview.setOnLinkLoaded(new LinkPreview.OnLinkLoaded() {
                            @Override
                            public void linkLoaded(SourceContent sourceContent) {
                                mLecture.setWebPreview(sourceContent);
                            }
                        });
                        webPreview.setUrl(mLecture.getWebLink());
                    }
                    webPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWeb();
                        }
                    });
                }

                return view;
            }
            // if position is 1+, it is a review container
            else {
                ContainerReview holder;

                // The header view can come back as convertView. Checking for the cr_review id
                // makes sure only review rows are reused, and new rows get their click listeners
                // just once.
                if (convertView != null && convertView.getId() == R.id.cr_review) {
                    holder = (ContainerReview) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.container_review, parent, false);
                    holder = new ContainerReview(LectureDetailActivity.this, convertView);
                    convertView.setTag(holder);

                    // These listeners read an int review index from the clicked view's tag.
                    // holder.setTag below is given that index on each binding.
                    holder.profileIv.setOnClickListener(new LectureReviewUserClickListener());
                    holder.photoIv.setOnClickListener(new LectureReviewPhotoClickListener());
                    holder.likeIv.setOnClickListener(new LectureReviewLikeClickListener());
                    holder.likedTv.setOnClickListener(new LectureReviewLikedClickListener());
                    holder.replyTv.setOnClickListener(new LectureReviewReplyClickListener());
                }

                final int finalPosition = position - 1;
                final LectureReview review = getItem(finalPosition);
                holder.setReview(review);
                holder.setTag(finalPosition);

                // Only reviews with audio get play and loop handlers. The play handler mirrors the
                // header's, but it sets playingReview so that looping applies.
                if (!review.getSoundDir().equals("")) {
                    final SeekBar seekBar = holder.seekBar;

                    final ImageButton playBut = holder.playBt;
                    final ProgressBar progressBar = holder.progressBar;

                    playBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if(mPlayBut != null && !mPlayBut.equals(v)) {
                                stopButtonPressed();
                            }

                            mSeekbar = seekBar;
                            mSeekBarProgressBar = progressBar;
                            mPlayBut = playBut;
                            playingReview = review;
                            mServiceIntent = new Intent(LectureDetailActivity.this, AudioPlayService.class);
                            mServiceIntent.putExtra("sound_dir", review.getSoundDir());
                            playButtonPressed();
                        };
                    });

                    final ImageButton stopBut = holder.stopBt;
                    stopBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The loop toggle only flips the review's flag and its icon. updateUI
                            // reads the flag when playback nears its end.
                            review.setLooping(!review.isLooping());
                            if(review.isLooping()) {
                                stopBut.setImageResource(R.mipmap.ic_looping_blue_selected);
                            } else {
                                stopBut.setImageResource(R.mipmap.ic_looping_blue_unselected);
                            }
                        };
                    });
                }

                // The bottom border is indented by 50dp when the next review is a reply (reply
                // user id not -1). The last review always gets no indent.
                int padding = 0;
                if(finalPosition < reviews.size() - 1) {
                    int nextReplyUserId = reviews.get(finalPosition + 1).getReplyUserId();
                    if(nextReplyUserId != -1) {
                        padding = Utils.dpToPx2(LectureDetailActivity.this, 50);
                    }
                }

                LinearLayout.LayoutParams bottomBorderParams = (LinearLayout.LayoutParams) holder.bottomBorder.getLayoutParams();
                bottomBorderParams.setMargins(padding, 0, 0, 0);
                holder.bottomBorder.setLayoutParams(bottomBorderParams);

                // Flashes once: the id is cleared before animating, so a recycled row does not
                // flash again. The background goes from 0, fully transparent, to the parsed color
                // and back over 3 seconds.
                if (highlightCommentId != 0 && highlightCommentId == review.getReviewId()) {
                    highlightCommentId = 0;

                    final View background = holder.holder;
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

                return convertView;
            }
        }
    }

    /**
     * Receives progress broadcasts while it is registered by playAudioService, and forwards them
     * to updateUI.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Both extras arrive as strings and must parse as integers. The max is re-applied to the
     * seekbar on every broadcast.
     */
    private void updateUI(Intent serviceIntent) {
        String counter = serviceIntent.getStringExtra("counter");
        String mediamax = serviceIntent.getStringExtra("mediamax");

        int seekProgress = Integer.parseInt(counter);
        mSeekMax = Integer.parseInt(mediamax);

        mSeekbar.setMax(mSeekMax);
        mSeekbar.setProgress(seekProgress);

        // Within 100 of the end: a looping review seeks back to 0 through the PAUSE broadcast and
        // returns early, leaving the spinner as it is. Otherwise the seekbar resets, the play icon
        // returns and the service stops. For example, max 30000 with counter 29950 counts as the
        // end.
        if ((mSeekMax - seekProgress) < 100) {
            if (playingReview != null && playingReview.isLooping()) {
                Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                intent.putExtra("seek", 0);
                sendBroadcast(intent);
                return;
            } else {
                mSeekbar.setProgress(0);
                mPlayBut.setImageResource(R.mipmap.ic_play_blue);
                stopAudioService();
            }
        }
        // The first progress broadcast hides the loading spinner that playAudioService showed.
        if (mSeekBarProgressBar != null) {
            mSeekBarProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Three-way cycle driven by the two flags: start the service, pause it, or resume it.
     */
    private void playButtonPressed() {
        if (!boolMusicPlaying && !boolMusicPaused) {
            boolMusicPlaying = true;
            mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
            playAudioService();
        } else if (!boolMusicPaused) {
            pauseAudioService();
        } else {
            resumeAudioService();
        }
    }

    /**
     * Acts only while playing. It resets the button and the seekbar, then stopAudioService clears
     * both playback flags.
     */
    private void stopButtonPressed() {
        if (boolMusicPlaying) {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.GONE);
            }
            boolMusicPlaying = true;
            mPlayBut.setImageResource(R.mipmap.ic_play_blue);
            mSeekbar.setProgress(0);
            stopAudioService();
        }
    }

    /**
     * Pause, resume and seek all use the same PAUSE action and differ only in their extras: a
     * pause extra, no extra, or a seek position.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;
        mPlayBut.setImageResource(R.mipmap.ic_play_blue);
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        sendBroadcast(intent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        mPlayBut.setImageResource(R.mipmap.ic_pause_blue);
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        sendBroadcast(intent);
    }

    /**
     * Errors from unregistering or stopping are shown as a long toast with the exception class and
     * message instead of being thrown.
     */
    private void stopAudioService() {
        if (mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LectureDetailActivity.this, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        try {
            stopService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LectureDetailActivity.this, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        boolMusicPlaying = false;
        boolMusicPaused = false;
    }

    /**
     * Shows the spinner, starts the service, and sends the seekbar position when the user lets go
     * of the thumb. The progress receiver is registered even if starting the service threw.
     */
    private void playAudioService() {
        try {
            if (mSeekBarProgressBar != null) {
                mSeekBarProgressBar.setVisibility(View.VISIBLE);
            }
            startService(mServiceIntent);

            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    int pos = arg0.getProgress();
                    Intent intent = new Intent("com.wellanex.onthego.PAUSE");
                    intent.putExtra("seek", pos);
                    sendBroadcast(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LectureDetailActivity.this, e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }

    class LectureReviewUserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the review index, that is the list row minus 1.
            LectureReview review = mAdapter.getItem((int) v.getTag());
            Intent intent = new Intent(LectureDetailActivity.this, MeActivity.class);
            intent.putExtra("user_id", review.getUserId());
            startActivity(intent);
        }
    }

    class LectureReviewLikedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LectureReview review = mAdapter.getItem((int) v.getTag());
            Intent intent = new Intent(LectureDetailActivity.this, WhoLikedActivity.class);
            intent.putExtra("postId", review.getReviewId());
            intent.putExtra("key", "lec_review_id");
            startActivity(intent);
        }
    }

    class LectureReviewPhotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LectureReview review = mAdapter.getItem((int) v.getTag());
            ArrayList<String> photos = new ArrayList<>();
            photos.add(review.getPhotoDir());
            Intent intent = new Intent(LectureDetailActivity.this, ShowImagesActivity.class);
            intent.putExtra("photos", photos);
            startActivity(intent);
        }
    }

    /**
     * Same pattern as the lecture like: the request is chosen from the old state, the local state
     * flips at once, and LectureReviewResponseHandler(index) only corrects a mismatch. The label
     * reads "Liked N".
     */
    class LectureReviewLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LectureReview review = mAdapter.getItem((int) v.getTag());
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = Macros.createParams(LectureDetailActivity.this);
            params.put("lec_review_id", String.valueOf(review.getReviewId()));
            client.get(review.isUserLikedPost() ?
                            "https://backend.example:5000/v1.2/unset_like_lecture_review" : "https://backend.example:5000/v1.2/set_like_lecture_review",
                    params, new LectureReviewResponseHandler((int) v.getTag()));

            boolean userLike = review.isUserLikedPost();

            if (userLike) {
                review.setUserLikedPost(false);
                review.setLikeCount(review.getLikeCount() - 1);
                ((ImageView) v).setImageResource(R.mipmap.ic_useful_like_grey);
            } else {
                review.setUserLikedPost(true);
                review.setLikeCount(review.getLikeCount() + 1);
                ((ImageView) v).setImageResource(R.mipmap.ic_useful_like_blue);
            }
            TextView likeTv = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.cr_liked_textview);
            likeTv.setText("Liked " + review.getLikeCount());
        }
    }

    /**
     * Marks the review as the reply target, then focuses the message box and shows the keyboard.
     * The next addReview or emoticon is sent as a reply.
     */
    class LectureReviewReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final LectureReview review = mAdapter.getItem((int) view.getTag());
            replyingReview = review;
            ((EditText) findViewById(R.id.ald_msg_edittext)).requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput((EditText) findViewById(R.id.ald_msg_edittext), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Confirms first, then shows a Deleting progress dialog. LectureReviewResponseHandler
     * dismisses it on the DELETE result, then reloads, or dismisses it on failure.
     */
    class LectureReviewDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final LectureReview review = mAdapter.getItem((int) view.getTag());
            final View deleteView = Utils.createInfoDialog(LectureDetailActivity.this, getResources().getString(R.string.sure));
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LectureDetailActivity.this);
            dialogBuilder.setView(deleteView);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            deleteView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okBt = (Button) deleteView.findViewById(R.id.dai_ok_button);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    mProgressDialog = ProgressDialog.show(LectureDetailActivity.this, "", "Deleting");

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(LectureDetailActivity.this);
                    params.put("lec_post_id", mLecture.getLectureId());
                    params.put("lec_review_id", review.getReviewId());
                    client.get("https://backend.example:5000/delete_lecture_review", params, new LectureReviewResponseHandler());
                }
            });
            Button cancelBt = (Button) deleteView.findViewById(R.id.dai_cancel_button);
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Emoticon reviews open LectureReviewEditActivity. Text reviews open
     * WriteLectureReviewActivity in EDIT mode with the lecture and the review.
     */
    class LectureReviewEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LectureReview review = mAdapter.getItem((int) view.getTag());
            Intent intent;
            if (review.getEmoticon() != null) {
                intent = new Intent(LectureDetailActivity.this, LectureReviewEditActivity.class);
                intent.putExtra("review", review);
            } else {
                intent = new Intent(LectureDetailActivity.this, WriteLectureReviewActivity.class);
                intent.putExtra("lecture", mLecture);
                intent.putExtra("review", review);
                intent.putExtra("type", Constants.LectureAddReviewType.EDIT);
            }
            startActivity(intent);
        }
    }

    /**
     * The constructor is chosen per use: an index for like and unlike so the response can find the
     * review, true for adding so that failures offer a retry, and no arguments for deletes.
     */
    class LectureReviewResponseHandler extends OTGJsonHttpResponseHandler {
        private static final String DELETE = "03";
        private static final String LIKE = "29";
        private static final String UNLIKE = "30";
        private static final String ADD = "01";
        private static final String SUCCESS = "00";

        private int index;
        private boolean isAdding;

        public LectureReviewResponseHandler() {
        }

        public LectureReviewResponseHandler(int index) {
            this.index = index;
        }

        public LectureReviewResponseHandler(boolean isAdding) {
            this.isAdding = isAdding;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideNetworkError();
            String result[] = JsonUtils.getResultCode(response);
            if (result[1].equals(SUCCESS)) {
                // A review was added. The composer state is reset, the temporary recording
                // deleted, and the new id stored in initialCommentId, so the reload both scrolls
                // to the review and highlights it.
                if (result[0].equals(ADD)) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    mPhotoAdded = false;
                    mRecorded = false;
                    mImagePath = "";
                    replyingReview = null;
                    deleteFiles();
                    mScrollToBottom = true;

                    JSONObject dataObj = JsonUtils.getJsonObject(response, "data");
                    initialCommentId = JsonUtils.getJSONInt(dataObj, "lec_review_id");

                    loadReviews();

                    final ImageView profilePictureImageView = (ImageView) findViewById(R.id.ald_camera_button);
                    profilePictureImageView.setImageResource(R.mipmap.ic_camera_grey);
                    taggedUsers.clear();
                    taggedUserRanges.clear();
                    taggedClasses.clear();
                    taggedClassRanges.clear();
                    ((EditText) findViewById(R.id.ald_msg_edittext)).setText("");
                } else if (result[0].equals(LIKE)) {
                    // Corrects the change made on tap only if the local state still says not
                    // liked.
                    LectureReview review = mAdapter.getItem(index);
                    if (!review.isUserLikedPost()) {
                        review.setUserLikedPost(true);
                        review.setLikeCount(review.getLikeCount() + 1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (result[0].equals(UNLIKE)) {
                    LectureReview review = mAdapter.getItem(index);

                    if (review.isUserLikedPost()) {
                        review.setUserLikedPost(false);
                        review.setLikeCount(review.getLikeCount() - 1);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (result[0].equals(DELETE)) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    loadReviews();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            if (errorResponse != null) {
                Log.e(TAG, throwable.toString());
            }
            showNetworkError();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Only add requests offer Wait or Try Again after a failure.
            if (isAdding) {
                showRecordingAgain();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            showNetworkError();
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (isAdding) {
                showRecordingAgain();
            }
        }

        /**
         * Wait reopens the recording panel in the STOPPED state when a clip is attached. Try Again
         * re-attaches the clip if there is one, then posts again.
         */
        private void showRecordingAgain() {
            new AlertDialog.Builder(LectureDetailActivity.this)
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
                            }
                            addReview();
                        }
                    }).create().show();
        }
    }

    // Review methods
    private void playMediaPlayer() {
        // With no player: if the recorder is paused, a new player plays the recorded file and
        // releases itself on completion; otherwise the running recorder is paused first and
        // playback starts from the pause callback. An existing player just resumes.
        if (mMediaPlayer == null) {
            if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
                String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                File file = new File(filepath);
                if(file.exists()) {
                    mMediaPlayer = MediaPlayer.create(LectureDetailActivity.this, Uri.parse(filepath));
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

    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Stops, releases and drops the player, and resets the play icon. It does nothing when no
     * player exists.
     */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        }
    }

    /**
     * Shows a one-button info dialog that only dismisses itself.
     */
    private void displayInfoDialog(String msg) {
        final View infoView = Utils.createInfoDialog(this, msg);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(infoView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        Button okBt = (Button) infoView.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * At zero seconds this is a fresh recording, so any leftover file at mRecordingFilepath is
     * deleted. The first tick comes one second later.
     */
    private void startTimer() {
        if (mTimerSeconds == 0) {
            new File(mRecordingFilepath).delete();
        }

        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    /**
     * Without RECORD_AUDIO this explains or requests the permission, and
     * onRequestPermissionsResult comes back here once it is granted. With the permission, a
     * recorder is built on first use after any old file at the recording path is deleted, and the
     * timer starts only when the recorder reports that it started.
     */
    private void startRecording() {
        if (ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(LectureDetailActivity.this,
                    Manifest.permission.RECORD_AUDIO)) {
                // This value equals AUDIO_PERMISSION_REQUEST_CODE, so OK in the rationale dialog
                // requests the audio permission.
                int MY_PERMISSIONS_RECORD_AUDIO = 1;
                showRequestPermissionRationale("English On The Go needs permission to access your media.", MY_PERMISSIONS_RECORD_AUDIO);
            } else {
                requestAudioPermission();
            }
        } else {
            if (mCustomAudioRecorder == null) {
                File recordingFile = new File(Utils.getRecordingFilepath(RECORDING_FILENAME));
                recordingFile.delete();
                mCustomAudioRecorder = CustomAudioRecorder.build(this, Utils.getRecordingFilepath(RECORDING_FILENAME));
            }

            if (!mCustomAudioRecorder.isRecording()) {
                mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                    @Override
                    public void onStarted() {
                        startTimer();
                    }

                    @Override
                    public void onException(Exception e) {
                        String msg = getResources().getString(R.string.recording_error_msg);
                        Toast.makeText(LectureDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * A running recorder is paused, not stopped, and the seconds reset. A recorder that is already
     * paused is dropped, so the next start builds a new one.
     */
    private void stopRecording() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String path) {
                    mTimerSeconds = 0;
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String msg = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(LectureDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        } else if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()) {
            mTimerSeconds = 0;
            mCustomAudioRecorder = null;
            pauseTimer();
        }
    }

    private void pauseRecording() {
        playAfterPauseRecording(false);
    }

    /**
     * Pauses a running recorder and, when play is true, starts preview playback once the pause
     * completes. A recorder that is not recording is left alone.
     */
    private void playAfterPauseRecording(final boolean play) {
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
                    Toast.makeText(LectureDetailActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    /**
     * Attaches the clip: setting mRecordingFilepath is what makes addReview upload the sound. The
     * emoticon button hides and the camera button shows a mic icon.
     */
    private void addAudioReview() {
        stopMediaPlayer();

        mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);

        findViewById(R.id.ald_record_imagebutton).setVisibility(View.GONE);
        findViewById(R.id.ald_post_button).setVisibility(View.VISIBLE);
        emoticonInputView.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ald_camera_button)).setImageResource(R.mipmap.ic_mic_selected);
    }

    /**
     * Hides the keyboard. When online it shows an Uploading dialog and posts the text, an optional
     * base64 photo and sound, the reply ids and the tags; when offline it offers Wait or Try
     * Again.
     */
    @SuppressLint("WrongViewCast")
    private void addReview() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.ald_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.ald_msg_edittext)).clearFocus();

        if(Utils.isOnline(this)) {
            mProgressDialog = ProgressDialog.show(LectureDetailActivity.this, "", "Uploading");
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back during the upload asks Leave or Stay and Upload. Returning true
                    // consumes the key so the progress dialog stays up. Leave dismisses it and
                    // finishes the screen; the request itself is not cancelled.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && !event.isCanceled()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            final String[] options = new String[]{"Leave", "Stay and Upload"};

                            new AlertDialog.Builder(LectureDetailActivity.this)
                                    .setItems(options, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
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
            RequestParams params = Macros.createParams(this);
            params.put("lec_post_id", String.valueOf(mLecture.getLectureId()));
            params.put("comment", ((EditText) findViewById(R.id.ald_msg_edittext)).getText().toString());

            if (mPhotoAdded) {
                String image_64 = Utils.imageToBase64(mImagePath, 0);
                params.put("photo", image_64);
            }
            if (!mRecordingFilepath.equals("")) {
                String sound_base64 = Utils.fileToBase64(mRecordingFilepath);
                params.put("sound", sound_base64);
            }

            // A top-level review (top reply id -1) becomes the thread root. Replying to review 12
            // sends top 12 and actual -1; replying to review 15 inside thread 12 sends top 12 and
            // actual 15.
            if (replyingReview != null) {
                params.put("replying_to", String.valueOf(replyingReview.getUserId()));
                if (replyingReview.getTopReplyId() == -1) {
                    params.put("top_reply_id", String.valueOf(replyingReview.getReviewId()));
                    params.put("actual_reply_id", "-1");
                } else {
                    params.put("top_reply_id", String.valueOf(replyingReview.getTopReplyId()));
                    params.put("actual_reply_id", String.valueOf(replyingReview.getReviewId()));
                }
            }

            // Tag ids are joined with commas, so users 7 and 9 give "7,9". Empty lists send empty
            // strings.
            String userIds = "";
            for (User user : taggedUsers) {
                if (!userIds.equals("")) {
                    userIds += ",";
                }
                userIds += user.getId();
            }
            params.put("tagged_user_ids", userIds);

            // Ranges are sent as lower,length joined by |, in the same order as the ids. For
            // example, [3, 6) and [10, 14) give "3,3|10,4".
            String userRanges = "";
            for (MSRange range : taggedUserRanges) {
                if (!userRanges.equals("")) {
                    userRanges += "|";
                }
                userRanges += range.getLower() + "," + (range.getUpper() - range.getLower());
            }
            params.put("tagged_user_ranges", userRanges);

            String classIds = "";
            for (OTGClass otgClass : taggedClasses) {
                if (!classIds.equals("")) {
                    classIds += ",";
                }
                classIds += otgClass.getId();
            }
            params.put("tagged_class_ids", classIds);

            String classRanges = "";
            for (MSRange range : taggedClassRanges) {
                if (!classRanges.equals("")) {
                    classRanges += "|";
                }
                classRanges += range.getLower() + "," + (range.getUpper() - range.getLower());
            }
            params.put("tagged_class_ranges", classRanges);

            // Posted with the adding flag, so a failure offers a retry.
            client.post(LectureDetailActivity.this, "https://backend.example:5000/v1.2/add_lecture_review", params, new LectureReviewResponseHandler(true));
        } else {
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
                            // Try Again with a clip only re-attaches it, leaving the user to tap
                            // post. Without a clip it posts again.
                            if (!mRecordingFilepath.equals("")) {
                                addAudioReview();
                            } else {
                                addReview();
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * Camera button: the keyboard and emoticons are closed, then the recording view reopens if a
     * clip is attached, else the photo menu opens. Record opens the recording view, and post calls
     * addReview.
     */
    @SuppressLint("WrongViewCast")
    public void onButtonClick(View v) {
        if (v.getId() == R.id.ald_camera_button) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.ald_msg_edittext).getWindowToken(), 0);
            ((EditText) findViewById(R.id.ald_msg_edittext)).clearFocus();

            stopAddingEmoticon();

            if (mRecorded) {
                slideMenuUp(mRecordingView.container);
            } else {
                slideMenuUp(mAddPhotoMenu);
            }
        } else if (v.getId() == R.id.ald_record_imagebutton) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.ald_msg_edittext).getWindowToken(), 0);
            ((EditText) findViewById(R.id.ald_msg_edittext)).clearFocus();
            stopAddingEmoticon();

            slideMenuUp(mRecordingView.container);
        } else if (v.getId() == R.id.ald_post_button) {
            addReview();
        }
    }

    public void onEditPhotoMenuClick(View v) {
        if (v.getId() == R.id.ald_take_photo_button) {
            slideMenuDown(mAddPhotoMenu);
            startCamera();
        } else if (v.getId() == R.id.ald_choose_photo_button) {
            slideMenuDown(mAddPhotoMenu);
            startGallery();
        } else if (v.getId() == R.id.ald_cancel_button) {
            slideMenuDown(mAddPhotoMenu);
        }
    }

    /**
     * Write storage, read storage and camera must all be granted. The old capture file is deleted,
     * the target is shared through FileProvider, and every activity that can handle the capture
     * intent gets read and write access to that URI.
     */
    private void startCamera() {
        if (ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg")).delete();

            File file = new File(Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));

            Context context = getApplicationContext();
            Uri imageUri = FileProvider.getUriForFile(context, "com.wellanex.onthego.fileprovider", file);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(cameraIntent, INTENT_CAMERA);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(LectureDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(LectureDetailActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // No rationale is due for either storage permission, so the permissions are requested
            // directly. Otherwise the rationale dialog requests them after OK.
            requestStoragePermissions();
        } else {
            showRequestPermissionRationale("English On The Go needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void startGallery() {
        if (ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(LectureDetailActivity.this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The gallery is limited to one image, both through the library's static limit and
            // through the intent extra.
            Intent intent = new Intent(this, ImageSelectActivity.class);
            com.darsh.multipleimageselect.helpers.Constants.limit = 1;
            intent.putExtra("limit", 1);
            startActivityForResult(intent, INTENT_GALLERY);
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(LectureDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(LectureDetailActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            requestStoragePermissions();
        } else {
            showRequestPermissionRationale("English On The Go needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void requestStoragePermissions() {
        // CAMERA is requested together with the storage permissions, so onRequestPermissionsResult
        // expects three results.
        ActivityCompat.requestPermissions(LectureDetailActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                STORAGE_PERMISSION_REQUEST_CODE);
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(LectureDetailActivity.this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                AUDIO_PERMISSION_REQUEST_CODE);
    }

    private void showRequestPermissionRationale(String msg, final int requestType) {
        final View infoView = Utils.createInfoDialog(this, msg);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(infoView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        Button okBt = (Button) infoView.findViewById(R.id.dai_ok_button);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (requestType == STORAGE_PERMISSION_REQUEST_CODE) {
                    requestStoragePermissions();
                } else if (requestType == AUDIO_PERMISSION_REQUEST_CODE) {
                    requestAudioPermission();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE: {
                // All three granted reopens the photo menu so the user can choose again. Anything
                // else shows an info dialog.
                if (grantResults.length == 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    slideMenuUp(mAddPhotoMenu);
                } else {
                    displayInfoDialog("Adding photo from camera will not work without storage permission");
                }
                return;
            }
            case AUDIO_PERMISSION_REQUEST_CODE: {
                // Granted audio goes straight back into startRecording; a denial only shows an
                // info dialog.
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

    // recording
    private void deleteFiles() {
        // Stops preview playback, deletes the recording file and clears the path, so addReview no
        // longer attaches sound. The timer handler is replaced and the seconds reset.
        stopMediaPlayer();
        File file = new File(mRecordingFilepath);
        if (file.exists()) {
            file.delete();
        }
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    @OnClick(R.id.rv_record_button)
    public void onRecordingClick() {
        // Record button state machine: INITIALIZED starts recording, RECORDING pauses the recorder
        // and shows STOPPED, and STOPPED discards the clip and returns to INITIALIZED.
        if (mRecordingView.state == RecordingView.RecordingViewState.INITIALIZED) {
            startRecording();
            mRecordingView.recordingTimerTv.setText("00:00");
            mRecordingView.setState(RecordingView.RecordingViewState.RECORDING);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.RECORDING) {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            // When discarding, the timer text and seconds reset and the file is deleted before the
            // panel returns to INITIALIZED.
            mTimerHandler.removeCallbacks(mUpdateTimer);
            mRecordingView.recordingTimerTv.setText("00:00");
            mTimerSeconds = 0;
            deleteFiles();
            mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        }
    }

    @OnClick(R.id.rv_play)
    public void onMediaClick() {
        // Toggles preview playback of the recorded clip and swaps the play and pause icons.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.rv_cancel)
    public void cancelAudio() {
        // Cancels a recording or an attached clip. The recorder is stopped and dropped if it is
        // running, the file is deleted, and the composer buttons and camera icon are restored.
        mTimerHandler.removeCallbacks(mUpdateTimer);
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.stop();
            mCustomAudioRecorder = null;
        }
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        slideMenuDown(mRecordingView.container);

        deleteFiles();

        mRecorded = false;

        findViewById(R.id.ald_record_imagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.ald_post_button).setVisibility(View.GONE);
        emoticonInputView.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.ald_camera_button)).setImageResource(R.mipmap.ic_camera_grey);
    }

    /**
     * A recorder still running is paused first and the clip is attached from the pause callback;
     * otherwise the clip is attached at once. Either way the panel resets and mRecorded turns
     * true.
     */
    @OnClick(R.id.rv_done)
    public void doneRecording() {
        pauseTimer();
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String s) {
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

        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        slideMenuDown(mRecordingView.container);
        mRecorded = true;
    }

    // emoticons
    private void addEmoticon(Emoticon emoticon) {
        // A plain emoticon reloads and scrolls to the end whatever the outcome. A reply stores the
        // returned number as initialCommentId and clears the reply target only on success.
        mProgressDialog = ProgressDialog.show(LectureDetailActivity.this, "", "Uploading");

        if (replyingReview == null) {
            emoticon.addToLecture(this, mLecture, new Emoticon.OnEmoticonAdded() {
                @Override
                public void onAdded(boolean success) {
                    mProgressDialog.dismiss();
                    mEmoticonSelectionView.setVisibility(View.GONE);
                    mScrollToBottom = true;
                    loadReviews();
                }
            });
        } else {
            emoticon.addReplyToLectureReview(this, mLecture, replyingReview, new Emoticon.OnEmoticonAddedAsReply() {
                @Override
                public void onAdded(boolean success, int num) {
                    mProgressDialog.dismiss();
                    if (success) {
                        initialCommentId = num;
                        mEmoticonSelectionView.setVisibility(View.GONE);
                        mScrollToBottom = true;
                        replyingReview = null;
                        loadReviews();
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard before showing the emoticon picker, so the two never cover the screen
     * together.
     */
    @SuppressLint("WrongViewCast")
    @OnClick(R.id.ald_add_emoticon)
    void startAddingEmoticon() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.ald_msg_edittext).getWindowToken(), 0);
        ((EditText) findViewById(R.id.ald_msg_edittext)).clearFocus();
        mEmoticonSelectionView.setVisibility(View.VISIBLE);
    }

    private void stopAddingEmoticon() {
        mEmoticonSelectionView.setVisibility(View.GONE);
        mEmoticonPreview.setVisibility(View.GONE);
    }

    /**
     * On an incoming call, recording is paused and the panel shows STOPPED, so the clip can still
     * be used or discarded.
     */
    Application.IncomingCallback callback = new Application.IncomingCallback() {
        @Override
        public void callIncoming() {
            pauseTimer();
            stopRecording();
            mRecordingView.setState(RecordingView.RecordingViewState.STOPPED);
        }
    };

    /**
     * Each tick adds a second and shows mm:ss, so 75 gives 01:15. At 300 seconds it calls
     * onRecordingClick, which in the RECORDING state pauses the recorder, and then shows the limit
     * dialog; below that it reschedules itself.
     */
    private Runnable mUpdateTimer = new Runnable() {
        @Override
        public void run() {
            mTimerSeconds++;
            int minutes = (int) mTimerSeconds / 60;
            int seconds = (int) mTimerSeconds % 60;

            mRecordingView.progressBar.setProgress((int) mTimerSeconds);
            mRecordingView.recordingTimerTv.setText(String.format("%02d:%02d", minutes, seconds));

            if (mTimerSeconds >= MAX_RECORDING_TIME) {
                onRecordingClick();
                displayInfoDialog("Sound is Limited to 5 minutes");
            } else {
                mTimerHandler.postDelayed(mUpdateTimer, 1000);
            }
        }
    };

    /**
     * Keeps the tag ranges in step with edits to the message box, removes tags that the user
     * breaks, opens the tag prompt when @ is typed, and recolors tags after each change.
     */
    class CommentTextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (skipTextChange) {
                skipTextChange = false;
                return;
            }

            // An inserted single @ opens the tag prompt. OK opens the tag picker, whose result
            // onActivityResult splices into the text.
            if (count != 0) {
                boolean foundAt = s.subSequence(start, start + count).toString().equals("@");
                if (foundAt) {
                    final View infoView = Utils.createInfoDialog(LectureDetailActivity.this, "Tag people or class?");
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LectureDetailActivity.this);
                    dialogBuilder.setView(infoView);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();

                    Button okBt = (Button) infoView.findViewById(R.id.dai_ok_button);
                    okBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(LectureDetailActivity.this, TagFriendClassActivity.class);
                            startActivityForResult(intent, INTENT_TAG);
                        }
                    });
                    infoView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button cancelBt = (Button) infoView.findViewById(R.id.dai_cancel_button);
                    cancelBt.setVisibility(View.VISIBLE);
                    cancelBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // Each tag range touched by the edit is dropped together with its user, and what is
            // left of the tag's name is scheduled for removal below. Ranges that start after the
            // edit shift by count - before.
            MSRange rangeToRemove = null;
            for (int i = 0; i < taggedUsers.size(); i++) {
                MSRange range = taggedUserRanges.get(i);

                if (range.intersects(start, before, count)) {
                    taggedUsers.remove(i);
                    taggedUserRanges.remove(i);
                    // Stepping back keeps the index on the entry that moved into the removed slot.
                    i--;

                    // The range covers what is left of the broken tag after the edit. For tag [3,
                    // 6) with one character deleted at 5 (start 5, before 1, count 0), it is [3,
                    // max(6, 6) - 1) = [3, 5).
                    rangeToRemove = new MSRange(Math.min(range.getLower(), start), Math.max(range.getUpper(), start + before) - (before - count));
                } else {
                    // Shift example: tag [5, 8) with 2 characters typed at 0 (before 0, count 2)
                    // moves to [7, 10); deleting 1 character at 0 (before 1, count 0) moves it to
                    // [4, 7).
                    if (range.getLower() > start) {
                        if (count == 0) {
                            range.setLower(range.getLower() - before);
                            range.setUpper(range.getUpper() - before);
                        } else {
                            range.setLower(range.getLower() + count - before);
                            range.setUpper(range.getUpper() + count - before);
                        }
                    }
                }
            }

            // Class tags follow exactly the same rules as user tags, in their own parallel lists.
            for (int i = 0; i < taggedClasses.size(); i++) {
                MSRange range = taggedClassRanges.get(i);

                if (range.intersects(start, before, count)) {
                    taggedClasses.remove(i);
                    taggedClassRanges.remove(i);
                    i--;

                    rangeToRemove = new MSRange(Math.min(range.getLower(), start), Math.max(range.getUpper(), start + before) - (before - count));
                } else {
                    if (range.getLower() > start) {
                        if (count == 0) {
                            range.setLower(range.getLower() - before);
                            range.setUpper(range.getUpper() - before);
                        } else {
                            range.setLower(range.getLower() + count - before);
                            range.setUpper(range.getUpper() + count - before);
                        }
                    }
                }
            }

            // With empty text and no clip, the record and emoticon buttons show. Any text, or an
            // attached clip, shows the post button instead.
            if (s.toString().equals("") && !mRecorded) {
                findViewById(R.id.ald_record_imagebutton).setVisibility(View.VISIBLE);
                findViewById(R.id.ald_post_button).setVisibility(View.GONE);
                emoticonInputView.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ald_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.ald_post_button).setVisibility(View.VISIBLE);
                emoticonInputView.setVisibility(View.GONE);
            }

            // The leftover tag text is cut 100 ms later, outside this callback. skipTextChange
            // keeps that setText from being processed again, and the cursor lands where the tag
            // began.
            if (rangeToRemove != null) {
                final MSRange range = rangeToRemove;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipTextChange = true;
                        String originalText = msgEt.getText().toString();
                        String newText = originalText.substring(0, range.getLower()) + originalText.substring(range.getUpper());
                        msgEt.setText(newText);
                        msgEt.setSelection(range.getLower());
                    }
                }, 100);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // All color spans are rebuilt after every change from the current tag ranges.
            // Exclusive spans do not grow when the user types at a tag's edge.
            ForegroundColorSpan spans[] = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            for (int i = 0; i < spans.length; i++) {
                s.removeSpan(spans[i]);
            }

            for (MSRange range : taggedUserRanges) {
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (MSRange range : taggedClassRanges) {
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Held by LectureDetailAdapter. Its response goes to ReviewResponseHandler, whose DELETE kind
     * reloads the list.
     */
    class OnReviewDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            final int position = (int) view.getTag();
            final LectureReview review = mAdapter.getItem(position);

            final View deleteView = Utils.createInfoDialog(LectureDetailActivity.this, getResources().getString(R.string.sure));
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LectureDetailActivity.this);
            dialogBuilder.setView(deleteView);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            deleteView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
            Button okBt = (Button) deleteView.findViewById(R.id.dai_ok_button);
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = Macros.createParams(LectureDetailActivity.this);
                    params.put("lec_post_id", String.valueOf(mLecture.getLectureId()));
                    params.put("lec_review_id", String.valueOf(review.getReviewId()));
                    client.get("https://backend.example:5000/delete_lecture_review", params, new ReviewResponseHandler());
                }
            });
            Button cancelBt = (Button) deleteView.findViewById(R.id.dai_cancel_button);
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Held by LectureDetailAdapter. Opens WriteLectureReviewActivity with the lecture id, the
     * current text, the review id and the edit request URL.
     */
    class OnReviewEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            LectureReview review = mAdapter.getItem(position);

            Intent intent = new Intent(LectureDetailActivity.this, WriteLectureReviewActivity.class);
            intent.putExtra("postId", mLecture.getLectureId());
            intent.putExtra("preloadedText", review.getComment());
            intent.putExtra("reviewId", review.getReviewId());
            intent.putExtra("url", "https://backend.example:5000/edit_lecture_review");
            startActivity(intent);
        }
    }

    /**
     * Held by LectureDetailAdapter. Like LectureReviewReplyClickListener, it sets the reply target
     * and focuses the message box with the keyboard.
     */
    class OnReviewReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            final LectureReview review = mAdapter.getItem(position);
            replyingReview = review;
            ((EditText) findViewById(R.id.ald_msg_edittext)).requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput((EditText) findViewById(R.id.ald_msg_edittext), InputMethodManager.SHOW_IMPLICIT);
        }
    }

}
