/*
 * Binds the fragment's mainRv field to its RecyclerView within a given view tree and sets it back
 * to null on unbind; the finder fails if that view is missing.
 */
package com.wellanex.onthego.main;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class FriendListFragment$$ViewBinder<T extends com.wellanex.onthego.main.FriendListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ffl_main_list, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.ffl_main_list, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
