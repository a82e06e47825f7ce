/*
 * Connects the comment screen's views to its field and handlers. bind looks up the comment text
 * field and four recording-control buttons in the given source. It sends each button's clicks to
 * one target method through a debouncing listener. unbind clears the one field that bind assigned.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class WriteUsefulExpressionCommentActivity$$ViewBinder<T extends WriteUsefulExpressionCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so
    // the layout must contain every id listed here.
    view = finder.findRequiredView(source, R.id.awuec_comment_edittext, "field 'commentEt'");
    target.commentEt = finder.castView(view, R.id.awuec_comment_edittext, "field 'commentEt'");
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables, so a fast
    // double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doneRecording();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelRecording();
      }
    });
  }

  /**
   * Only commentEt is cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.commentEt = null;
  }
}
