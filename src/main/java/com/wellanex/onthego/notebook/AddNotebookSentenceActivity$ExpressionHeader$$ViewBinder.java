/*
 * Puts a debounced click listener on the header row's remove icon that calls onRemoveClick on the
 * same holder. No fields are bound, so unbind has nothing to clear.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddNotebookSentenceActivity$ExpressionHeader$$ViewBinder<T extends com.wellanex.onthego.notebook.AddNotebookSentenceActivity.ExpressionHeader> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cnh_remove_imageview, "method 'onRemoveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
