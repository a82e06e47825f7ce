/*
 * Connects the views of one sentence row to a MySentenceHolder and routes the row's taps. bind
 * finds each required view by id in source and stores seven of them in holder fields. Three of the
 * stored views and the row container each get a debounced click listener that calls a holder
 * handler. unbind sets the seven stored fields back to null.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NotebookFragment$MySentenceHolder$$ViewBinder<T extends NotebookFragment.MySentenceHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cms_original_textview, "field 'originalTv'");
    target.originalTv = finder.castView(view, R.id.cms_original_textview, "field 'originalTv'");
    view = finder.findRequiredView(source, R.id.cms_translated_textview, "field 'translatedTv'");
    target.translatedTv = finder.castView(view, R.id.cms_translated_textview, "field 'translatedTv'");
    view = finder.findRequiredView(source, R.id.cms_check_imageview, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.cms_check_imageview, "field 'checkIv'");
    // The delete selector is stored as a CheckBox and is also clickable, so it needs both the
    // field cast and a listener.
    view = finder.findRequiredView(source, R.id.cms_delete_selector, "field 'deleteCb' and method 'onDeletionCheckClick'");
    target.deleteCb = finder.castView(view, R.id.cms_delete_selector, "field 'deleteCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeletionCheckClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cms_edit_container, "field 'editCt'");
    target.editCt = finder.castView(view, R.id.cms_edit_container, "field 'editCt'");
    view = finder.findRequiredView(source, R.id.cms_edit_imageview, "field 'editIv' and method 'onEditClick'");
    target.editIv = finder.castView(view, R.id.cms_edit_imageview, "field 'editIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cms_delete_imageview, "field 'deleteIv' and method 'onDeleteClick'");
    target.deleteIv = finder.castView(view, R.id.cms_delete_imageview, "field 'deleteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    // The row container is only given a listener and is never kept in a field, so unbind has
    // nothing to clear for it. onContainerClick counts taps itself to tell single from double
    // taps, so it sees only the clicks that pass the debounce.
    view = finder.findRequiredView(source, R.id.cms_container, "method 'onContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerClick();
      }
    });
  }

  /**
   * Clears the seven stored views so the holder no longer references them. Listeners set in bind
   * stay on the views.
   */
  @Override public void unbind(T target) {
    target.originalTv = null;
    target.translatedTv = null;
    target.checkIv = null;
    target.deleteCb = null;
    target.editCt = null;
    target.editIv = null;
    target.deleteIv = null;
  }
}
