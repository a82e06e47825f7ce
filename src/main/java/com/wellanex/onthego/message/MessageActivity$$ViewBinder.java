/*
 * Connects the chat activity's layout to its fields and click handlers. bind looks up each
 * required view by id in source, casts it into the matching field of target, and gives clickable
 * views a listener that forwards the tap to a target method. unbind later clears the five view
 * fields. Every lookup is required, so bind only works once the layout holding all these ids has
 * been inflated.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MessageActivity$$ViewBinder<T extends com.wellanex.onthego.message.MessageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent, and its message names the field or method from
   * the description string. A missing view therefore stops binding partway, with the earlier
   * fields already set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.am_message_listview, "field 'messageListView'");
    target.messageListView = finder.castView(view, R.id.am_message_listview, "field 'messageListView'");
    view = finder.findRequiredView(source, R.id.am_msg_edittext, "field 'msgEt'");
    target.msgEt = finder.castView(view, R.id.am_msg_edittext, "field 'msgEt'");
    // One lookup serves both the emoticonInputView field and its click handler, so the description
    // names both uses.
    view = finder.findRequiredView(source, R.id.am_add_emoticon, "field 'emoticonInputView' and method 'startAddingEmoticon'");
    target.emoticonInputView = finder.castView(view, R.id.am_add_emoticon, "field 'emoticonInputView'");
    // The debouncing listener drops a second click that arrives in quick succession, so one double
    // tap does not run startAddingEmoticon twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.startAddingEmoticon();
      }
    });
    view = finder.findRequiredView(source, R.id.am_emoticon_input_view, "field 'mEmoticonSelectionView'");
    target.mEmoticonSelectionView = finder.castView(view, R.id.am_emoticon_input_view, "field 'mEmoticonSelectionView'");
    view = finder.findRequiredView(source, R.id.am_emoticon_preview, "field 'mEmoticonPreview'");
    target.mEmoticonPreview = finder.castView(view, R.id.am_emoticon_preview, "field 'mEmoticonPreview'");
    // From here on the views are bound only for clicks and have no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.am_send_button, "method 'sendMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.am_record_imagebutton, "method 'onAddSound'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAddSound();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.doneRecording();
      }
    });
    view = finder.findRequiredView(source, R.id.am_camera_button, "method 'onAddPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAddPhoto();
      }
    });
  }

  /**
   * Only the five field references are cleared. The click listeners stay on the views and keep
   * capturing target.
   */
  @Override public void unbind(T target) {
    target.messageListView = null;
    target.msgEt = null;
    target.emoticonInputView = null;
    target.mEmoticonSelectionView = null;
    target.mEmoticonPreview = null;
  }
}
