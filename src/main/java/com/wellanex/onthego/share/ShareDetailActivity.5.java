package com.wellanex.onthego.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;
import com.wellanex.onthego.general.BaseActivity;
import com.wellanex.onthego.general.ShowImagesActivity;
import com.wellanex.onthego.notebook.AddMySentenceActivity;
import com.wellanex.onthego.objects.Share;
import com.wellanex.onthego.objects.ShareReview;
import com.wellanex.onthego.objects.User;
import com.wellanex.onthego.objects.otg_class.OTGClass;
import com.wellanex.onthego.share.views.ShareRecordingView;
import com.wellanex.onthego.utils.MSRange;
import com.wellanex.onthego.utils.Utils;
import com.wellanex.onthego.utils.recorder.CustomAudioRecorder;
import com.wellanex.onthego.utils.ui.RecordingView;
import java.util.ArrayList;

public class ShareDetailActivity extends BaseActivity {

    // Play media files
    private ImageView mPlayBut;
    private Intent mServiceIntent;
    private SeekBar mSeekbar;
    private ProgressBar mSeekBarProgressBar;
    private TextView mCurrentTimeTv, mTotalTimeTv;
    private BroadcastReceiver broadcastReceiver;
    private boolean boolMusicPlaying = false, boolMusicPaused = false, mBroadcastIsRegistered;
    private ImageView mSpictIv;


    // Buttons
    @Bind(R.id.asd_add_emoticon)
    ImageView emoticonInputView;

    // MediaRecorder
    private CustomAudioRecorder mCustomAudioRecorder;
    private ShareRecordingView mRecordingView;
    private MediaPlayer mMediaPlayer;
    @Bind(R.id.asd_msg_edittext)
    EditText msgEt;
    @Bind(R.id.asd_emoticon_preview)
    Preview mEmoticonPreview;

    @Bind(R.id.asd_emoticon_input_view)
    EmoticonSelectionView mEmoticonSelectionView;

    // Other objects
    private boolean mRecorded, skipTextChange;
    private MSRange replyUserRange;
    private ArrayList<User> taggedUsers;
    private ArrayList<OTGClass> taggedClasses;
    private ArrayList<MSRange> taggedUserRanges, taggedClassRanges;
    private ShareReview replyingReview = null;
    private Share share;
    private ShareReviewAdapter mAdapter;


    /*****************
     * REVIEW ACTIONS
     *****************/

    @OnClick(R.id.compress_reply_play_button)
    public void onMediaClick() {
        // When there is no player, this takes the play branch.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pauseMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_play_recorded);
        } else {
            playMediaPlayer();
            mRecordingView.playBt.setImageResource(R.mipmap.ic_pause_recorded);
        }
    }

    @OnClick(R.id.asd_recording_layout_x_button)
    public void cancelAudio() {
        // The screen returns to its pre-recording layout. mRecorded is cleared so the text watcher
        // shows the record button again when the text is empty.
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        slideMenuDown(mRecordingView.container);
        deleteFiles();

        ImageView imageView = (ImageView) findViewById(R.id.asd_camera_button);
        imageView.setImageResource(R.mipmap.ic_camera_grey);
        findViewById(R.id.asd_record_imagebutton).setVisibility(View.VISIBLE);
        findViewById(R.id.asd_post_button).setVisibility(View.GONE);
        emoticonInputView.setVisibility(View.VISIBLE);
        mRecorded = false;
    }

    @OnClick(R.id.asd_recording_layout_done_button)
    public void doneRecording() {
        // A running recorder is paused first. The review is added only in the pause callback, so
        // it uses the completed file. Otherwise it is added at once.
        if (mCustomAudioRecorder != null && !mCustomAudioRecorder.isPaused()) {
            try {
                mCustomAudioRecorder.pause(new CustomAudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String activeRecordFileName) {
                        addAudioReview();
                    }

                    @Override
                    public void onException(Exception e) {
                        Crashlytics.log(e.toString());
                        e.printStackTrace();
                        Log.e("Share Detail Activity", "Final pause in use error");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
        } else {
            addAudioReview();
        }
        // This runs without waiting for the pause callback, so the view resets before the review
        // may be added.
        resetTimer();
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        mRecorded = true;
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
        if (mRecordingView.container.getVisibility() == View.VISIBLE) {
            slideMenuDown(mRecordingView.container);
        }
    }

    /********************************************
     * AUDIO PLAYBACK AND RECORDING IMPLEMENTATION
     ********************************************/

    @OnClick(R.id.asd_record_imagebutton)
    public void onRecordingClick() {
        // This is a state machine: INITIALIZED goes to RECORDING, RECORDING goes to STOPPED, and
        // STOPPED resumes to RECORDING. It does not reset in any state.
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

    @OnClick(R.id.arl_reset_button)
    public void onResetClick() {
        resetTimer();
        deleteFiles();
        mRecordingView.setState(RecordingView.RecordingViewState.INITIALIZED);
    }

    private void playButtonPressed() {
        if (mPlayBut != null) {
            // The two flags encode three states. Neither set starts playback, playing without
            // pause pauses, and paused resumes. mPlayBut takes priority over mSpictIv when both
            // are set.
            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                // The view tag picks between the share-styled icons and the blue icons.
                if (mPlayBut.getTag() != null && mPlayBut.getTag().equals("SharePlayButton"))
                    mPlayBut.setImageResource(R.mipmap.ic_share_pause);
                else
                    mPlayBut.setImageResource(R.mipmap.ic_pause_blue);

                playAudioService();
            } else {
                if (!boolMusicPaused) {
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
        } else if (mSpictIv != null) {
            if (!boolMusicPlaying && !boolMusicPaused) {
                boolMusicPlaying = true;
                mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);

                playAudioService();
            } else {
                if (!boolMusicPaused) {
                    mSpictIv.setImageResource(R.mipmap.ic_spict_play);

                    pauseAudioService();
                } else {
                    mSpictIv.setImageResource(R.mipmap.ic_new_spict_pause);

                    resumeAudioService();
                }
            }
        }
    }

    private void stopButtonPressed() {
        // This acts only while playback is active. stopAudioService then clears both flags.
        if (boolMusicPlaying) {
            boolMusicPlaying = true;
            if (mPlayBut != null) {
                if (mPlayBut.getId() == R.id.csp_play_button) {
                    mPlayBut.setImageResource(R.mipmap.ic_share_play);
                } else {
                    mPlayBut.setImageResource(R.mipmap.ic_play_blue);
                }
                // The view references are dropped so the next playback must bind fresh views.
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
            if (mSpictIv != null) {
                mSpictIv.setImageResource(R.mipmap.ic_spict_play);
                // The spict icon is moved back to the centre, and the bottom and right alignment
                // rules are cleared.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSpictIv.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                mSpictIv.setLayoutParams(params);

                mSpictIv = null;
            }
            if (mCurrentTimeTv != null) {
                mCurrentTimeTv.setText("00:00");
            }
            if (mTotalTimeTv != null) {
                mTotalTimeTv.setText("00:00");
            }
        }
    }

    /**
     * Pause and resume send the same action. Only pause carries the "pause" extra, and the service
     * is expected to tell them apart by it.
     */
    private void pauseAudioService() {
        boolMusicPaused = true;
        Intent pauseIntent = new Intent("com.wellanex.onthego.PAUSE");
        pauseIntent.putExtra("pause", "");
        sendBroadcast(pauseIntent);
    }

    private void resumeAudioService() {
        boolMusicPaused = false;
        Intent pauseIntent = new Intent("com.wellanex.onthego.PAUSE");
        sendBroadcast(pauseIntent);
    }

    private void stopAudioService() {
        // The registered flag guards against unregistering twice, which makes unregisterReceiver
        // throw.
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

            // mSeekbar must be set before this call, or the listener setup throws after the
            // service has already started. The exception is caught, and the receiver is still
            // registered below.
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A seek is broadcast only when the drag ends, not on every progress change.
                    int seekPostition = seekBar.getProgress();
                    Intent pauseIntent = new Intent("com.wellanex.onthego.PAUSE");
                    pauseIntent.putExtra("seek", seekPostition);
                    sendBroadcast(pauseIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerReceiver(broadcastReceiver, new IntentFilter("com.wellanex.onthego.lectures.seekprogress"));
        mBroadcastIsRegistered = true;
    }


    /****************
     * EMOTICON STUFF
     ****************/

    @SuppressLint("WrongViewCast")
    @OnClick(R.id.asd_add_emoticon)
    void startAddingEmoticon() {
        // Only class members may add emoticons. The keyboard is hidden so the selection view is
        // not covered.
        if (!share.isJoinedToClass(this)) {
            Utils.createAlert(this, "Only members can post reviews.");
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(findViewById(R.id.asd_msg_edittext).getWindowToken(), 0);
            findViewById(R.id.asd_msg_edittext).clearFocus();
            mEmoticonSelectionView.setVisibility(View.VISIBLE);
        }
    }

    private void stopAddingEmoticon() {
        mEmoticonSelectionView.setVisibility(View.GONE);
        mEmoticonPreview.setVisibility(View.GONE);
    }

    /************
     * CLICK LISTENERS
     ************/

    class OnAddMySentenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Answers.getInstance().logCustom(new CustomEvent("Whiteboard To MySentences")
                    .putCustomAttribute("id", share.getShareId()));

            Intent myIntent = new Intent(ShareDetailActivity.this, AddMySentenceActivity.class);
            // An empty title means the comment text is sent as the original, with no translation
            // extra.
            if (share.getTitle().equals("")) {
                myIntent.putExtra("original", share.getComment());
            } else {
                myIntent.putExtra("original", share.getTitle());
                myIntent.putExtra("translated", share.getTranslatedTitle());
            }
            startActivity(myIntent);
        }
    }

    class CommentTextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, final int start, int before, final int count) {
            // Programmatic setText from the delayed removal below sets this flag, so that one
            // callback skips the tag bookkeeping. The flag is cleared after a single skipped call.
            if (skipTextChange) {
                skipTextChange = false;
                return;
            }

            if (count != 0) {
                // This fires only when the inserted text is exactly "@". Pasting a longer string
                // that contains "@" does not open the dialog.
                if (s.subSequence(start, start + count).toString().equals("@")) {
                    View alertView = Utils.createInfoDialog(ShareDetailActivity.this, "Tag people or class?");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareDetailActivity.this);
                    builder.setView(alertView);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    ((Button) alertView.findViewById(R.id.dai_ok_button)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent myIntent = new Intent(ShareDetailActivity.this, TagFriendClassActivity.class);
                            // Request code 5 identifies the tag picker result.
                            startActivityForResult(myIntent, 5);
                        }
                    });
                    alertView.findViewById(R.id.dai_vertical_border).setVisibility(View.VISIBLE);
                    Button cancelButton = (Button) alertView.findViewById(R.id.dai_cancel_button);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            MSRange removalRange;
            MSRange defaultRemovalRange = null;
            if (replyUserRange != null) {
                if (replyUserRange.intersects(start + before, start + before - count)) {
                    replyingReview = null;
                    // The reply prefix is touched, so the whole prefix is cut. The upper bound is
                    // moved by the length change already applied. For example, with range [0,5)
                    // and one character deleted (before 1, count 0), the cut is [0,4).
                    removalRange = new MSRange(replyUserRange.getLower(), replyUserRange.getUpper() - before + count);
                    replyUserRange = null;
                } else {
                    removalRange = defaultRemovalRange;
                }
            } else {
                removalRange = defaultRemovalRange;
            }

            // taggedUsers and taggedUserRanges are parallel lists and must stay the same length
            // and order. The loop is bounded by one list and indexes the other.
            for (int i = 0; i < taggedUsers.size(); i++) {
                MSRange taggedUserRange = taggedUserRanges.get(i);
                if (taggedUserRange.intersects(start + before, start + before - count)) {
                    taggedUsers.remove(i);
                    taggedUserRanges.remove(i);
                    // This steps back after removing so the entry that shifted into slot i is not
                    // skipped.
                    i--;
                    int removalLength = before - count;
                    // If several tags are hit by one edit, only the last one's removal range is
                    // kept.
                    removalRange = new MSRange(taggedUserRange.getLower(), taggedUserRange.getUpper() - removalLength);
                    continue;
                }
                // Tags after the edit point shift by count minus before. For example, inserting 2
                // characters at 3 moves [10,15) to [12,17). The count == 0 branch gives the same
                // result as the general formula.
                if (taggedUserRange.getLower() > start) {
                    if (count == 0) {
                        taggedUserRange.setLower(taggedUserRange.getLower() - before);
                        taggedUserRange.setUpper(taggedUserRange.getUpper() - before);
                    } else {
                        taggedUserRange.setLower(taggedUserRange.getLower() + count - before);
                        taggedUserRange.setUpper(taggedUserRange.getUpper() + count - before);
                    }
                }
            }

            // This is the same bookkeeping as the user tags, for the parallel taggedClasses and
            // taggedClassRanges lists.
            for (int i = 0; i < taggedClassRanges.size(); i++) {
                MSRange taggedClassRange = taggedClassRanges.get(i);
                if (taggedClassRange.intersects(start + before, start + before - count)) {
                    taggedClasses.remove(i);
                    taggedClassRanges.remove(i);
                    i--;
                    int removalLength = before - count;
                    removalRange = new MSRange(taggedClassRange.getLower(), taggedClassRange.getUpper() - removalLength);
                    continue;
                }
                if (taggedClassRange.getLower() > start) {
                    if (count == 0) {
                        taggedClassRange.setLower(taggedClassRange.getLower() - before);
                        taggedClassRange.setUpper(taggedClassRange.getUpper() - before);
                    } else {
                        taggedClassRange.setLower(taggedClassRange.getLower() + count - before);
                        taggedClassRange.setUpper(taggedClassRange.getUpper() + count - before);
                    }
                }
            }


            // The post button replaces the record and emoticon buttons whenever there is text or a
            // finished recording.
            if (s.toString().equals("") &&
                    !mRecorded) {
                findViewById(R.id.asd_record_imagebutton).setVisibility(View.VISIBLE);
                findViewById(R.id.asd_post_button).setVisibility(View.GONE);
                emoticonInputView.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.asd_record_imagebutton).setVisibility(View.GONE);
                findViewById(R.id.asd_post_button).setVisibility(View.VISIBLE);
                emoticonInputView.setVisibility(View.GONE);
            }

            if (removalRange != null) {
                final MSRange range = removalRange;
                // The cut is posted after 100 ms so the text is replaced outside this callback,
                // not while the EditText is still dispatching the change. It may fail if the text
                // changed in between, so the exception is logged with the text and bounds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            skipTextChange = true;
                            String currentText = msgEt.getText().toString();
                            String reducedText = currentText.substring(0, range.getLower()) + currentText.substring(range.getUpper());
                            msgEt.setText(reducedText);
                            msgEt.setSelection(range.getLower());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            Crashlytics.log(msgEt.getText().toString() + " " + range.getLower() + " " + range.getUpper());
                        }
                    }
                }, 100);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            // All colour spans are dropped and rebuilt from the current ranges, so the highlight
            // always follows the shifted or removed tags.
            ForegroundColorSpan[] foregroundSpans = s.getSpans(0, length, ForegroundColorSpan.class);
            try {
                for (int i = 0; i < foregroundSpans.length; i++) {
                    s.removeSpan(foregroundSpans[i]);
                }

                if (replyUserRange != null) {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), replyUserRange.getLower(), replyUserRange.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                for (MSRange taggedRange : taggedUserRanges) {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), taggedRange.getLower(), taggedRange.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                for (MSRange taggedRange : taggedClassRanges) {
                    s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF06ACEE")), taggedRange.getLower(), taggedRange.getUpper(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ShareReviewPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Each clickable view's tag holds its adapter position as an Integer.
            ShareReview clickedReview = mAdapter.getItem((Integer) view.getTag());

            ArrayList<String> photoUrls = new ArrayList<>();
            photoUrls.add(clickedReview.getPhotoDir());

            Intent myIntent = new Intent(ShareDetailActivity.this, ShowImagesActivity.class);
            myIntent.putExtra("photos", photoUrls);
            startActivity(myIntent);
        }
    }

    class ShareReviewReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ShareReview clickedReview = mAdapter.getItem((Integer) view.getTag());

            EditText textField = (EditText) findViewById(R.id.asd_msg_edittext);
            String tag = clickedReview.getUsername();
            String currentText = textField.getText().toString();
            // An existing reply prefix is stripped before the new one is added, so only one name
            // ever leads the text.
            currentText = replyingReview != null ? currentText.substring(replyUserRange.getUpper()) : currentText;
            replyingReview = clickedReview;
            // The range covers the name plus the following space. For example, for "anna" it is
            // [0,5).
            replyUserRange = new MSRange(0, replyingReview.getUsername().length() + 1);
            textField.setText(tag + " " + currentText);
            textField.requestFocus();
            try {
                // The cursor is placed just after the prefix.
                textField.setSelection(replyUserRange.getUpper());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(findViewById(R.id.asd_msg_edittext), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
