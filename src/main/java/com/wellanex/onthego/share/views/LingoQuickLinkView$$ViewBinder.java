/*
 * Finds the view with id vlql_lingo_recyclerview in the source, casts it and stores it in the
 * target's lingoQuickLinkRv; unbind clears that field again.
 */
package com.wellanex.onthego.share.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LingoQuickLinkView$$ViewBinder<T extends LingoQuickLinkView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vlql_lingo_recyclerview, "field 'lingoQuickLinkRv'");
    target.lingoQuickLinkRv = finder.castView(view, R.id.vlql_lingo_recyclerview, "field 'lingoQuickLinkRv'");
  }

  /**
   * Dropping the reference means the target no longer holds the RecyclerView after unbinding.
   */
  @Override public void unbind(T target) {
    target.lingoQuickLinkRv = null;
  }
}
