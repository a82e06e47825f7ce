/*
 * Connects ClassInitialBioActivity's bio text field to its field and routes taps on the skip image
 * to onSkipClick. The skip view is not stored, so unbind only clears bioEt.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassInitialBioActivity$$ViewBinder<T extends ClassInitialBioActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.bioEt = finder.castView((View) finder.findRequiredView(source, R.id.acib_bio_edittext, "field 'bioEt'"), R.id.acib_bio_edittext, "field 'bioEt'");
    View view;
    view = finder.findRequiredView(source, R.id.acib_skip_imageview, "method 'onSkipClick'");
    // The debouncing listener ignores a second tap that arrives right after the first, so skip
    // finishes only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.bioEt = null;
  }
}
