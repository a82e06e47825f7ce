/*
 * Connects ClassAutoApproveActivity's views to its fields. The manual and auto text views both
 * route taps to onVisibilityChange with the tapped view, the next view routes to onNextClick, and
 * the info text view is only stored; unbind clears all four fields.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassAutoApproveActivity$$ViewBinder<T extends ClassAutoApproveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception if the id is not in the layout, and the description
    // string names the field and method for that message.
    view = finder.findRequiredView(source, R.id.acaa_manual_textview, "field 'manualTv' and method 'onVisibilityChange'");
    target.manualTv = finder.castView(view, R.id.acaa_manual_textview, "field 'manualTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Passing p0 lets one handler tell the two options apart by view id.
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acaa_auto_textview, "field 'autoTv' and method 'onVisibilityChange'");
    target.autoTv = finder.castView(view, R.id.acaa_auto_textview, "field 'autoTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    // The info view has no click handler, so it is cast and stored without going through the local
    // view.
    target.infoTv = finder.castView((View) finder.findRequiredView(source, R.id.acaa_info_textview, "field 'infoTv'"), R.id.acaa_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.acaa_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.acaa_next_textview, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.manualTv = null;
    target.autoTv = null;
    target.infoTv = null;
    target.nextTv = null;
  }
}
