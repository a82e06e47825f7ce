/*
 * Binds the note and translation text views of a GlassNoteHolder row to noteTv and translationTv,
 * and clears both on unbind. Both lookups are required, so each layout the adapter inflates for
 * note rows, the plain one and the rolling one, must contain both ids.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassPadView$GlassNoteHolder$$ViewBinder<T extends com.wellanex.onthego.glass.view.GlassPadView.GlassNoteHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgn_note_textview, "field 'noteTv'");
    target.noteTv = finder.castView(view, R.id.cgn_note_textview, "field 'noteTv'");
    view = finder.findRequiredView(source, R.id.cgn_translation_textview, "field 'translationTv'");
    target.translationTv = finder.castView(view, R.id.cgn_translation_textview, "field 'translationTv'");
  }

  @Override
  public void unbind(T target) {
    target.noteTv = null;
    target.translationTv = null;
  }
}
