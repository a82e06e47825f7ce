/*
 * Connects a RecordingView to the fourteen views of its recording panel. bind finds each view by
 * id in source and stores it in the matching field of the target, and unbind clears all fourteen
 * fields. Every lookup goes through findRequiredView, so bind fails if any of these ids is missing
 * from the layout. castView also fails when a found view is not the field's declared type, such as
 * a Switch or ProgressBar.
 */
package com.wellanex.onthego.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class RecordingView$$ViewBinder<T extends com.wellanex.onthego.message.RecordingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field for the error raised when the id is missing or the view has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.cr_message_textview, "field 'messageTv'");
    target.messageTv = finder.castView(view, R.id.cr_message_textview, "field 'messageTv'");
    view = finder.findRequiredView(source, R.id.cr_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.cr_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "field 'recordingContainer'");
    target.recordingContainer = finder.castView(view, R.id.cr_recording_button_container, "field 'recordingContainer'");
    view = finder.findRequiredView(source, R.id.cr_recording_button, "field 'recordingBt'");
    target.recordingBt = finder.castView(view, R.id.cr_recording_button, "field 'recordingBt'");
    view = finder.findRequiredView(source, R.id.cr_recording_timer, "field 'recordingTimerTv'");
    target.recordingTimerTv = finder.castView(view, R.id.cr_recording_timer, "field 'recordingTimerTv'");
    view = finder.findRequiredView(source, R.id.cr_button_container, "field 'buttonContainer'");
    target.buttonContainer = finder.castView(view, R.id.cr_button_container, "field 'buttonContainer'");
    view = finder.findRequiredView(source, R.id.cr_left_placeholder, "field 'leftPlaceholder'");
    // The two placeholders are plain View fields, so the found view is stored as it is, with no
    // cast.
    target.leftPlaceholder = view;
    view = finder.findRequiredView(source, R.id.cr_right_placeholder, "field 'rightPlaceholder'");
    target.rightPlaceholder = view;
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "field 'cancelTv'");
    target.cancelTv = finder.castView(view, R.id.cr_cancel_button, "field 'cancelTv'");
    view = finder.findRequiredView(source, R.id.cr_play_button_container, "field 'playBtContainer'");
    target.playBtContainer = finder.castView(view, R.id.cr_play_button_container, "field 'playBtContainer'");
    view = finder.findRequiredView(source, R.id.cr_play_button, "field 'playBt'");
    target.playBt = finder.castView(view, R.id.cr_play_button, "field 'playBt'");
    view = finder.findRequiredView(source, R.id.cr_done_button, "field 'doneTv'");
    target.doneTv = finder.castView(view, R.id.cr_done_button, "field 'doneTv'");
    view = finder.findRequiredView(source, R.id.cr_transcribe_container, "field 'transcribeCt'");
    target.transcribeCt = finder.castView(view, R.id.cr_transcribe_container, "field 'transcribeCt'");
    // transcribeCt and transcribeSwitch are package-private in RecordingView, so these assignments
    // rely on the binder sitting in the same package.
    view = finder.findRequiredView(source, R.id.cr_transcribe_switch, "field 'transcribeSwitch'");
    target.transcribeSwitch = finder.castView(view, R.id.cr_transcribe_switch, "field 'transcribeSwitch'");
  }

  /**
   * Leaves container and state untouched; only the fields set in bind are cleared.
   */
  @Override public void unbind(T target) {
    target.messageTv = null;
    target.progressBar = null;
    target.recordingContainer = null;
    target.recordingBt = null;
    target.recordingTimerTv = null;
    target.buttonContainer = null;
    target.leftPlaceholder = null;
    target.rightPlaceholder = null;
    target.cancelTv = null;
    target.playBtContainer = null;
    target.playBt = null;
    target.doneTv = null;
    target.transcribeCt = null;
    target.transcribeSwitch = null;
  }
}
