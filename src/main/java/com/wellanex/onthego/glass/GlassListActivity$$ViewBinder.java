/*
 * Binds the activity's list view into mainRv by looking up the required view id and casting it to
 * the field's type. unbind clears that field again.
 */
package com.wellanex.onthego.glass;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassListActivity$$ViewBinder<T extends GlassListActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agl_main_list, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.agl_main_list, "field 'mainRv'");
  }

  @Override public void unbind(T target) {
    target.mainRv = null;
  }
}
