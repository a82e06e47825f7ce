/*
 * ButterKnife binder for LectureRecordingView. bind looks up each of the thirteen annotated views
 * by id inside the given source view and assigns it to the target's public field, casting it to
 * that field's widget type; unbind sets the same fields back to null. LectureRecordingView calls
 * ButterKnife.bind at the start of its constructor, which reaches this class, so every field is
 * set before the constructor touches progressBar and the others.
 */
package com.wellanex.onthego.utils.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LectureRecordingView$$ViewBinder<T extends LectureRecordingView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails at once if an id is missing from the layout, and castView fails if
    // the view is not of the expected class; the string names the field in either error message.
    view = finder.findRequiredView(source, R.id.clr_message_textview, "field 'messageTv'");
    target.messageTv = (TextView) finder.castView(view, R.id.clr_message_textview, "field 'messageTv'");
    view = finder.findRequiredView(source, R.id.clr_progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.clr_progress_bar, "field 'progressBar'");
    // recordingContainer and buttonContainer must be LinearLayouts in the layout, and playBt must
    // be an ImageView rather than a TextView.
    view = finder.findRequiredView(source, R.id.clr_recording_button_container, "field 'recordingContainer'");
    target.recordingContainer = (LinearLayout) finder.castView(view, R.id.clr_recording_button_container, "field 'recordingContainer'");
    view = finder.findRequiredView(source, R.id.clr_recording_button, "field 'recordingBt'");
    target.recordingBt = (TextView) finder.castView(view, R.id.clr_recording_button, "field 'recordingBt'");
    view = finder.findRequiredView(source, R.id.clr_recording_timer, "field 'recordingTimerTv'");
    target.recordingTimerTv = (TextView) finder.castView(view, R.id.clr_recording_timer, "field 'recordingTimerTv'");
    view = finder.findRequiredView(source, R.id.clr_finish_button, "field 'finishTv'");
    target.finishTv = (TextView) finder.castView(view, R.id.clr_finish_button, "field 'finishTv'");
    view = finder.findRequiredView(source, R.id.clr_button_container, "field 'buttonContainer'");
    target.buttonContainer = (LinearLayout) finder.castView(view, R.id.clr_button_container, "field 'buttonContainer'");
    // The two placeholders are kept as plain View, so any widget type works for them.
    view = finder.findRequiredView(source, R.id.clr_left_placeholder, "field 'leftPlaceholder'");
    target.leftPlaceholder = view;
    view = finder.findRequiredView(source, R.id.clr_right_placeholder, "field 'rightPlaceholder'");
    target.rightPlaceholder = view;
    view = finder.findRequiredView(source, R.id.clr_cancel_button, "field 'cancelTv'");
    target.cancelTv = (TextView) finder.castView(view, R.id.clr_cancel_button, "field 'cancelTv'");
    view = finder.findRequiredView(source, R.id.clr_play_button_container, "field 'playBtContainer'");
    target.playBtContainer = (LinearLayout) finder.castView(view, R.id.clr_play_button_container, "field 'playBtContainer'");
    view = finder.findRequiredView(source, R.id.clr_play_button, "field 'playBt'");
    target.playBt = (ImageView) finder.castView(view, R.id.clr_play_button, "field 'playBt'");
    view = finder.findRequiredView(source, R.id.clr_done_button, "field 'doneTv'");
    target.doneTv = (TextView) finder.castView(view, R.id.clr_done_button, "field 'doneTv'");
  }

  /**
   * Clearing every field drops this object's references to the views.
   */
  @Override public void unbind(T target) {
    target.messageTv = null;
    target.progressBar = null;
    target.recordingContainer = null;
    target.recordingBt = null;
    target.recordingTimerTv = null;
    target.finishTv = null;
    target.buttonContainer = null;
    target.leftPlaceholder = null;
    target.rightPlaceholder = null;
    target.cancelTv = null;
    target.playBtContainer = null;
    target.playBt = null;
    target.doneTv = null;
  }
}
