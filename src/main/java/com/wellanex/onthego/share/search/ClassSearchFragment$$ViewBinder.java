/*
 * When ButterKnife binds a ClassSearchFragment, fills its mainList field with the RecyclerView
 * fcs_main_list from the inflated layout, and sets it back to null on unbind.
 */
package com.wellanex.onthego.share.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassSearchFragment$$ViewBinder<T extends ClassSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error ButterKnife raises if the layout has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.fcs_main_list, "field 'mainList'");
    target.mainList = finder.<RecyclerView>castView(view, R.id.fcs_main_list, "field 'mainList'");
  }

  @Override
  public void unbind(T target) {
    target.mainList = null;
  }
}
