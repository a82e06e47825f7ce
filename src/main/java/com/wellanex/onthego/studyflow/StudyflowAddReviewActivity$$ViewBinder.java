/*
 * Connects the review screen's views to its fields and click handlers during bind, and clears the
 * two view fields on unbind. Each lookup uses findRequiredView, so a layout lacking any of these
 * ids fails during bind with the quoted description. Every click passes through
 * DebouncingOnClickListener before it reaches the target's method.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyflowAddReviewActivity$$ViewBinder<T extends StudyflowAddReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asar_comment_edittext, "field 'commentEt'");
    // The cast type comes from the declared type of the target field: EditText here and ImageView
    // for logoIv.
    target.commentEt = finder.castView(view, R.id.asar_comment_edittext, "field 'commentEt'");
    view = finder.findRequiredView(source, R.id.asar_logo_imageview, "field 'logoIv'");
    target.logoIv = finder.castView(view, R.id.asar_logo_imageview, "field 'logoIv'");
    // The five click targets get listeners only. Their views are not stored, so unbind has nothing
    // of theirs to clear.
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneRecording();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csr_reset_textview, "method 'onResetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelRecording();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two field references are nulled here. The listeners set in bind stay attached to
    // their views.
    target.commentEt = null;
    target.logoIv = null;
  }
}
