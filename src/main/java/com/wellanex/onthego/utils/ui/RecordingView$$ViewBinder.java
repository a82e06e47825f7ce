/*
 * Butter Knife binder that fills RecordingView's twelve view fields from a layout and clears them
 * again. bind looks up each id under source through the Finder, which throws with the quoted field
 * description if the view is missing. It then casts the view to the field's declared type. unbind
 * nulls exactly the same fields, so the RecordingView stops holding the views.
 */
package com.wellanex.onthego.utils.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class RecordingView$$ViewBinder<T extends RecordingView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object passed to ButterKnife.bind (here the container view); the Finder hides
   * whether views are searched in a view, activity or dialog.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The reused local only carries each looked-up view to its cast; a wrong widget type in the
    // layout fails at castView, not at lookup.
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
    // The placeholder fields are declared as plain View, so the found view is assigned without a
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
  }

  /**
   * After this, any RecordingView method that touches these fields, including setState, would hit
   * a null view.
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
  }
}
