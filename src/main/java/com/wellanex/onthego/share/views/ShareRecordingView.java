/*
 * Adds a reset label to the shared recording controls and changes which controls each recording
 * state shows. setState lets RecordingView apply its layout first and then overrides it. Reset is
 * hidden in every state except STOPPED, where the record button also reads Resume.
 */
package com.wellanex.onthego.share.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.RecordingView;

public class ShareRecordingView extends RecordingView {

    @Bind(R.id.csr_reset_textview)
    public TextView resetTv;

    public ShareRecordingView(View view) {
        super(view);
    }

    @Override
    public void setState(RecordingViewState state) {
        super.setState(state);

        // Hidden at the start of every call, so only the STOPPED branch can show it.
        this.resetTv.setVisibility(View.GONE);
        if (state == RecordingViewState.RECORDING) {
            playBtContainer.setVisibility(View.GONE);
            doneTv.setVisibility(View.GONE);
            leftPlaceholder.setVisibility(View.VISIBLE);
            rightPlaceholder.setVisibility(View.VISIBLE);
        } else if (state == RecordingViewState.STOPPED) {
            this.recordingBt.setText("Resume");
            this.resetTv.setVisibility(View.VISIBLE);
        }
    }
}
