/*
 * Wires the activity's views and click handlers from its inflated layout. bind looks up each view
 * by resource id through the finder, which fails with the given description if the view is absent.
 * It stores the view, cast to the field's type, in the target's field, and for clickable views
 * installs a debouncing listener that calls a target method. unbind only nulls the stored fields
 * and leaves the listeners on the views.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import com.wellanex.onthego.R;

/**
 * Parameterised on the activity type, so the field assignments and method calls below compile
 * against that activity's members.
 */
public class LingoAskActivity$$ViewBinder<T extends com.wellanex.onthego.lingo.LingoAskActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener call attaches to the view
    // found just before it.
    View view;
    view = finder.findRequiredView(source, R.id.ala_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.ala_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.ala_question_progress, "field 'dotProgressView'");
    target.dotProgressView = finder.castView(view, R.id.ala_question_progress, "field 'dotProgressView'");
    // The answer text view is both stored and clickable, so a tap on it speaks the sample answer.
    view = finder.findRequiredView(source, R.id.ala_answer_textview, "field 'answerTv' and method 'speakSampleAnswer'");
    target.answerTv = finder.castView(view, R.id.ala_answer_textview, "field 'answerTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.speakSampleAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.ala_translated_imageview, "field 'translatedIv'");
    target.translatedIv = finder.castView(view, R.id.ala_translated_imageview, "field 'translatedIv'");
    view = finder.findRequiredView(source, R.id.ala_waveform_view, "field 'waveformView'");
    target.waveformView = finder.castView(view, R.id.ala_waveform_view, "field 'waveformView'");
    // Both the initial record container and the retry image forward the tapped view to
    // onStartDictation, which tells a retry from a first attempt by the view's id.
    view = finder.findRequiredView(source, R.id.ala_initial_record_container, "field 'initialRecordCt' and method 'onStartDictation'");
    target.initialRecordCt = finder.castView(view, R.id.ala_initial_record_container, "field 'initialRecordCt'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onStartDictation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ala_recognizing_container, "field 'recognizingCt'");
    target.recognizingCt = finder.castView(view, R.id.ala_recognizing_container, "field 'recognizingCt'");
    view = finder.findRequiredView(source, R.id.ala_retry_container, "field 'retryCt'");
    target.retryCt = finder.castView(view, R.id.ala_retry_container, "field 'retryCt'");
    // The retry image, next image and other-answers text are looked up only to attach listeners;
    // no field keeps them.
    view = finder.findRequiredView(source, R.id.ala_retry_imageview, "method 'onStartDictation'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onStartDictation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ala_next_imageview, "method 'next'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.ala_other_answers_textview, "method 'otherAnswers'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.otherAnswers();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields assigned in bind are cleared; the three listener-only views have no field to
    // clear.
    target.infoTv = null;
    target.dotProgressView = null;
    target.answerTv = null;
    target.translatedIv = null;
    target.waveformView = null;
    target.initialRecordCt = null;
    target.recognizingCt = null;
    target.retryCt = null;
  }
}
