/*
 * Binds a sentence row's original and translation text fields and its progress view to the holder.
 * It forwards focus changes on the original field to onQuestionEnglishTyped, which starts a
 * translation when focus leaves. unbind nulls all three fields but leaves the focus listener
 * attached to the view.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class AddNotebookSentenceActivity$SentenceHolder$$ViewBinder<T extends com.wellanex.onthego.notebook.AddNotebookSentenceActivity.SentenceHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cens_sentence_edittext, "field 'sentenceEt' and method 'onQuestionEnglishTyped'");
    target.sentenceEt = finder.castView(view, R.id.cens_sentence_edittext, "field 'sentenceEt'");
    // The listener reports both gaining and losing focus; the holder method acts only when focus
    // is lost.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onQuestionEnglishTyped(hasFocus);
      }
    });
    // view is reused for each lookup; the focus listener set above stays on the original-sentence
    // field only.
    view = finder.findRequiredView(source, R.id.cens_translation_edittext, "field 'translationEt'");
    target.translationEt = finder.castView(view, R.id.cens_translation_edittext, "field 'translationEt'");
    view = finder.findRequiredView(source, R.id.cens_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.cens_progress, "field 'progressView'");
  }

  @Override
  public void unbind(T target) {
    target.sentenceEt = null;
    target.translationEt = null;
    target.progressView = null;
  }
}
