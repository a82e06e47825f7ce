/*
 * Connects the activity to its layout for ButterKnife. bind looks up each required view id in the
 * source, casts it into the matching package-private field of the target, and attaches debounced
 * click listeners that forward to the target's handlers. The record container and the retry
 * microphone both call onStartDictation(View), while the next, other-answers and shut-up views
 * call next(), otherAnswers() and onShutup(). Each field's declared type must match its view in
 * the layout, since castView assigns into it. unbind only clears the fields.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoUserAskActivity$$ViewBinder<T extends LingoUserAskActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One reused View holds each looked-up view in turn. Every lookup is required, so if the
    // layout lacks any of these ids, binding fails with the quoted description instead of leaving
    // a field null.
    View view;
    view = finder.findRequiredView(source, R.id.alua_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.alua_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.alua_question_textview, "field 'questionTv'");
    target.questionTv = finder.castView(view, R.id.alua_question_textview, "field 'questionTv'");
    view = finder.findRequiredView(source, R.id.alua_translated_imageview, "field 'translatedIv'");
    target.translatedIv = finder.castView(view, R.id.alua_translated_imageview, "field 'translatedIv'");
    view = finder.findRequiredView(source, R.id.alua_question_progress, "field 'dotProgressView'");
    target.dotProgressView = finder.castView(view, R.id.alua_question_progress, "field 'dotProgressView'");
    view = finder.findRequiredView(source, R.id.alua_waveform_view, "field 'wavefomView'");
    target.wavefomView = finder.castView(view, R.id.alua_waveform_view, "field 'wavefomView'");
    view = finder.findRequiredView(source, R.id.alua_initial_record_container, "field 'initialRecordCt' and method 'onStartDictation'");
    target.initialRecordCt = finder.castView(view, R.id.alua_initial_record_container, "field 'initialRecordCt'");
    // ButterKnife's debouncing listener ignores clicks on any bound view until the main thread
    // re-enables it, so a quick double tap starts dictation only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onStartDictation can tell this container from the retry
        // microphone, which also clears the earlier answer.
        target.onStartDictation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.alua_recognizing_container, "field 'recognizingCt'");
    target.recognizingCt = finder.castView(view, R.id.alua_recognizing_container, "field 'recognizingCt'");
    view = finder.findRequiredView(source, R.id.alua_retry_container, "field 'retryCt'");
    target.retryCt = finder.castView(view, R.id.alua_retry_container, "field 'retryCt'");
    view = finder.findRequiredView(source, R.id.alua_retry_mic_imageview, "field 'retryMicIv' and method 'onStartDictation'");
    target.retryMicIv = finder.castView(view, R.id.alua_retry_mic_imageview, "field 'retryMicIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDictation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.alua_next_imageview, "field 'nextIv' and method 'next'");
    target.nextIv = finder.castView(view, R.id.alua_next_imageview, "field 'nextIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.alua_other_answers_textview, "field 'otherAnswersTv' and method 'otherAnswers'");
    target.otherAnswersTv = finder.castView(view, R.id.alua_other_answers_textview, "field 'otherAnswersTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherAnswers();
      }
    });
    view = finder.findRequiredView(source, R.id.alua_shutup_imageview, "field 'shutupIv' and method 'onShutup'");
    target.shutupIv = finder.castView(view, R.id.alua_shutup_imageview, "field 'shutupIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShutup();
      }
    });
    // The placeholder is kept as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.alua_empty_placeholder, "field 'emptyPlaceholder'");
    target.emptyPlaceholder = view;
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners attached in bind stay on the views.
    target.infoTv = null;
    target.questionTv = null;
    target.translatedIv = null;
    target.dotProgressView = null;
    target.wavefomView = null;
    target.initialRecordCt = null;
    target.recognizingCt = null;
    target.retryCt = null;
    target.retryMicIv = null;
    target.nextIv = null;
    target.otherAnswersTv = null;
    target.shutupIv = null;
    target.emptyPlaceholder = null;
  }
}
