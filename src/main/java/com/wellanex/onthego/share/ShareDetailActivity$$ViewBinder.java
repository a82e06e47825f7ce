package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ShareDetailActivity$$ViewBinder<T extends ShareDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asd_keyboard_overlay, "field 'keyboardOverlayV' and method 'onKeyboardOverlayClick'");
    target.keyboardOverlayV = finder.castView(view, R.id.asd_keyboard_overlay, "field 'keyboardOverlayV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onKeyboardOverlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_msg_edittext, "field 'msgEt'");
    target.msgEt = finder.castView(view, R.id.asd_msg_edittext, "field 'msgEt'");
    view = finder.findRequiredView(source, R.id.asd_add_emoticon, "field 'emoticonInputView' and method 'startAddingEmoticon'");
    target.emoticonInputView = finder.castView(view, R.id.asd_add_emoticon, "field 'emoticonInputView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startAddingEmoticon();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_emoticon_preview, "field 'mEmoticonPreview'");
    target.mEmoticonPreview = finder.castView(view, R.id.asd_emoticon_preview, "field 'mEmoticonPreview'");
    view = finder.findRequiredView(source, R.id.asd_emoticon_input_view, "field 'mEmoticonSelectionView'");
    target.mEmoticonSelectionView = finder.castView(view, R.id.asd_emoticon_input_view, "field 'mEmoticonSelectionView'");
    view = finder.findRequiredView(source, R.id.asd_icon, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_profilename, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_layout, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.se_message_button, "method 'showMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.compress_reply_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_recording_layout_x_button, "method 'cancelAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_recording_layout_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doneRecording();
      }
    });
    view = finder.findRequiredView(source, R.id.asd_record_imagebutton, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.arl_reset_button, "method 'onResetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onResetClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.keyboardOverlayV = null;
    target.msgEt = null;
    target.emoticonInputView = null;
    target.mEmoticonPreview = null;
    target.mEmoticonSelectionView = null;
  }
}
