/*
 * Binds a sentence row holder of MySentencesNotebookFragment. It stores the original and
 * translated text views, a check image, a deletion checkbox, an edit container and two tappable
 * layouts. The checkbox and the two layouts call onDeletionCheckClick, onEditClick and
 * onDeleteClick through debounced listeners, and unbind nulls all seven fields. A missing id, or a
 * view of the wrong type, makes bind throw with the field description.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MySentencesNotebookFragment$MySentenceHolder$$ViewBinder<T extends MySentencesNotebookFragment.MySentenceHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cms_original_textview, "field 'originalTv'");
    target.originalTv = (TextView) finder.castView(view, R.id.cms_original_textview, "field 'originalTv'");
    view = finder.findRequiredView(source, R.id.cms_translated_textview, "field 'translatedTv'");
    target.translatedTv = (TextView) finder.castView(view, R.id.cms_translated_textview, "field 'translatedTv'");
    view = finder.findRequiredView(source, R.id.cms_check_imageview, "field 'checkIv'");
    target.checkIv = (ImageView) finder.castView(view, R.id.cms_check_imageview, "field 'checkIv'");
    // The checkbox uses a click listener, not a checked-change listener. onDeletionCheckClick
    // therefore runs on user taps but not when code calls setChecked.
    view = finder.findRequiredView(source, R.id.cms_delete_selector, "field 'deleteCb' and method 'onDeletionCheckClick'");
    target.deleteCb = (CheckBox) finder.castView(view, R.id.cms_delete_selector, "field 'deleteCb'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeletionCheckClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cms_edit_container, "field 'editCt'");
    target.editCt = (LinearLayout) finder.castView(view, R.id.cms_edit_container, "field 'editCt'");
    // editIv and deleteIv are cast to RelativeLayout, so those ids must be RelativeLayout views in
    // the row layout or castView throws.
    view = finder.findRequiredView(source, R.id.cms_edit_imageview, "field 'editIv' and method 'onEditClick'");
    target.editIv = (RelativeLayout) finder.castView(view, R.id.cms_edit_imageview, "field 'editIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cms_delete_imageview, "field 'deleteIv' and method 'onDeleteClick'");
    target.deleteIv = (RelativeLayout) finder.castView(view, R.id.cms_delete_imageview, "field 'deleteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  /**
   * Clears only the fields; the three click listeners remain on their views.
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
