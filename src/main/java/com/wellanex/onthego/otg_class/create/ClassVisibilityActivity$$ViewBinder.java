/*
 * Connects ClassVisibilityActivity's layout views to the activity's fields and click handlers, and
 * clears the fields again. bind looks up each id, casts it into the matching field and attaches
 * listeners. unbind only nulls the four fields and leaves the listeners on the views. Every lookup
 * is required, so a layout that lacks any of these ids fails at bind time with the quoted
 * description.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassVisibilityActivity$$ViewBinder<T extends ClassVisibilityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acv_hide_textview, "field 'hideTv' and method 'onVisibilityChange'");
    target.hideTv = finder.castView(view, R.id.acv_hide_textview, "field 'hideTv'");
    // Both visibility options call the same handler with the clicked view, and the handler tells
    // them apart by id. DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acv_public_textview, "field 'publicTv' and method 'onVisibilityChange'");
    target.publicTv = finder.castView(view, R.id.acv_public_textview, "field 'publicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    // The info text gets a field but no click listener.
    target.infoTv = finder.castView(finder.findRequiredView(source, R.id.acv_info_textview, "field 'infoTv'"), R.id.acv_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.acv_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.acv_next_textview, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.hideTv = null;
    target.publicTv = null;
    target.infoTv = null;
    target.nextTv = null;
  }
}
