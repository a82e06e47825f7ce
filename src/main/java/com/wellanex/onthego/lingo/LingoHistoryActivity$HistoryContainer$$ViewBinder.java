/*
 * Binds the question and answer text views of one history row into a HistoryContainer, each found
 * by id in the row view and cast to TextView. A missing id makes bind throw, and unbind nulls both
 * fields.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class LingoHistoryActivity$HistoryContainer$$ViewBinder<T extends LingoHistoryActivity.HistoryContainer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clh_question_textview, "field 'questionTv'");
    target.questionTv = finder.castView(view, R.id.clh_question_textview, "field 'questionTv'");
    view = finder.findRequiredView(source, R.id.clh_answer_textview, "field 'answerTv'");
    target.answerTv = finder.castView(view, R.id.clh_answer_textview, "field 'answerTv'");
  }

  @Override public void unbind(T target) {
    target.questionTv = null;
    target.answerTv = null;
  }
}
