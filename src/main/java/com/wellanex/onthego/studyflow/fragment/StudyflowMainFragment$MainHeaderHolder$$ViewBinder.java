/*
 * Extends the header binding for the main header. bind first runs the parent's binding and then
 * requires the main header text and the add image, and it sends debounced taps on the image to
 * onAddClick. Unbind clears the parent's fields before its own.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyflowMainFragment$MainHeaderHolder$$ViewBinder<T extends StudyflowMainFragment.MainHeaderHolder> extends StudyflowMainFragment$HeaderHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.csh_main_header_textview, "field 'mainHeaderTv'");
    target.mainHeaderTv = finder.castView(view, R.id.csh_main_header_textview, "field 'mainHeaderTv'");
    // Unlike the parent's optional views, the add image is required, so the listener is set
    // without a null check.
    view = finder.findRequiredView(source, R.id.csmh_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.csmh_add_imageview, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mainHeaderTv = null;
    target.addIv = null;
  }
}
