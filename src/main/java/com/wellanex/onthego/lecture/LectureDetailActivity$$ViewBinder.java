/*
 * Butter Knife binder for LectureDetailActivity. bind looks up each required view in source,
 * stores five of them in the activity's fields, and attaches debouncing click listeners that call
 * the activity's handlers. The keyboard overlay and the emoticon add view serve as both fields and
 * click targets, while the record, play, cancel and done views are only wired to methods.
 * findRequiredView fails when an id is missing, so the layout must contain all of them. unbind
 * nulls the five fields but leaves the listeners on the views.
 */
package com.wellanex.onthego.lecture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LectureDetailActivity$$ViewBinder<T extends com.wellanex.onthego.lecture.LectureDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same View is cast into keyboardOverlayV and given the listener, so taps on the overlay
    // reach onKeyboardOverlayClick.
    view = finder.findRequiredView(source, R.id.ald_keyboard_overlay, "field 'keyboardOverlayV' and method 'onKeyboardOverlayClick'");
    target.keyboardOverlayV = finder.castView(view, R.id.ald_keyboard_overlay, "field 'keyboardOverlayV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyboardOverlayClick();
      }
    });
    // msgEt, mEmoticonSelectionView and mEmoticonPreview are field-only bindings with no click
    // handler.
    target.msgEt = finder.castView((View) finder.findRequiredView(source, R.id.ald_msg_edittext, "field 'msgEt'"), R.id.ald_msg_edittext, "field 'msgEt'");
    view = finder.findRequiredView(source, R.id.ald_add_emoticon, "field 'emoticonInputView' and method 'startAddingEmoticon'");
    target.emoticonInputView = finder.castView(view, R.id.ald_add_emoticon, "field 'emoticonInputView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startAddingEmoticon();
      }
    });
    target.mEmoticonSelectionView = finder.castView((View) finder.findRequiredView(source, R.id.ald_emoticon_input_view, "field 'mEmoticonSelectionView'"), R.id.ald_emoticon_input_view, "field 'mEmoticonSelectionView'");
    target.mEmoticonPreview = finder.castView((View) finder.findRequiredView(source, R.id.ald_emoticon_preview, "field 'mEmoticonPreview'"), R.id.ald_emoticon_preview, "field 'mEmoticonPreview'");
    // These four views get listeners only; no field keeps a reference to them, so unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.rv_record_button, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rv_play, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rv_cancel, "method 'cancelAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.rv_done, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneRecording();
      }
    });
  }

  @Override public void unbind(T target) {
    target.keyboardOverlayV = null;
    target.msgEt = null;
    target.emoticonInputView = null;
    target.mEmoticonSelectionView = null;
    target.mEmoticonPreview = null;
  }
}
