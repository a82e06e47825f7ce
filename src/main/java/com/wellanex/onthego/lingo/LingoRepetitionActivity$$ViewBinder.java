/*
 * Connects the repetition screen's views to a LingoRepetitionActivity. bind looks up each required
 * view by id, casts it into the matching field of the target, and attaches click listeners that
 * forward taps on the shutup, retry and next image views to onShutup, onStartDictation(View) and
 * next. unbind sets the nine view fields back to null, so the activity no longer holds its views.
 * bind must run before the activity touches any of these fields.
 */
package com.wellanex.onthego.lingo;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.DotProgressView;

import pl.droidsonroids.gif.GifImageView;

public class LingoRepetitionActivity$$ViewBinder<T extends LingoRepetitionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from the inflated layout, and the quoted
   * description names the field or method in that error. Each castView likewise fails if the view
   * is not of the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alr_info_textview, "field 'infoTv'");
    target.infoTv = finder.<TextView>castView(view, R.id.alr_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.alr_question_progress, "field 'dotProgressView'");
    target.dotProgressView = finder.<DotProgressView>castView(view, R.id.alr_question_progress, "field 'dotProgressView'");
    view = finder.findRequiredView(source, R.id.alr_speech_textview, "field 'speechTv'");
    target.speechTv = finder.<TextView>castView(view, R.id.alr_speech_textview, "field 'speechTv'");
    view = finder.findRequiredView(source, R.id.alr_waveform_view, "field 'waveformView'");
    target.waveformView = finder.<GifImageView>castView(view, R.id.alr_waveform_view, "field 'waveformView'");
    view = finder.findRequiredView(source, R.id.alr_recognizing_container, "field 'recognizingCt'");
    target.recognizingCt = finder.<ConstraintLayout>castView(view, R.id.alr_recognizing_container, "field 'recognizingCt'");
    view = finder.findRequiredView(source, R.id.alr_retry_container, "field 'retryCt'");
    target.retryCt = finder.<LinearLayout>castView(view, R.id.alr_retry_container, "field 'retryCt'");
    view = finder.findRequiredView(source, R.id.alr_shutup_imageview, "field 'shutupIv' and method 'onShutup'");
    target.shutupIv = finder.<ImageView>castView(view, R.id.alr_shutup_imageview, "field 'shutupIv'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not stop speech twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShutup();
      }
    });
    view = finder.findRequiredView(source, R.id.alr_retry_imageview, "field 'retryMicIv' and method 'onStartDictation'");
    target.retryMicIv = finder.<ImageView>castView(view, R.id.alr_retry_imageview, "field 'retryMicIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so that onStartDictation can tell a retry tap, which
        // clears the previous answer, from a call made by code with a null view.
        target.onStartDictation(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.alr_next_imageview, "field 'nextIv' and method 'next'");
    target.nextIv = finder.<ImageView>castView(view, R.id.alr_next_imageview, "field 'nextIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.infoTv = null;
    target.dotProgressView = null;
    target.speechTv = null;
    target.waveformView = null;
    target.recognizingCt = null;
    target.retryCt = null;
    target.shutupIv = null;
    target.retryMicIv = null;
    target.nextIv = null;
  }
}
