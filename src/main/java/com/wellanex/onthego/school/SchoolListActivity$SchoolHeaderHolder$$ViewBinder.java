/*
 * Binds a header row of the school list. The info image is looked up as optional, so header
 * layouts without it leave infoIv null. The add image is required, stored, and given a debounced
 * click that calls onAddClick; unbind drops both references.
 */
package com.wellanex.onthego.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SchoolListActivity$SchoolHeaderHolder$$ViewBinder<T extends SchoolListActivity.SchoolHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A null description marks this view as optional, so a missing view is allowed here.
    view = finder.findOptionalView(source, R.id.asl_info_imageview, null);
    target.infoIv = finder.castView(view, R.id.asl_info_imageview, "field 'infoIv'");
    view = finder.findRequiredView(source, R.id.sla_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.sla_add_imageview, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onAddClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.infoIv = null;
    target.addIv = null;
  }
}
