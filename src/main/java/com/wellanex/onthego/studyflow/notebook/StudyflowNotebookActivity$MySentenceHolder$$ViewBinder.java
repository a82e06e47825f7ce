/*
 * Binds one sentence row to its holder, in the order bind then unbind. bind finds each required
 * view inside the row, stores it in a holder field, and wires debounced clicks on the selection
 * checkbox, the edit button and the delete button to the holder's handlers. The row container gets
 * a click listener and a long-click listener but no field. unbind nulls the seven stored fields.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * T is bounded by the inner holder class, so the binder can reach the holder's package-private
 * fields and methods.
 */
public class StudyflowNotebookActivity$MySentenceHolder$$ViewBinder<T extends StudyflowNotebookActivity.MySentenceHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cms_original_textview, "field 'originalTv'");
    target.originalTv = finder.castView(view, R.id.cms_original_textview, "field 'originalTv'");
    view = finder.findRequiredView(source, R.id.cms_translated_textview, "field 'translatedTv'");
    target.translatedTv = finder.castView(view, R.id.cms_translated_textview, "field 'translatedTv'");
    view = finder.findRequiredView(source, R.id.cms_check_imageview, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.cms_check_imageview, "field 'checkIv'");
    // Because CompoundButton toggles its checked state before notifying the click listener,
    // onDeletionCheckClick reads the new state from deleteCb.
    view = finder.findRequiredView(source, R.id.cms_delete_selector, "field 'deleteCb' and method 'onDeletionCheckClick'");
    target.deleteCb = finder.castView(view, R.id.cms_delete_selector, "field 'deleteCb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onDeletionCheckClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cms_edit_container, "field 'editCt'");
    target.editCt = finder.castView(view, R.id.cms_edit_container, "field 'editCt'");
    view = finder.findRequiredView(source, R.id.cms_edit_imageview, "field 'editIv' and method 'onEditClick'");
    target.editIv = finder.castView(view, R.id.cms_edit_imageview, "field 'editIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onEditClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cms_delete_imageview, "field 'deleteIv' and method 'onDeleteClick'");
    target.deleteIv = finder.castView(view, R.id.cms_delete_imageview, "field 'deleteIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onDeleteClick();
        }
      });
    // The container carries both listeners: the click handler does selection, tap-to-flip and
    // double-tap speech, and the long-click handler opens the edit panel.
    view = finder.findRequiredView(source, R.id.cms_container, "method 'onContainerClick' and method 'onLongClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onContainerClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(
          View p0
        ) {
          // The holder's result is returned unchanged; its handler returns true, which marks the
          // long press consumed so Android does not also deliver a click.
          return target.onLongClick();
        }
      });
  }

  /**
   * The container has no field, so only the seven stored views are cleared here.
   */
  @Override
  public void unbind(T target) {
    target.originalTv = null;
    target.translatedTv = null;
    target.checkIv = null;
    target.deleteCb = null;
    target.editCt = null;
    target.editIv = null;
    target.deleteIv = null;
  }
}
