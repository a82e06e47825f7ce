/*
 * Binds the info alert: bind stores the required content ImageView in target.contentIv and routes
 * taps on the okay view to target.onOkayClick through a debouncing listener. unbind clears
 * contentIv only.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyflowInfoAlertActivity$$ViewBinder<T extends StudyflowInfoAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asia_content_imageview, "field 'contentIv'");
    target.contentIv = finder.castView(view, R.id.asia_content_imageview, "field 'contentIv'");
    // The okay view is looked up only to attach the click listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.asia_okay_textview, "method 'onOkayClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkayClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.contentIv = null;
  }
}
