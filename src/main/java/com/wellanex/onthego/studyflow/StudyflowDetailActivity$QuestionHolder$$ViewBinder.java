/*
 * Binds a question row: bind finds the required question TextView in source and stores it in
 * target.questionTv, and unbind sets that field back to null.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowDetailActivity$QuestionHolder$$ViewBinder<T extends StudyflowDetailActivity.QuestionHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clqc_question_textview, "field 'questionTv'");
    target.questionTv = finder.castView(view, R.id.clqc_question_textview, "field 'questionTv'");
  }

  @Override public void unbind(T target) {
    target.questionTv = null;
  }
}
