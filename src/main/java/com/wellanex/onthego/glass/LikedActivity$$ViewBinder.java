/*
 * Binds LikedActivity's RecyclerView field to the al_main_list view once the layout is set, and
 * unbind nulls that field again.
 */
package com.wellanex.onthego.glass;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LikedActivity$$ViewBinder<T extends LikedActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.al_main_list, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.al_main_list, "field 'mainRv'");
  }

  @Override public void unbind(T target) {
    target.mainRv = null;
  }
}
