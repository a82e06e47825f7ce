/*
 * Drives the recording panel UI through three states. The constructor binds the views from a
 * container layout and hides the progress bar, play button and done button. setState then shows,
 * hides and relabels views for the chosen state. The editting flag only matters on entering
 * STOPPED, where it decides whether cancel and done appear, so setEditting must be called before
 * setState to take effect.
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

public class RecordingView {
    /**
     * Each value has its own branch in setState; a state added here would change nothing on screen
     * until it gets one.
     */
    public enum RecordingViewState {
        INITIALIZED,
        RECORDING,
        STOPPED
    }

    /**
     * Public and writable; assigning it directly skips all the view updates that setState
     * performs.
     */
    public RecordingViewState state;

    @Bind(R.id.cr_message_textview) public TextView messageTv;
    @Bind(R.id.cr_progress_bar) public ProgressBar progressBar;
    @Bind(R.id.cr_recording_button_container) public LinearLayout recordingContainer;
    @Bind(R.id.cr_recording_button) public TextView recordingBt;
    @Bind(R.id.cr_recording_timer) public TextView recordingTimerTv;
    @Bind(R.id.cr_button_container) public LinearLayout buttonContainer;
    @Bind(R.id.cr_left_placeholder) public View leftPlaceholder;
    @Bind(R.id.cr_right_placeholder) public View rightPlaceholder;
    @Bind(R.id.cr_cancel_button) public TextView cancelTv;
    @Bind(R.id.cr_play_button_container) public LinearLayout playBtContainer;
    @Bind(R.id.cr_play_button) public ImageView playBt;
    @Bind(R.id.cr_done_button) public TextView doneTv;
    public LinearLayout container;

    private boolean editting;

    /**
     * The container must be a LinearLayout (the cast throws otherwise) containing every bound id;
     * binding comes first because the following lines use the bound fields.
     */
    public RecordingView(View container) {
        ButterKnife.bind(this, container);
        this.container = (LinearLayout) container;

        // This starting look hides only three views and leaves the rest as the layout defines
        // them; it does not run the full INITIALIZED branch of setState.
        progressBar.setVisibility(View.GONE);
        playBtContainer.setVisibility(View.GONE);
        doneTv.setVisibility(View.GONE);

        state = RecordingViewState.INITIALIZED;
        editting = false;

    }

    public void setState(RecordingViewState state) {
        this.state = state;

        // RECORDING hides the message and cancel, shows progress and the timer, and turns the
        // button background red.
        if (state == RecordingViewState.RECORDING) {
            messageTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recordingContainer.setBackgroundResource(R.drawable.background_round_record_red);
            recordingBt.setText("Recording");
            recordingTimerTv.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.GONE);
        } else if (state == RecordingViewState.STOPPED) {
            // STOPPED leaves the progress bar and timer as recording left them, and removes the
            // placeholders so the play button fits into the row.
            leftPlaceholder.setVisibility(View.GONE);
            rightPlaceholder.setVisibility(View.GONE);
            recordingBt.setText("Reset");
            playBtContainer.setVisibility(View.VISIBLE);

            // When editting is true both cancel and done stay hidden; otherwise both are shown.
            if (editting) {
                cancelTv.setVisibility(View.GONE);
                doneTv.setVisibility(View.GONE);
            } else {
                cancelTv.setVisibility(View.VISIBLE);
                doneTv.setVisibility(View.VISIBLE);
            }
        } else if (state == RecordingViewState.INITIALIZED) {
            // INITIALIZED undoes the recording changes: progress reset to 0 and hidden, blue
            // background, timer hidden, placeholders back, play and done hidden.
            messageTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            recordingContainer.setBackgroundResource(R.drawable.background_round_record_blue);
            recordingTimerTv.setVisibility(View.GONE);
            leftPlaceholder.setVisibility(View.VISIBLE);
            rightPlaceholder.setVisibility(View.VISIBLE);
            recordingBt.setText("Start");
            playBtContainer.setVisibility(View.GONE);
            doneTv.setVisibility(View.GONE);
        }
    }

    public boolean isEditting() {
        return editting;
    }

    /**
     * Only stores the flag; views change on the next setState(STOPPED).
     */
    public void setEditting(boolean editting) {
        this.editting = editting;
    }
}
