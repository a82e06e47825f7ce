/*
 * Connects SelectRelatedBotsActivity to its layout through ButterKnife: bind looks up the required
 * RecyclerView by id and stores it in mainRv, and unbind clears it.
 */
package com.wellanex.onthego.lingo.create;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectRelatedBotsActivity$$ViewBinder<T extends SelectRelatedBotsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asrb_main_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.asrb_main_recyclerview, "field 'mainRv'");
  }

  /**
   * Clearing the field after the view tree goes away keeps the activity from holding on to the
   * RecyclerView.
   */
  @Override public void unbind(T target) {
    target.mainRv = null;
  }
}
