/*
 * Binds the detail screen's sentence list: bind looks up the required RecyclerView in the source
 * and stores it in target.sentenceRv, and unbind clears that field again.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowDetailActivity$$ViewBinder<T extends StudyflowDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asd_sentence_recyclerview, "field 'sentenceRv'");
    target.sentenceRv = finder.castView(view, R.id.asd_sentence_recyclerview, "field 'sentenceRv'");
  }

  @Override public void unbind(T target) {
    target.sentenceRv = null;
  }
}
