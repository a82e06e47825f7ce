/*
 * Wires BlockedUsersActivity's RecyclerView field to its layout view by id when the activity is
 * bound, and clears the field on unbind so the activity stops holding that view.
 */
package com.wellanex.onthego.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class BlockedUsersActivity$$ViewBinder<T extends com.wellanex.onthego.settings.BlockedUsersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    target.mainRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.abu_main_recyclerview, "field 'mainRv'"), R.id.abu_main_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
