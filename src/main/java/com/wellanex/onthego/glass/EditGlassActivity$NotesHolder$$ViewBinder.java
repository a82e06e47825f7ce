/*
 * Wires one editable note row to a NotesHolder. The sentence field, the translation field and the
 * dot progress view are stored on the holder. Each text field's focus changes are forwarded, with
 * the new focus state, to the holder's matching handler.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class EditGlassActivity$NotesHolder$$ViewBinder<T extends com.wellanex.onthego.glass.EditGlassActivity.NotesHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cegn_sentence_edittext, "field 'sentenceEt' and method 'onQuestionEnglishTyped'");
    target.sentenceEt = finder.castView(view, R.id.cegn_sentence_edittext, "field 'sentenceEt'");
    // The view found for the field also gets the listener; p1 is true on gaining focus and false
    // on losing it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onQuestionEnglishTyped(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.cegn_translation_edittext, "field 'translationEt' and method 'onTranslationFocusChange'");
    target.translationEt = finder.castView(view, R.id.cegn_translation_edittext, "field 'translationEt'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onTranslationFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.cegn_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.cegn_progress, "field 'progressView'");
  }

  /**
   * Clears only the three view fields; the focus listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.sentenceEt = null;
    target.translationEt = null;
    target.progressView = null;
  }
}
