/*
 * Finds the required main list view in the activity's layout and stores it in mainList, and unbind
 * clears it again. If the view is missing or has the wrong type, bind throws.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassDetailActivity$$ViewBinder<T extends ClassDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acd_main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.acd_main_list, "field 'mainList'");
  }

  @Override public void unbind(T target) {
    target.mainList = null;
  }
}
