/*
 * Wires the add-more row of the sentence list. bind assigns the add icon field and puts a
 * debounced click listener on the surrounding container that calls onAddMoreClick on the holder.
 * unbind clears only the icon field; the click listener stays on the container view.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddNotebookSentenceActivity$AddMoreHolder$$ViewBinder<T extends com.wellanex.onthego.notebook.AddNotebookSentenceActivity.AddMoreHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cams_add_imageview, "field 'addIv'");
    target.addIv = finder.castView(view, R.id.cams_add_imageview, "field 'addIv'");
    view = finder.findRequiredView(source, R.id.cams_add_container, "method 'onAddMoreClick'");
    // Debouncing makes ButterKnife ignore rapid repeat taps, so one quick double tap does not
    // append two blank sentences.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMoreClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.addIv = null;
  }
}
