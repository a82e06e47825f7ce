/*
 * Connects TutorialSelectionActivity's two click handlers to views found by id in the bound
 * source, and fills no fields. Each listener is a DebouncingOnClickListener, so a quick double tap
 * runs the handler once instead of starting or finishing twice.
 */
package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class TutorialSelectionActivity$$ViewBinder<T extends TutorialSelectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the quoted text names the
    // handler in that error.
    view = finder.findRequiredView(source, R.id.ats_get_started_textview, "method 'onGetStartedClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGetStartedClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ats_tutorial_imageview, "method 'onTutorialClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
  }

  /**
   * With no bound fields there are no references to drop on unbind.
   */
  @Override public void unbind(T target) {
  }
}
