/*
 * Wraps an inflated recording panel and switches its widgets between three display states. The
 * constructor binds the widgets, keeps the root as container and shows the INITIALIZED layout.
 * Callers then drive the panel through setState and may read state, container and the public
 * widgets directly. setState only changes visibility, text and background; it starts or stops no
 * recording or timer.
 */
package com.wellanex.onthego.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class RecordingView {

    public enum RecordingViewState {
        INITIALIZED,
        RECORDING,
        STOPPED,
    }

    @Bind(R.id.cr_message_textview)
    public TextView messageTv;
    @Bind(R.id.cr_progress_bar)
    public ProgressBar progressBar;
    @Bind(R.id.cr_recording_button_container)
    public LinearLayout recordingContainer;
    @Bind(R.id.cr_recording_button)
    public TextView recordingBt;
    @Bind(R.id.cr_recording_timer)
    public TextView recordingTimerTv;

    @Bind(R.id.cr_button_container)
    public LinearLayout buttonContainer;
    @Bind(R.id.cr_left_placeholder)
    public View leftPlaceholder;
    @Bind(R.id.cr_right_placeholder)
    public View rightPlaceholder;
    @Bind(R.id.cr_cancel_button)
    public TextView cancelTv;
    @Bind(R.id.cr_play_button_container)
    public LinearLayout playBtContainer;
    @Bind(R.id.cr_play_button)
    public ImageView playBt;
    @Bind(R.id.cr_done_button)
    public TextView doneTv;

    public LinearLayout container;
    public RecordingViewState state;

    @Bind(R.id.cr_transcribe_container)
    LinearLayout transcribeCt;
    @Bind(R.id.cr_transcribe_switch)
    Switch transcribeSwitch;

    public RecordingView(View view) {
        ButterKnife.bind(this, view);

        // The cast requires the root passed in to be a LinearLayout, otherwise construction throws
        // ClassCastException.
        this.container = (LinearLayout)view;

        // Sets the starting visibility before state is marked INITIALIZED. The transcribe row is
        // hidden here, and setState never shows it again.
        progressBar.setVisibility(View.GONE);
        playBtContainer.setVisibility(View.GONE);
        doneTv.setVisibility(View.GONE);
        state = RecordingViewState.INITIALIZED;

        transcribeCt.setVisibility(View.GONE);
    }

    /**
     * Each branch sets only some widgets, so the result depends on the previous state. For
     * example, STOPPED keeps the red background, progress bar and timer from RECORDING, and only
     * INITIALIZED restores them.
     */
    public void setState(RecordingViewState state) {
        this.state = state;

        if (state == RecordingViewState.RECORDING) {
            messageTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recordingContainer.setBackgroundResource(R.drawable.background_round_record_red);
            recordingBt.setText("Recording");
            recordingTimerTv.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.GONE);   // In recording, hide cancel button
        }
        else if (state == RecordingViewState.STOPPED) {
            // Stopping shows cancel again along with the play and done buttons, and removes the
            // placeholders so those buttons take their space; the record button becomes Reset.
            cancelTv.setVisibility(View.VISIBLE);

            leftPlaceholder.setVisibility(View.GONE);
            rightPlaceholder.setVisibility(View.GONE);
            recordingBt.setText("Reset");
            playBtContainer.setVisibility(View.VISIBLE);
            doneTv.setVisibility(View.VISIBLE);
        }
        else if (state == RecordingViewState.INITIALIZED) {
            messageTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Resets progress to 0 so the next recording starts from an empty bar.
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
}
