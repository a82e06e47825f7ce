/*
 * Binds one school row. The name text, the new-item indicator, the add image and the
 * detail-disclosure image are all required by id and stored on the holder. The add image also gets
 * a debounced listener that calls onAddClick, so a quick double tap sends one toggle request.
 * unbind nulls all four fields.
 */
package com.wellanex.onthego.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SchoolListActivity$SchoolHolder$$ViewBinder<T extends SchoolListActivity.SchoolHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csl_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.csl_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.csl_new_indicator_imageview, "field 'newIndicatorIv'");
    target.newIndicatorIv = finder.castView(view, R.id.csl_new_indicator_imageview, "field 'newIndicatorIv'");
    view = finder.findRequiredView(source, R.id.csl_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.csl_add_imageview, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onAddClick();
      }
    });
    // The view variable is reassigned only after the listener has been attached, so the listener
    // stays on the add image and the disclosure image gets no click handler here.
    view = finder.findRequiredView(source, R.id.csl_detail_disclosure_imageview, "field 'detailIv'");
    target.detailIv = finder.castView(view, R.id.csl_detail_disclosure_imageview, "field 'detailIv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.newIndicatorIv = null;
    target.addIv = null;
    target.detailIv = null;
  }
}
