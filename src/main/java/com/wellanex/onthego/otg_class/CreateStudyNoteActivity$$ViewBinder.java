/*
 * Links the note edit text with id acsn_note_edittext to CreateStudyNoteActivity's noteEt field on
 * bind, failing when the layout lacks it, and clears the field on unbind.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class CreateStudyNoteActivity$$ViewBinder<T extends CreateStudyNoteActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acsn_note_edittext, "field 'noteEt'");
    target.noteEt = finder.castView(view, R.id.acsn_note_edittext, "field 'noteEt'");
  }

  @Override
  public void unbind(T target) {
    target.noteEt = null;
  }
}
