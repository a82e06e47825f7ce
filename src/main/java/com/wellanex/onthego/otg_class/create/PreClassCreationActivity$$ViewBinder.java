/*
 * Connects PreClassCreationActivity's get-started view to onStartClick through a debouncing
 * listener. No fields are bound, so unbind is empty, and the view is required at bind time.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class PreClassCreationActivity$$ViewBinder<T extends PreClassCreationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.apcc_get_started_textview, "method 'onStartClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
