/*
 * Attaches the activity's notebook RecyclerView to its mainRv field by view id, and clears that
 * field on unbind so the view is no longer referenced.
 */
package com.wellanex.onthego.notebook;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectTargetActivity$$ViewBinder<T extends com.wellanex.onthego.notebook.SelectTargetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: if the id is absent, the description string names the field in the
    // failure.
    view = finder.findRequiredView(source, R.id.ast_notebook_recyclerview, "field 'mainRv'");
    target.mainRv = (RecyclerView) finder.castView(view, R.id.ast_notebook_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
