/*
 * Runs one chat room. It loads messages for roomId and userId through Message.loadMessage and
 * keeps them current by polling with MessageChecker on mHandler. The user can send text, an
 * emoticon, a picked photo or a short voice recording. Outgoing messages stay in sending until a
 * reload completes, or move to failed after an error, and MessageAdapter draws sending, failed and
 * loaded messages as three sections of a reversed RecyclerView. Row holders share playback fields
 * with the activity so that one received sound plays at a time, and recording runs a three-state
 * panel driven by a one-second timer.
 */
package com.wellanex.onthego.message;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.general.TutorialActivity;
import com.wellanex.onthego.me.MeActivity;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.message.Message;
import com.wellanex.onthego.objects.message.UploadingMessage;
import com.wellanex.onthego.utils.ImageSelectActivity;
import com.wellanex.onthego.utils.UserPref;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.fcm.MyFirebaseMessagingService;
import com.wellanex.onthego.utils.recorder.AudioPlayService;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.CircleTransform;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.wellanex.onthego.utils.ui.SectionedRecyclerViewAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MessageActivity extends BaseActivity {

    /**
     * Base name given to Utils.getRecordingFilepath. Recording, preview playback and sending all
     * resolve the same file from it.
     */
    private final String RECORDING_FILENAME = "message_recording";
    private static final String IMAGE_CAMERA_FILENAME = "message_image";
    private static final String TAG = "Message Activity";
    /**
     * Milliseconds between polls. It is also the minimum gap since the last load or send before a
     * poll actually reloads.
     */
    private static final int MESSAGE_REFRESH_RATE = 1500;
    private static final int INTENT_CAMERA = 0;
    private static final int INTENT_GALLERY = 1;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 0;
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1;
    /**
     * Seconds. It is also the progress bar maximum, so the bar's progress equals the elapsed
     * seconds.
     */
    private static final int MAX_RECORDING_TIME = 30;

    /**
     * roomId comes from the intent and may be 0; in that case the first successful load adopts the
     * room id returned in the load callback.
     */
    private int roomId, userId;
    private ArrayList<Message> messages;

    @Bind(R.id.am_message_listview)
    RecyclerView messageListView;
    @Bind(R.id.am_msg_edittext) EditText msgEt;

    @Bind(R.id.am_add_emoticon)
    ImageView emoticonInputView;
    @Bind(R.id.am_emoticon_input_view) EmoticonSelectionView mEmoticonSelectionView;
    @Bind(R.id.am_emoticon_preview) Preview mEmoticonPreview;

    /**
     * mPhotoAdded and mImagePath describe a picked image waiting to be sent. The send path encodes
     * it and then resets both.
     */
    private boolean mPhotoAdded;
    /**
     * sending holds local copies of messages in flight, newest first, and failed holds messages
     * whose send failed. Each has its own adapter section and is never added to messages.
     */
    private ArrayList<Message> sending;
    private ArrayList<Message> failed;
    private MessageAdapter mAdapter;
    /**
     * animateLast asks the next non-empty load to scroll to position 0, and allLoaded stops paging
     * once a load returns nothing. selectingText stops polling from rescheduling while text is
     * selected. manuallyDismissed skips the automatic network check after the user closes the
     * error banner.
     */
    private boolean animateLast, allLoaded, selectingText, manuallyDismissed;
    private Handler mHandler;
    /**
     * Polling task posted on mHandler. Loads and sends update its date, so a poll skips a reload
     * that has just happened.
     */
    private MessageChecker checker;
    private CustomAudioRecorder mCustomAudioRecorder;
    private String mRecordingFilepath;
    private Handler mTimerHandler;
    /**
     * Elapsed recording seconds. updateUI adds one per tick, and it goes back to 0 when a
     * recording is stopped or discarded.
     */
    private long mTimerSeconds;

    private RecordingView mRecordingView;

    private Intent mServiceIntent;
    /**
     * Prevents overlapping loads in loadMessages: it is set before a request and cleared first
     * thing in the callback.
     */
    private boolean loading;

    /**
     * mSoundDir, mPlayIv and mCurrentTv describe the received sound that is playing.
     * stopPlayingSound sets all three to null, and holders compare mSoundDir when rebinding.
     */
    private String mSoundDir;
    private ImageView mPlayIv;
    private TextView mCurrentTv;
    /**
     * Half the screen width in pixels, set in onResume and used as the slide distance of the
     * sending animation; on a 1080-pixel-wide screen it is 540.
     */
    private float widthDelta;
    private String mImagePath;
    /**
     * Preview player for the user's own recording. It is null until the first play and again after
     * playback completes.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Sets up the views, the three message lists, the adapter with a reversed layout, the emoticon
     * picker and the recording panel. Messages are not loaded here; onResume loads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);

        //Set background of status bar and actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF6A7B8A")));
        }
        // A status bar color needs API 21. The system-bar flag must be set and translucency
        // cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#FF6A7B8A"));
        }

        Intent intent = getIntent();
        // Both ids default to 0 when absent; loadMessages fills in roomId from its callback when
        // it is still 0.
        roomId = intent.getIntExtra("room_id", 0);
        userId = intent.getIntExtra("user_id", 0);

        String name = intent.getStringExtra("name");
        if (name != null) {
            setTitle(name);
        }

        failed = new ArrayList<>();
        messages = new ArrayList<>();
        sending = new ArrayList<>();
        mAdapter = new MessageAdapter();
        messageListView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A reversed layout draws adapter position 0 at the bottom, next to the input box, so
        // scrolling to position 0 shows the bottom of the chat.
        layoutManager.setReverseLayout(true);
        messageListView.setLayoutManager(layoutManager);
        animateLast = false;
        allLoaded = false;
        selectingText = false;

        // Registers this activity with the messaging service; onDestroy sets it back to null.
        MyFirebaseMessagingService.setMessageActivity(this);
        mHandler = new Handler();
        checker = new MessageChecker();

        View networkView = getNetworkErrorView();
        networkView.findViewById(R.id.vna_cancel_network_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the dismissal remembered, loadMessages stops re-running the network check
                // and reopening the banner until showNetworkError resets the flag.
                manuallyDismissed = true;
                hideNetworkError();
            }
        });

        mRecordingView = new RecordingView(ButterKnife.findById(this, R.id.am_recording_view));
        mRecordingView.doneTv.setText("Send");
        mRecordingView.progressBar.setMax(MAX_RECORDING_TIME);
        mRecordingView.messageTv.setText("Tap to record. Limited to " + MAX_RECORDING_TIME + " secs");

        // The picker reports selections to the preview. Confirming in the preview closes the
        // picker and sends an emoticon-only message with empty text.
        mEmoticonSelectionView.setOnEmoticonSelection(mEmoticonPreview.getOnEmoticonSelection());
        mEmoticonPreview.setOnEmoticonConfirm(new Preview.OnEmoticonConfirm() {
            @Override
            public void onConfirm(Emoticon emoticon) {
                mEmoticonSelectionView.setVisibility(View.GONE);
                sendMessage("", emoticon.getId());
            }
        });

        final EditText messageEt = ((EditText) findViewById(R.id.am_msg_edittext));

        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the record and emoticon buttons and hides send; any text does
                // the opposite. Without typed text, the send button appears only after a photo is
                // picked.
                if (s.toString().equals("")) {
                    findViewById(R.id.am_record_imagebutton).setVisibility(View.VISIBLE);
                    findViewById(R.id.am_send_button).setVisibility(View.GONE);
                    emoticonInputView.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.am_record_imagebutton).setVisibility(View.GONE);
                    findViewById(R.id.am_send_button).setVisibility(View.VISIBLE);
                    emoticonInputView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box closes the emoticon picker and its preview, so the
                // keyboard does not open over them.
                if (hasFocus) {
                    stopAddingEmoticon();
                }
            }
        });

        // An empty string means there is no recording to attach; the send path and deleteFiles
        // test this value and reset it.
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets paging and reloads, from offset 0, as many rows as are already held, so returning
        // to the screen refreshes what is shown. The pending poll is removed first because a
        // successful load posts a new one.
        allLoaded = false;

        mHandler.removeCallbacks(checker);
        loadMessages(0, messages.size());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthDelta = metrics.widthPixels / 2f;
    }

    @Override
    public void onDestroy() {
        // Marks chat as unavailable in the user preferences before teardown.
        new UserPref(this).setChatAvailable(false);
        super.onDestroy();

        MyFirebaseMessagingService.setMessageActivity(null);
        // Removing the pending poll stops the current schedule. Setting killed also stops any
        // repost from a load still in flight or a poll already running, since both check killed
        // before posting.
        mHandler.removeCallbacks(checker);
        mHandler.removeCallbacksAndMessages(null);
        checker.killed = true;
    }

    /**
     * Every display of the banner clears manuallyDismissed, so automatic network checks resume
     * after the next failed load.
     */
    public void showNetworkError() {
        super.showNetworkError();
        manuallyDismissed = false;
    }

    /**
     * Receives the result of Utils.isNetworkAvailable. Any what other than 1 shows the error
     * banner; 1 leaves the screen as it is.
     */
    private Handler networkCheckHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what != 1) {
                showNetworkError();
            }
        }
    };

    public void reloadMessage(int id) {
        int roomId = this.roomId;
    }

    private void loadMessages(int offset, int limit) {
        loadMessages(offset, limit, null);
    }

    /**
     * Loads limit messages starting at offset for this room. Offline, it only runs the network
     * check and never calls completion. While another load is in flight, it calls completion at
     * once and returns, so a caller's completion can run without its reload having happened.
     * Offset 0 replaces messages and any other offset appends to it, which is how paging grows the
     * list.
     */
    private void loadMessages(final int offset, int limit, final OnLoadingDone completion) {
        if (Utils.isOnline(this)) {
            if (loading) {
                if (completion != null) {
                    completion.onDone();
                }
                return;
            } else {
                loading = true;
            }
            Message.loadMessage(this, roomId, userId, offset, limit, new Message.LoadListener() {
                @Override
                public void onLoaded(ArrayList<Message> loadedMessages, int roomId) {
                    // loading is cleared first, so code called from this callback, including
                    // completion, may start another load. Updating the checker date makes the next
                    // poll skip an immediate reload.
                    loading = false;
                    checker.date = new Date();
                    // A null list means the load failed. Only the network check and completion
                    // run, and messages stays as it was.
                    if (loadedMessages == null) {
                        if (!manuallyDismissed) {
                            Utils.isNetworkAvailable(networkCheckHandler, 2000);
                        }
                        if (completion != null) {
                            completion.onDone();
                            mAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    hideNetworkError();
                    if (MessageActivity.this.roomId == 0) {
                        MessageActivity.this.roomId = roomId;
                    }
                    // An empty page means there is no more to fetch, so onBindViewHolder stops
                    // requesting pages until onResume resets the flag.
                    allLoaded = loadedMessages.size() == 0;

                    // Example: with 40 messages held, loadMessages(40, 20) appends up to 20 more,
                    // while loadMessages(0, 40) replaces the list with a fresh copy.
                    if (offset == 0) {
                        messages = loadedMessages;
                    } else {
                        messages.addAll(loadedMessages);
                    }
                    // animateLast is set by reloadAfterSending. The scroll is posted, so it runs
                    // after this callback, including the notifyDataSetChanged below, has finished.
                    if (animateLast && loadedMessages.size() > 0) {
                        animateLast = false;
                        messageListView.post(new Runnable() {
                            @Override
                            public void run() {
                                messageListView.scrollToPosition(0);
                            }
                        });
                    }
                    if (completion != null) {
                        completion.onDone();
                    }

                    mAdapter.notifyDataSetChanged();

                    // When the title is exactly "ENGLISH", it is replaced by the name on the first
                    // loaded message not sent by this user.
                    if (getTitle().equals("ENGLISH")) {
                        for (Message message : loadedMessages) {
                            if (!message.isMine()) {
                                setTitle(message.getName());
                                break;
                            }
                        }
                    }
                    // Each successful load schedules one poll and removes any pending one first,
                    // so polls from here do not pile up.
                    if (checker == null || !checker.killed) {
                        mHandler.removeCallbacks(checker);
                        mHandler.postDelayed(checker, MESSAGE_REFRESH_RATE);
                    }
                }
            });
        } else {
            if (!manuallyDismissed) {
                Utils.isNetworkAvailable(networkCheckHandler, 2000);
            }
        }
    }

    /**
     * Sends the typed text with no emoticon, together with any picked photo or finished recording,
     * then clears the box. Clearing the box switches the buttons back through the text watcher.
     */
    @OnClick(R.id.am_send_button)
    void sendMessage() {
        sendMessage(msgEt.getText().toString(), 0);
        msgEt.setText("");
    }

    private void sendMessage(String message, int emoticonId) {
        sendMessage(message, emoticonId, "");
    }

    /**
     * Collects the pending attachments: a picked photo is Base64-encoded from mImagePath and a
     * recording from mRecordingFilepath, and each stays an empty string when absent. The
     * transcribe switch state goes with every message, even one with no recording.
     */
    private void sendMessage(String message, int emoticonId, String receipt) {
        String imageB64 = "";
        String recordingB64 = "";
        boolean transcribed = mRecordingView.transcribeSwitch.isChecked();

        if (mPhotoAdded) {
            imageB64 = Utils.imageToBase64(mImagePath, 0);
        }
        if (!mRecordingFilepath.equals("")) {
            recordingB64 = Utils.fileToBase64(mRecordingFilepath);
        }

        sendMessage(message, emoticonId, receipt, transcribed, imageB64, recordingB64);
    }

    /**
     * Starts the send and puts the returned local copy at the front of sending right away. It then
     * clears all attachment state, whether or not the send later succeeds. On success the list is
     * reloaded, 600 ms later when the message wants its sending animation. On failure the copy
     * moves from sending to the front of failed.
     */
    private void sendMessage(String message, int emoticonId, String receipt, boolean transcribe, String imageB64, String recordingB64) {
        // Updating the date holds off the next polling reload for at least one refresh period
        // while the send is in flight.
        checker.date = new Date();
        final Message tempMessage = Message.sendMessage(this, message, emoticonId, imageB64, recordingB64, receipt, transcribe, roomId, userId, new Message.ProcessListener() {
            @Override
            public void onDone(boolean success, final Message loaded) {
                if (success) {
                    hideNetworkError();
                    if (loaded.isShouldAnimate()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadAfterSending(loaded);
                            }
                        }, 600);
                    } else {
                        reloadAfterSending(loaded);
                    }
                } else {
                    showNetworkError();
                    sending.remove(loaded);
                    failed.add(0, loaded);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Message.sendMessage may return null; in that case no local copy is shown before the
        // callback.
        if (tempMessage != null) {
            sending.add(0, tempMessage);
            mAdapter.notifyDataSetChanged();
        }
        mPhotoAdded = false;
        mImagePath = "";
        // The recording file can be deleted here because its bytes were already encoded by the
        // caller.
        deleteFiles();
        ((ImageView) findViewById(R.id.am_camera_button)).setImageResource(R.mipmap.ic_camera_grey);
    }

    /**
     * Reloads one row more than is held, from offset 0, so the sent message fits, then removes the
     * local copy from sending in the completion. Example: with 25 messages held it calls
     * loadMessages(0, 26, …). If a load is already running, the completion runs at once and the
     * copy disappears before any reload shows the sent message.
     */
    private void reloadAfterSending(final Message object) {
        animateLast = true;
        loadMessages(0, messages.size()+1, new OnLoadingDone() {
            @Override
            public void onDone() {
                sending.remove(object);
            }
        });
    }

    @SuppressLint("WrongViewCast")
    @OnClick(R.id.am_add_emoticon) void startAddingEmoticon() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.am_msg_edittext).getWindowToken() , 0);
        mEmoticonSelectionView.setVisibility(View.VISIBLE);
    }

    private void stopAddingEmoticon() {
        mEmoticonSelectionView.setVisibility(View.GONE);
        mEmoticonPreview.setVisibility(View.GONE);
    }

    /**
     * Only opens the recording panel; recording starts when the panel's record button is tapped.
     */
    @OnClick(R.id.am_record_imagebutton) void onAddSound() {
        mRecordingView.container.setVisibility(View.VISIBLE);
    }

    /**
     * Cycles the panel through its states. INITIALIZED starts recording and shows 00:00. RECORDING
     * stops the timer and the recorder and keeps the file. STOPPED discards the file and resets
     * the timer display. updateUI also calls this when the time limit is reached, which stops a
     * recording in progress.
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
        } else if (mRecordingView.state == RecordingView.RecordingViewState.STOPPED) {
            mTimerHandler.removeCallbacks(mUpdateTimer);
            mRecordingView.recordingTimerTv.setText("00:00");
            mTimerSeconds = 0;
            deleteFiles();
            mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        }
    }

    /**
     * Toggles preview playback of the user's own recording and switches the play/pause icon with
     * it.
     */
    @OnClick(R.id.cr_play_button) public void onMediaClick() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    /**
     * Discards everything and closes the panel: the state returns to INITIALIZED, the timer stops,
     * the recorder is stopped and dropped, and the file is deleted.
     */
    @OnClick(R.id.cr_cancel_button) public void cancelAudio() {
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        mRecordingView.container.setVisibility(View.GONE);
        pauseTimer();
        stopRecording();
        deleteFiles();
    }

    /**
     * Stops the timer and sends the recording together with any typed text. A recorder that is
     * still running is paused first, and the send waits for its onPaused callback; otherwise the
     * send happens at once. In both cases the panel is reset and hidden right away, before a
     * waiting send runs.
     */
    @OnClick(R.id.cr_done_button) public void doneRecording() {
        pauseTimer();
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    mCustomAudioRecorder = null;
                    // The path is resolved from RECORDING_FILENAME again, so the send path encodes
                    // the same file the recorder wrote.
                    mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
                    sendMessage();
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    Log.e("Message Activity", "Final pause in use error");
                }
            });
        } else {
            mCustomAudioRecorder = null;
            mRecordingFilepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            sendMessage();
        }

        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        mRecordingView.container.setVisibility(View.GONE);
    }

    /**
     * Without the microphone permission, it asks for it (showing an explanation first when the
     * system says so) and returns; onRequestPermissionsResult calls back here once it is granted.
     * A recorder is created only when none exists, after deleting any earlier file at the same
     * path. The timer starts from the recorder's onStarted callback, not here.
     */
    private void startRecording() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                showRequestPermissionRationale("English On The Go needs permission to access your media.", AUDIO_PERMISSION_REQUEST_CODE);
            } else {
                requestAudioPermission();
            }
            return;
        }
        // Start recording.
        if (mCustomAudioRecorder == null) {
            String filePath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            if (filePath != null) {
                File recordingFile = new File(filePath);
                recordingFile.delete();
                mCustomAudioRecorder = CustomAudioRecorder.build(this, filePath);
            }
        }
        if (!mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.start(new CustomAudioRecorder.OnStartListener() {
                @Override
                public void onException(Exception e) {
                    String messageError = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(MessageActivity.this, messageError, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStarted() {
                    startTimer();
                }
            });
        }
    }

    private void playAfterPauseRecording(final boolean play) {
        if (mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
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
                    Toast.makeText(MessageActivity.this, getResources().getString(R.string.recording_error_msg), Toast.LENGTH_LONG).show();
                    mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
                }
            });
        }
    }

    /**
     * Ends recording and drops the recorder, so the next start builds a new one. A running
     * recorder is paused asynchronously and cleared in its callback, a paused one is cleared at
     * once, and with no recorder nothing happens.
     */
    private void stopRecording() {
        if (mCustomAudioRecorder != null && mCustomAudioRecorder.isRecording()) {
            mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    mTimerSeconds = 0;
                    mCustomAudioRecorder = null;
                    pauseTimer();
                }

                @Override
                public void onException(Exception e) {
                    String messageError = getResources().getString(R.string.recording_error_msg);
                    Toast.makeText(MessageActivity.this, messageError, Toast.LENGTH_LONG).show();
                }
            });
        } else if (mCustomAudioRecorder != null && mCustomAudioRecorder.isPaused()){
            mTimerSeconds = 0;
            mCustomAudioRecorder = null;
            pauseTimer();
        }
    }

    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                AUDIO_PERMISSION_REQUEST_CODE);
    }

    /**
     * A count of zero means a recording is just beginning, so any file still at mRecordingFilepath
     * is deleted. The first tick is posted one second ahead, and updateUI reposts itself after
     * that.
     */
    private void startTimer() {
        if (mTimerSeconds == 0) {
            File recordingFile = new File(mRecordingFilepath);
            recordingFile.delete();
        }
        mTimerHandler.postDelayed(mUpdateTimer, 1000);
    }

    private void pauseTimer() {
        mTimerHandler.removeCallbacks(mUpdateTimer);
    }

    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            updateUI();
        }
    };

    /**
     * Runs once per second while recording: it advances the count, shows it as mm:ss and moves the
     * progress bar. Example: at 5 seconds it shows 00:05, and at 75 it shows 01:15. When the count
     * reaches MAX_RECORDING_TIME it stops the recording through onRecordingClick, shows a dialog
     * and does not repost, which ends the ticking.
     */
    private void updateUI() {
        mTimerSeconds++;
        String timerSecondsString = String.valueOf(mTimerSeconds % 60);
        String timerMinutesString = String.valueOf(mTimerSeconds / 60);

        if (mTimerSeconds % 60 == 0) {
            timerSecondsString = "00";
        } else if (mTimerSeconds % 60 < 10) {
            timerSecondsString = "0" + String.valueOf(mTimerSeconds % 60);
        }

        if (mTimerSeconds / 60 == 10) {
            timerMinutesString = "00";
        } else if (mTimerSeconds / 60 < 10) {
            timerMinutesString = "0" + String.valueOf(mTimerSeconds / 60);
        }

        mRecordingView.recordingTimerTv.setText(timerMinutesString + ":" + timerSecondsString);
        mRecordingView.progressBar.setProgress((int) mTimerSeconds);

        if (mTimerSeconds >= MAX_RECORDING_TIME) {
            onRecordingClick();
            displayInfoDialog("Sound is limited to 2 minutes and 30 seconds");
        } else {
            mTimerHandler.postDelayed(mUpdateTimer, 1000);
        }
    }

    /**
     * Deletes the current recording file if there is one, and resets the path and the elapsed
     * count, so no recording is attached to the next send.
     */
    private void deleteFiles() {
        File recordingFile = new File(mRecordingFilepath);
        if (recordingFile.exists()) {
            recordingFile.delete();
        }
        mRecordingFilepath = "";
        mTimerHandler = new Handler();
        mTimerSeconds = 0;
    }

    /**
     * Creates the preview player from the recording file on first use and starts it, or resumes
     * the existing one; if the file does not exist, nothing plays. On completion the player is
     * released and set to null, so the next tap creates a new one, and the icon returns to play.
     */
    private void playMediaPlayer() {
        if (mMediaPlayer == null) {
            String filepath = Utils.getRecordingFilepath(RECORDING_FILENAME);
            File recordingFile = new File(filepath);
            if (recordingFile.exists()) {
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
     * Closes the emoticon UI before opening the image picker. onRequestPermissionsResult calls
     * this again once storage permissions are granted.
     */
    @OnClick(R.id.am_camera_button) void onAddPhoto() {
        stopAddingEmoticon();

        startGallery();
    }

    private void startCamera() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                showRequestPermissionRationale("English On The Go needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                requestStoragePermissions();
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Make image accessible to other apps
        Utils.setPublicAccessableUriForPath(this.getApplicationContext(), intent, Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg"));
        startActivityForResult(intent, INTENT_CAMERA);
    }

    /**
     * Needs the storage and camera permissions before opening the picker, the same set that
     * requestStoragePermissions asks for. Constants.limit, a static setting of the picker library,
     * is set to 1 along with the limit extra, so only one image can be chosen.
     */
    public void startGallery() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!Utils.isPermissionsGranted(this, permissions)) {
            if (Utils.shouldShowPermissionRationale(this, permissions)) {
                showRequestPermissionRationale("SCHOOOL needs permission to access your media.", STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                requestStoragePermissions();
            }
            return;
        }
        Intent intent = new Intent(this, ImageSelectActivity.class);
        Constants.limit = 1;
        intent.putExtra("limit", 1);
        startActivityForResult(intent, INTENT_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == INTENT_CAMERA) {
                mPhotoAdded = true;
                mImagePath = Utils.getImageDirectory(IMAGE_CAMERA_FILENAME + ".jpg");
                findViewById(R.id.am_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.am_send_button).setVisibility(View.VISIBLE);

                //Create thumbnail with picasso
                int thumbSize = (int) getResources().getDimension(R.dimen.image_thumb_size);
                Picasso.with(this).load(new File(mImagePath)).resize(thumbSize, thumbSize).centerCrop().into(((ImageView) findViewById(R.id.am_camera_button)));
            } else if (requestCode == INTENT_GALLERY) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                mImagePath = images.get(0).path;
                if (mImagePath != null) {
                    mPhotoAdded = true;
                    findViewById(R.id.am_record_imagebutton).setVisibility(View.GONE);
                    findViewById(R.id.am_send_button).setVisibility(View.VISIBLE);

                    //Create thumbnail with picasso
                    int thumbSize = (int) getResources().getDimension(R.dimen.image_thumb_size);
                    Picasso.with(this).load(new File(mImagePath)).resize(thumbSize, thumbSize).centerCrop().into(((ImageView) findViewById(R.id.am_camera_button)));
                } else {
                    displayInfoDialog(getResources().getString(R.string.image_not_on_device_msg));
                }
            }
        }
    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Shows the explanation dialog. Only its OK button requests permissions, choosing the set by
     * requestType; closing the dialog any other way requests nothing.
     */
    private void showRequestPermissionRationale(String message, final int requestType) {
        View dialogView = Utils.createInfoDialog(MessageActivity.this, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialogView.findViewById(R.id.dai_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    onAddPhoto();
                } else {
                    displayInfoDialog("Adding photo from camera will not work without storage permission");
                }
                break;
            case AUDIO_PERMISSION_REQUEST_CODE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // success! we have the permission we need.
                    startRecording();
                } else {
                    displayInfoDialog("Recording audio will not work without permission");
                }
                break;
        }
    }

    /**
     * Shows a message with an OK button that dismisses it. Any exception while building or showing
     * the dialog is printed and ignored.
     */
    private void displayInfoDialog(String message) {
        try {
            View dialogView = Utils.createInfoDialog(MessageActivity.this, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(MessageActivity.this);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialogView.findViewById(R.id.dai_ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * playSound registers this receiver for the player service's progress broadcasts, and
     * stopPlayingSound unregisters it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Stops playback when the reported position reaches the end of the sound
     *
     */
    private void updateUI(Intent serviceIntent) {
        // Both extras must hold integer strings; a missing or non-numeric one throws
        // NumberFormatException. Dividing the counter by 1000 and multiplying back restores its
        // value, so playback stops once mediamax minus counter is below 10. For example, 30000 and
        // 29995 differ by 5, which stops playback.
        String counterTime = serviceIntent.getStringExtra("counter");
        String mediamaxTime = serviceIntent.getStringExtra("mediamax");
        float counterTimeInt = Integer.parseInt(counterTime) / 1000.0f;
        float mediamaxTimeInt = Integer.parseInt(mediamaxTime);
        if (mediamaxTimeInt - (counterTimeInt * 1000) < 10) {
            stopPlayingSound();
            return;
        }
    }

    /**
     * Polling task. Each run reloads, from offset 0, as many rows as the adapter holds (sending
     * and failed rows included), but only when more than MESSAGE_REFRESH_RATE has passed since
     * date, which loads and sends keep updating. It reposts itself unless it is killed or text is
     * being selected; in that case the touch listener on a message restarts it.
     */
    class MessageChecker implements Runnable{

        public Date date;
        public boolean killed;

        public MessageChecker() {
            this.date = new Date();
            this.killed = false;
        }

        @Override
        public void run() {
            Date now = new Date();
            // Example: a load that finishes at time t sets date to t. A run at t + 1000 skips the
            // reload and only reposts, while a run well after t + 1500 reloads.
            if (now.getTime() - date.getTime() > MESSAGE_REFRESH_RATE) {
                loadMessages(0, mAdapter.getItemCount());
            }
            if (MessageActivity.this != null && !killed && !selectingText) {
                mHandler.removeCallbacks(checker);
                mHandler.postDelayed(checker, MESSAGE_REFRESH_RATE);
            }
        }
    }

    /**
     * Base row for every kind of message. setMessage hides all six content views, then shows what
     * the message carries, in order of priority: an emoticon alone, otherwise a sound with
     * optional transcription, otherwise any mix of photo, link preview and text. Subclasses call
     * super.setMessage first and then set their own status views.
     */
    abstract class MessageHolder extends RecyclerView.ViewHolder {

        protected Message message;

        @Bind({R.id.cm_emoticon_imageview, R.id.cm_sound_container, R.id.cm_transcribed_container, R.id.cm_photo_imageview, R.id.cm_link_preview, R.id.cm_message_container})
        View[] containers;

        @Bind(R.id.cm_emoticon_imageview) ImageView emoticonIv;

        @Bind(R.id.cm_sound_container) LinearLayout soundCt;
        @Bind(R.id.cm_sound_play_imageview) ImageView playSoundIv;
        @Bind(R.id.cm_sound_time_textview) TextView soundTimeTv;

        @Bind(R.id.cm_transcribed_container) LinearLayout transcribedCt;
        @Bind(R.id.cm_transcribed_textview) TextView transcribedTv;

        @Bind(R.id.cm_photo_imageview) ImageView photoIv;
        @Bind(R.id.cm_link_preview) LinkPreview linkPreview;
        @Bind(R.id.cm_message_container) RelativeLayout messageCt;
        @Bind(R.id.cm_message_textview) TextView messageTv;

        public MessageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            TextView infoInfo = ButterKnife.findById(itemView, R.id.cm_transcribed_information_textview);

            // Colors the first four characters, the word Beta, in the info color.
            SpannableString span = new SpannableString("Beta Transcribed Message:");
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.info_blue)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoInfo.setText(span);

            // Lifting a finger with text selected stops polling; lifting it with no selection
            // restarts polling after one refresh period. Returning false lets the text view handle
            // the touch as usual.
            messageTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(MotionEvent.ACTION_UP == event.getAction()) {
                        selectingText = messageTv.hasSelection();
                        mHandler.removeCallbacks(checker);
                        if (!selectingText) {
                            mHandler.postDelayed(checker, MESSAGE_REFRESH_RATE);
                        }
                    }
                    return false;
                }
            });
        }

        public void setMessage(Message message) {
            this.message = message;
            // Rows are recycled, so everything is hidden before the parts this message uses are
            // shown.
            hideViews();

            if (message.getEmoticon() != null) {
                emoticonIv.setVisibility(View.VISIBLE);

                Picasso.with(MessageActivity.this).load(message.getEmoticon().getPath()).into(emoticonIv);
            } else if (!message.getSoundDir().equals("")) {
                soundCt.setVisibility(View.VISIBLE);

                // When this message's sound is the one playing, the pause icon and the time view
                // move to this holder, and a different holder that showed them before is reset to
                // play.
                if (mSoundDir != null && mSoundDir.equals(message.getSoundDir())) {
                    if (mPlayIv != null && !mPlayIv.equals(playSoundIv)) {
                        mPlayIv.setImageResource(R.mipmap.ic_spict_small_play);
                    }
                    mPlayIv = playSoundIv;
                    mPlayIv.setImageResource(R.mipmap.ic_spict_pause);
                    mCurrentTv = soundTimeTv;
                }

                if (!message.getTranscribedMessage().equals("")) {
                    transcribedCt.setVisibility(View.VISIBLE);
                    transcribedTv.setText(message.getTranscribedMessage());
                }

                // The tag holds the id of the message whose duration is already shown, so the
                // duration is read once per message rather than on every rebind. Reading it
                // prepares a throwaway MediaPlayer asynchronously and releases it in onPrepared,
                // and the result is shown as mm:ss; for example, 75,400 ms gives 01:15. A failure
                // while setting up the player leaves the tag unset, so the next bind tries again.
                if (soundTimeTv.getTag() == null || (Integer) soundTimeTv.getTag() != message.getId()) {
                    Uri myUri = null;
                    try {
                        myUri = Uri.parse(message.getSoundDir());
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(MessageActivity.this, myUri);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                int duration = mediaPlayer.getDuration();
                                float durationInSec = duration / 1000.0F;
                                String durationFormatted = String.format("%02d:%02d", (int) durationInSec / 60, (int) (durationInSec % 60));
                                soundTimeTv.setText(durationFormatted);
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer.prepareAsync();
                        soundTimeTv.setTag(message.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!message.getPhotoDir().equals("")) {
                    photoIv.setVisibility(View.VISIBLE);

                    // The first height comes from the stored ratio, so the row has its size before
                    // the image arrives; a ratio of 0.75 gives three quarters of dpToPx2(230).
                    int photoHeight = (int) (Utils.dpToPx2(MessageActivity.this, 230) * message.getPhotoRatio());

                    ViewGroup.LayoutParams layoutParams = photoIv.getLayoutParams();
                    layoutParams.height = photoHeight;
                    photoIv.setLayoutParams(layoutParams);

                    // A message that is still uploading already holds its bitmap, so nothing is
                    // loaded from the network.
                    if (message instanceof UploadingMessage) {
                        photoIv.setImageBitmap(((UploadingMessage) message).getPhotoBitmap());
                    } else {
                        Target target = new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                photoIv.setImageBitmap(bitmap);

                                ViewGroup.LayoutParams layoutParams = photoIv.getLayoutParams();
                                // Once the image loads, the height is recomputed from the bitmap's
                                // own height-to-width ratio; a 1200x900 bitmap gives 0.75.
                                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                                layoutParams.height = (int) (Utils.dpToPx2(MessageActivity.this, 230) * ratio);
                                photoIv.setLayoutParams(layoutParams);
                            }

                            @Override
                            public void onBitmapFailed(Drawable drawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        };
                        // Picasso keeps only a weak reference to a Target, so storing it as the
                        // view's tag keeps it alive until the image arrives.
                        photoIv.setTag(target);
                        Picasso.with(MessageActivity.this).load(message.getPhotoDir()).into(target);
                    }

                }
                // Photo, link preview and text are independent here and can all appear on one row.
                if (message.getLinkPreview() != null) {
                    linkPreview.setVisibility(View.VISIBLE);
                    linkPreview.setPreview(message.getLinkPreview());
                }
                if (!message.getMessage().equals("")) {
                    messageCt.setVisibility(View.VISIBLE);
                    messageTv.setText(message.getMessage());
                }
            }



        }

        private void hideViews() {
            for (View v : containers) {
                v.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.cm_photo_imageview)
        void onPhotoClick() {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(message.getPhotoDir());
            Intent intent = new Intent(MessageActivity.this, ShowImagesActivity.class);
            intent.putExtra("photos", photos);
            startActivity(intent);
        }

        @OnClick(R.id.cm_link_preview)
        void onLinkClick() {
            Intent intent = new Intent(MessageActivity.this, TutorialActivity.class);
            intent.putExtra("url", message.getLinkPreview().getUrl());
            startActivity(intent);
        }

        @OnClick(R.id.cm_sound_play_container) void onSoundClick() {
            playSound(this);
        }
    }

    /**
     * Toggles playback per row. Any sound that is playing is stopped first, and if the tapped row
     * was that one, the method ends there. Otherwise this row becomes the playing one: it gets a
     * pause icon, the progress receiver is registered, and AudioPlayService starts with the
     * message's sound address. mPlayIv is copied before stopping because stopPlayingSound clears
     * it.
     */
    private void playSound(MessageHolder holder) {
        ImageView playingIv = mPlayIv;
        if (mPlayIv != null) {
            stopPlayingSound();
        }
        if (playingIv != null && playingIv.equals(holder.playSoundIv)) {
            return;
        }

        mSoundDir = holder.message.getSoundDir();
        mPlayIv = holder.playSoundIv;
        mCurrentTv = holder.soundTimeTv;
        mPlayIv.setImageResource(R.mipmap.ic_spict_pause);
        registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));

        mServiceIntent = new Intent(this, AudioPlayService.class);
        mServiceIntent.putExtra("sound_dir", holder.message.getSoundDir());
        try {
            startService(mServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the pause action to the player service, restores the play icon and clears the
     * playing state; mPlayIv must be non-null on entry. Unregistering throws when the receiver is
     * not registered, and that exception is printed and ignored.
     */
    private void stopPlayingSound() {
        Intent intent = new Intent("com.wellanex.onthego.PAUSE");
        intent.putExtra("pause", "");
        sendBroadcast(intent);

        mPlayIv.setImageResource(R.mipmap.ic_spict_small_play);
        mPlayIv = null;
        mCurrentTv = null;
        mSoundDir = null;
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row for messages whose sender id differs from the logged-in user's. It adds the sender's
     * round profile picture, which opens that user's profile when tapped.
     */
    public class ReceivedMessageHolder extends MessageHolder {

        @Bind(R.id.crm_profile_imageview) ImageView profileIv;

        public ReceivedMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setMessage(Message message) {
            super.setMessage(message);

            Picasso.with(MessageActivity.this).load(message.getProfileImage()).transform(new CircleTransform()).into(profileIv);
        }

        @OnClick(R.id.crm_profile_imageview) void showUser() {
            Intent intent = new Intent(MessageActivity.this, MeActivity.class);
            intent.putExtra("user_id", message.getSenderId());
            startActivity(intent);
        }
    }

    public class SentMessageHolder extends MessageHolder {

        @Bind(R.id.csm_meta_container) LinearLayout metaCt;
        @Bind(R.id.csm_time_textview) TextView timeTv;
        @Bind(R.id.csm_read_textview) TextView readTv;
        @Bind(R.id.csm_sending_imageview) ImageView sendingIv;

        public SentMessageHolder(View itemView) {
            super(itemView);
        }

        /**
         * Shows Read in the info color or Sent in grey, plus the formatted date, and shows the
         * time and read label with the sending icon hidden. SendingMessageHolder and
         * FailedMessageHolder call this first and then hide what they do not use.
         */
        @Override
        public void setMessage(Message message) {
            super.setMessage(message);

            if (message.isRead()) {
                readTv.setText("Read");
                readTv.setTextColor(getResources().getColor(R.color.info_blue));
            } else {
                readTv.setText("Sent");
                readTv.setTextColor(getResources().getColor(R.color.text_color_grey));
            }
            timeTv.setText(message.getFormattedDate());
            sendingIv.setVisibility(View.GONE);

            timeTv.setVisibility(View.VISIBLE);
            readTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row for a local copy in sending. The time and read label are hidden, and if the message
     * still wants its animation, the sending icon slides right by widthDelta over 800 ms and then
     * hides.
     */
    public class SendingMessageHolder extends SentMessageHolder {

        public SendingMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setMessage(final Message message) {
            super.setMessage(message);

            timeTv.setVisibility(View.GONE);
            readTv.setVisibility(View.GONE);

            if (message.isShouldAnimate()) {
                sendingIv.setVisibility(View.VISIBLE);

                // Offsets are absolute pixels: x moves from 1 to widthDelta (540 on a
                // 1080-pixel-wide screen) and y from 1 to 0.
                Animation animation = new TranslateAnimation(1f, widthDelta, 1f, 0f);
                animation.setDuration(800);
                animation.setInterpolator(new AccelerateInterpolator(0.7f));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Updating the checker date when the animation starts holds off a polling
                        // reload while it runs.
                        checker.date = new Date();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the flag means a later rebind shows the row without replaying
                        // the slide.
                        message.setShouldAnimate(false);
                        sendingIv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                sendingIv.startAnimation(animation);
            } else {
                sendingIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for a message in failed. The meta area and the sending icon are hidden and the failed
     * container is shown; tapping it offers Retry or Delete.
     */
    public class FailedMessageHolder extends SentMessageHolder {

        @Bind(R.id.csm_failed_container) LinearLayout container;

        /**
         * The holder's own copy of the bound message, set in setMessage and used by onRetry. It
         * hides the parent's field of the same name.
         */
        private Message message;

        public FailedMessageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setMessage(Message message) {
            super.setMessage(message);
            this.message = message;

            metaCt.setVisibility(View.GONE);
            sendingIv.setVisibility(View.GONE);

            container.setVisibility(View.VISIBLE);
        }

        @OnClick(R.id.csm_failed_container) void onRetry() {
            final String[] options = {"Retry", "Delete"};
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(MessageActivity.this).setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either choice first removes the message from failed. Retry (which 0) then
                    // sends it again through the six-argument sendMessage with transcription off,
                    // which adds a new copy to sending; Delete (which 1) does nothing more.
                    failed.remove(message);
                    mAdapter.notifyDataSetChanged();
                    if (which == 0) {
                        Emoticon emoticon = message.getEmoticon();
                        int emoticonId = emoticon != null ? emoticon.getId() : 0;
                        sendMessage(message.getMessage(), emoticonId, message.getTranscribedMessage(), false, message.getPhotoDir(), message.getSoundDir());
                    }
                }
            }).create();
            dialog.show();
        }
    }

    /**
     * Shows three sections: section 0 is sending, 1 is failed, and any other section (2, since
     * numberOfSections returns 3) is the loaded messages. Failed, sent and sending rows share one
     * layout but use different holders.
     */
    class MessageAdapter extends SectionedRecyclerViewAdapter<MessageHolder, MessageActivity> {

        private static final int SECTION_SENDING = 0;
        private static final int SECTION_FAILED = 1;

        private static final int TYPE_RECEIVED_MESSAGE = 0;
        private static final int TYPE_SENT_MESSAGE = 1;
        private static final int TYPE_FAILED_MESSAGE = 2;
        private static final int TYPE_SENDING_MESSAGE = 3;

        private final int userId;

        public MessageAdapter() {
            super(MessageActivity.this);
            // The logged-in user's id from preferences, not the activity's userId from the intent.
            // It decides whether a loaded message is drawn as received or sent.
            userId = new UserPref(MessageActivity.this).getUserId();
            registerViewForViewType(TYPE_RECEIVED_MESSAGE, R.layout.container_received_message, ReceivedMessageHolder.class);
            registerViewForViewType(TYPE_SENT_MESSAGE, R.layout.container_sent_message, SentMessageHolder.class);
            registerViewForViewType(TYPE_FAILED_MESSAGE, R.layout.container_sent_message, FailedMessageHolder.class);
            registerViewForViewType(TYPE_SENDING_MESSAGE, R.layout.container_sent_message, SendingMessageHolder.class);
        }

        @Override
        public int numberOfSections() {
            return 3;
        }

        @Override
        public int numberOfRows(int section) {
            if (section == SECTION_SENDING) {
                return sending.size();
            } else if (section == SECTION_FAILED) {
                return failed.size();
            } else {
                return messages.size();
            }
        }

        @Override
        public int getItemViewType(int section, int relativePosition) {
            if (section == SECTION_SENDING) {
                return TYPE_SENDING_MESSAGE;
            } else if (section == SECTION_FAILED) {
                return TYPE_FAILED_MESSAGE;
            } else {
                if (messages.get(relativePosition).getSenderId() != userId) {
                    return TYPE_RECEIVED_MESSAGE;
                } else {
                    return TYPE_SENT_MESSAGE;
                }
            }
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int section, int relativePosition) {
            if (section == SECTION_SENDING) {
                holder.setMessage(sending.get(relativePosition));
            } else if (section == SECTION_FAILED) {
                holder.setMessage(failed.get(relativePosition));
            } else {
                holder.setMessage(messages.get(relativePosition));
                // Binding the last loaded row requests the next page while more may exist; with 40
                // messages held, binding index 39 calls loadMessages(40, 20). The loading flag
                // keeps repeated binds from starting parallel requests.
                if (relativePosition == messages.size() - 1 && !allLoaded) {
                    loadMessages(messages.size(), 20);
                }
            }
        }
    }

    /**
     * Callback that loadMessages runs when a load finishes, or at once when the load is skipped
     * because another is running.
     */
    private interface OnLoadingDone {
        void onDone();
    }
}
