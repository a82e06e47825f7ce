/*
 * Connects the activity's mainRv field to the RecyclerView with id asts_targets_recyclerview: bind
 * finds the required view in source and casts it into the field, and unbind sets the field back to
 * null.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectTargetActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.notebook.SelectTargetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asts_targets_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.asts_targets_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
