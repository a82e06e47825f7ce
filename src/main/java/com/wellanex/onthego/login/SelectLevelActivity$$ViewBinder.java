/*
 * ButterKnife binder for SelectLevelActivity. bind finds each of the three level TextViews in
 * source, stores each one in the target's field, and attaches a click listener that calls
 * selectLevel. unbind clears those fields. findRequiredView fails when an id is absent, and the
 * quoted description names the field and method in the error.
 */
package com.wellanex.onthego.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SelectLevelActivity$$ViewBinder<T extends SelectLevelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asl_beginner_textview, "field 'beginnerTv' and method 'selectLevel'");
    target.beginnerTv = finder.castView(view, R.id.asl_beginner_textview, "field 'beginnerTv'");
    // DebouncingOnClickListener ignores clicks that arrive right after another one, so rapid taps
    // reach selectLevel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.selectLevel(v);
      }
    });
    view = finder.findRequiredView(source, R.id.asl_intermediate_textview, "field 'intermediateTv' and method 'selectLevel'");
    target.intermediateTv = finder.castView(view, R.id.asl_intermediate_textview, "field 'intermediateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.selectLevel(v);
      }
    });
    view = finder.findRequiredView(source, R.id.asl_advanced_textview, "field 'advancedTv' and method 'selectLevel'");
    target.advancedTv = finder.castView(view, R.id.asl_advanced_textview, "field 'advancedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.selectLevel(v);
      }
    });
  }

  /**
   * Only the field references are released; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.beginnerTv = null;
    target.intermediateTv = null;
    target.advancedTv = null;
  }
}
