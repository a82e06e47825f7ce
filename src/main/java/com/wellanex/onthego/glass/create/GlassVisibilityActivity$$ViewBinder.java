/*
 * Binds GlassVisibilityActivity's private, public and complete text views to their fields and
 * gives each one a debouncing click listener. The private and public views both call
 * onVisibilityChange with the clicked view, so the activity tells them apart by id. Complete calls
 * onCompleteClick. unbind clears just the three fields.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GlassVisibilityActivity$$ViewBinder<T extends GlassVisibilityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so the error for a missing view covers
    // both uses.
    view = finder.findRequiredView(source, R.id.agv_private_textview, "field 'privateTv' and method 'onVisibilityChange'");
    target.privateTv = finder.castView(view, R.id.agv_private_textview, "field 'privateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.agv_public_textview, "field 'publicTv' and method 'onVisibilityChange'");
    target.publicTv = finder.castView(view, R.id.agv_public_textview, "field 'publicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.agv_complete_textview, "field 'completeTv' and method 'onCompleteClick'");
    target.completeTv = finder.castView(view, R.id.agv_complete_textview, "field 'completeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCompleteClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.privateTv = null;
    target.publicTv = null;
    target.completeTv = null;
  }
}
