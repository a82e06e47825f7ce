/*
 * Binds the activity's sentence RecyclerView field to its layout view by id and clears that field
 * on unbind. The string argument names the field in the error ButterKnife raises when the view is
 * absent.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class AddNotebookSentenceActivity$$ViewBinder<T extends com.wellanex.onthego.notebook.AddNotebookSentenceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aans_sentences_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.aans_sentences_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
