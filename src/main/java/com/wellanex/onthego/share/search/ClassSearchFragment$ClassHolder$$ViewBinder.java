/*
 * Binds one class-search row for ClassHolder: three views from container_class_search go into
 * profileIv, nameTv and ownerTv, and a click on ccs_main_container calls onClassChoose. unbind
 * nulls the three view fields; the click listener stays attached to the container view.
 */
package com.wellanex.onthego.share.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassSearchFragment$ClassHolder$$ViewBinder<T extends ClassSearchFragment.ClassHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a row layout lacking any of these ids fails at bind time with the
    // quoted field name in the error.
    view = finder.findRequiredView(source, R.id.ccs_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.<ImageView>castView(view, R.id.ccs_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ccs_name_textview, "field 'nameTv'");
    target.nameTv = finder.<TextView>castView(view, R.id.ccs_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ccs_owner_textview, "field 'ownerTv'");
    target.ownerTv = finder.<TextView>castView(view, R.id.ccs_owner_textview, "field 'ownerTv'");
    view = finder.findRequiredView(source, R.id.ccs_main_container, "method 'onClassChoose'");
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a fast double
    // tap opens a single activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClassChoose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared here; nothing is done to the container's click
    // listener.
    target.profileIv = null;
    target.nameTv = null;
    target.ownerTv = null;
  }
}
