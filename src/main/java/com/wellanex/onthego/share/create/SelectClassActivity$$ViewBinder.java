/*
 * Binds the RecyclerView with id asc_main_list into SelectClassActivity.mainList, and unbind
 * clears that reference.
 */
package com.wellanex.onthego.share.create;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class SelectClassActivity$$ViewBinder<T extends com.wellanex.onthego.share.create.SelectClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails when the layout lacks this id, and the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.asc_main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.asc_main_list, "field 'mainList'");
  }

  @Override public void unbind(T target) {
    target.mainList = null;
  }
}
