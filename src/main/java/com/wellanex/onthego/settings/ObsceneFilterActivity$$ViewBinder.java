/*
 * Binds the two filter checkmark images and routes clicks on the normal and strict labels to
 * onNormal and onStrict through debouncing listeners that filter rapid repeat taps. Each lookup
 * fails with its quoted description if the layout lacks the id.
 */
package com.wellanex.onthego.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ObsceneFilterActivity$$ViewBinder<T extends com.wellanex.onthego.settings.ObsceneFilterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.normalCk = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.abf_normal_check, "field 'normalCk'"), R.id.abf_normal_check, "field 'normalCk'");
    target.strictCk = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.abf_strict_check, "field 'strictCk'"), R.id.abf_strict_check, "field 'strictCk'");
    view = finder.findRequiredView(source, R.id.abf_normal_textview, "method 'onNormal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNormal();
      }
    });
    view = finder.findRequiredView(source, R.id.abf_strict_textview, "method 'onStrict'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrict();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two image fields are cleared; the click listeners stay attached to their views.
    target.normalCk = null;
    target.strictCk = null;
  }
}
