/*
 * Binds the activity's two view fields to views found in the source by id: bind looks up each
 * required view, casts it to the field's type and stores it, and unbind sets both fields back to
 * null.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class NotebookActivity$$ViewBinder<T extends NotebookActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.an_top_message_textview, "field 'topMessageTv'");
    target.topMessageTv = finder.castView(view, R.id.an_top_message_textview, "field 'topMessageTv'");
    view = finder.findRequiredView(source, R.id.an_main_recylerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.an_main_recylerview, "field 'mainRv'");
  }

  @Override public void unbind(T target) {
    target.topMessageTv = null;
    target.mainRv = null;
  }
}
