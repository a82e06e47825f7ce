/*
 * Connects four buttons on the recording panel of BuildAddReviewActivity to the activity's
 * handlers. bind looks up each required view by id in the source and attaches a click listener.
 * The four listeners call cancelRecording, onMediaClick, doneRecording and onRecordingClick on the
 * target.
 */
package com.wellanex.onthego.build;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class BuildAddReviewActivity$$ViewBinder<T extends BuildAddReviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelRecording'");
    // ButterKnife's debouncing listener ignores a repeat click fired before the previous one has
    // finished dispatching, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelRecording();    }
    });
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMediaClick();    }
    });
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doneRecording();    }
    });
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRecordingClick();    }
    });
  }

  /**
   * bind keeps no references to the views, so unbind has nothing to release.
   */
  @Override public void unbind(T target) {
  }
}
