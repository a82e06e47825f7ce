/*
 * Controller for the lecture recording panel: it wraps an inflated LinearLayout, binds its buttons
 * and labels, and switches their visibility, text, color and clickability by a four-value state.
 * Callers drive it through setState; the class handles no clicks and keeps no timer.
 */
package com.wellanex.onthego.utils.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LectureRecordingView {
    public enum RecordingViewState {
        INITIALIZED, RECORDING, STOPPED, FINISHED
    }

    /**
     * The view must be the bound layout's root and a LinearLayout, since it is cast to one for
     * container.
     */
    public LectureRecordingView(View view) {
        ButterKnife.bind(this, view);

        container = (LinearLayout) view;

        // Only these three are hidden here and setState is not called, so every other view starts
        // as the layout declares it even though state reads INITIALIZED.
        progressBar.setVisibility(View.GONE);
        playBtContainer.setVisibility(View.GONE);
        doneTv.setVisibility(View.GONE);

        state = RecordingViewState.INITIALIZED;
    }

    /**
     * Each branch touches only the views it names; any other view keeps what the previous state
     * left.
     */
    public void setState(RecordingViewState state) {
        this.state = state;

        // RECORDING shows the red background, progress bar, timer and placeholders, hides message,
        // finish, cancel, play and done, and labels the button Recording.
        if (state == RecordingViewState.RECORDING) {
            finishTv.setVisibility(View.GONE);
            messageTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recordingContainer.setBackgroundResource(R.drawable.background_round_record_red);
            recordingTimerTv.setVisibility(View.VISIBLE);
            leftPlaceholder.setVisibility(View.VISIBLE);
            rightPlaceholder.setVisibility(View.VISIBLE);
            recordingBt.setText("Recording");
            playBtContainer.setVisibility(View.GONE);
            doneTv.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
        } else if (state == RecordingViewState.STOPPED) {
            finishTv.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText("Tap Finish button to stop recording, play and post.");
            leftPlaceholder.setVisibility(View.GONE);
            rightPlaceholder.setVisibility(View.GONE);
            recordingBt.setText("Resume");
            playBtContainer.setVisibility(View.VISIBLE);
            playBt.setAlpha(0.3f);
            playBt.setClickable(false);
            doneTv.setVisibility(View.VISIBLE);
        } else if (state == RecordingViewState.INITIALIZED) {
            finishTv.setVisibility(View.GONE);
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText("Tap to record. Limited to 5 minutes");
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            recordingContainer.setBackgroundResource(R.drawable.background_round_record_blue);
            recordingTimerTv.setVisibility(View.GONE);
            leftPlaceholder.setVisibility(View.VISIBLE);
            rightPlaceholder.setVisibility(View.VISIBLE);
            playBtContainer.setVisibility(View.GONE);
            doneTv.setVisibility(View.GONE);
            recordingBt.setText("Start");

            recordingContainer.setAlpha(1f);
            recordingContainer.setClickable(true);
            finishTv.setAlpha(1f);
            finishTv.setClickable(true);
        } else if (state == RecordingViewState.FINISHED) {
            playBt.setClickable(true);
            playBt.setAlpha(1f);

            recordingContainer.setAlpha(0.3f);
            recordingContainer.setClickable(false);
            finishTv.setAlpha(0.3f);
            finishTv.setClickable(false);
        }
    }

    @Bind(R.id.clr_message_textview) public TextView messageTv;
    @Bind(R.id.clr_progress_bar) public ProgressBar progressBar;
    @Bind(R.id.clr_recording_button_container) public LinearLayout recordingContainer;
    @Bind(R.id.clr_recording_button) public TextView recordingBt;
    @Bind(R.id.clr_recording_timer) public TextView recordingTimerTv;
    @Bind(R.id.clr_finish_button) public TextView finishTv;
    @Bind(R.id.clr_button_container) public LinearLayout buttonContainer;
    @Bind(R.id.clr_left_placeholder) public View leftPlaceholder;
    @Bind(R.id.clr_right_placeholder) public View rightPlaceholder;
    @Bind(R.id.clr_cancel_button) public TextView cancelTv;
    @Bind(R.id.clr_play_button_container) public LinearLayout playBtContainer;
    @Bind(R.id.clr_play_button) public ImageView playBt;
    @Bind(R.id.clr_done_button) public TextView doneTv;

    public LinearLayout container;

    public RecordingViewState state;
}
