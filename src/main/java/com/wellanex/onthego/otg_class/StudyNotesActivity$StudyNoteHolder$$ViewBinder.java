/*
 * Connects a study-note row holder to its row views. bind finds the note text field, the date
 * label and the delete image by id and stores each in the holder. Taps on the delete image call
 * onDeleteClick. unbind nulls all three fields so the holder no longer references the row.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyNotesActivity$StudyNoteHolder$$ViewBinder<T extends com.wellanex.onthego.otg_class.StudyNotesActivity.StudyNoteHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csn_note_textview, "field 'noteEt'");
    target.noteEt = finder.castView(view, R.id.csn_note_textview, "field 'noteEt'");
    view = finder.findRequiredView(source, R.id.csn_date_textview, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.csn_date_textview, "field 'dateTv'");
    // One lookup serves both the deleteIv field and the click handler, so the description names
    // both if the view is missing from the row.
    view = finder.findRequiredView(source, R.id.csn_delete_imageview, "field 'deleteIv' and method 'onDeleteClick'");
    target.deleteIv = finder.castView(view, R.id.csn_delete_imageview, "field 'deleteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onDeleteClick();
      }
    });
  }

  /**
   * The delete listener is not removed; it stays on the row view.
   */
  @Override public void unbind(T target) {
    target.noteEt = null;
    target.dateTv = null;
    target.deleteIv = null;
  }
}
