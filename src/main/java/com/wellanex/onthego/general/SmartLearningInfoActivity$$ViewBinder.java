/*
 * Wires the smart learning info screen's views to its activity: bind looks up the content image
 * view and stores it on the target, then gives the okay button a debounced click listener that
 * calls onOkayClick. unbind clears only the stored image reference.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SmartLearningInfoActivity$$ViewBinder<T extends com.wellanex.onthego.general.SmartLearningInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not in the inflated layout, so the layout must contain
    // both views.
    view = finder.findRequiredView(source, R.id.asli_content_imageview, "field 'contentIv'");
    target.contentIv = finder.castView(view, R.id.asli_content_imageview, "field 'contentIv'");
    view = finder.findRequiredView(source, R.id.asli_okay_textview, "method 'onOkayClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkayClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.contentIv = null;
  }
}
