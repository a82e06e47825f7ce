/*
 * Binds the comment screen's views to its activity. bind looks up each required view in the source
 * by resource ID, casts it to the field's declared type and stores it on the target. It then
 * attaches debounced click listeners that forward to the activity's handler methods. unbind clears
 * the stored view fields, while the click listeners stay attached to the views. bind must run
 * before any field is read, which the activity does right after setting its layout.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UsefulExpressionDetailActivity$$ViewBinder<T extends UsefulExpressionDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted description if the ID is absent, and castView fails
    // if the view is not a ListView, so a layout mismatch shows up at bind time rather than later
    // as a null field.
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.aued_main_listview, "field 'mListView'"), R.id.aued_main_listview, "field 'mListView'");
    target.mFadeBg = (View) finder.findRequiredView(source, R.id.aued_fade_bg_view, "field 'mFadeBg'");
    target.mAddPhotoMenu = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.aued_photo_menu, "field 'mAddPhotoMenu'"), R.id.aued_photo_menu, "field 'mAddPhotoMenu'");
    target.commentEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.aued_msg_edittext, "field 'commentEt'"), R.id.aued_msg_edittext, "field 'commentEt'");
    target.recordIb = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.aued_record_imagebutton, "field 'recordIb'"), R.id.aued_record_imagebutton, "field 'recordIb'");
    target.postBt = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.aued_post_button, "field 'postBt'"), R.id.aued_post_button, "field 'postBt'");
    View view;
    // This view both fills a field and receives a click handler, so it is looked up once and
    // reused for the cast and for the listener.
    view = (View) finder.findRequiredView(source, R.id.aued_keyboard_overlay, "field 'keyboardOverlayV' and method 'onKeyboardOverlayClick'");
    target.keyboardOverlayV = (Button) finder.castView(view, R.id.aued_keyboard_overlay, "field 'keyboardOverlayV'");
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so each
    // handler below runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onKeyboardOverlayClick();
      }
    });
    // The recording panel buttons are bound only for their click methods and the activity keeps no
    // field for them. Their IDs must still exist in the same layout, or bind fails.
    view = (View) finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMediaClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelAudio();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doneRecording();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordingClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields set in bind are cleared; the listeners, and their reference to target,
    // remain on the views.
    target.mListView = null;
    target.mFadeBg = null;
    target.mAddPhotoMenu = null;
    target.commentEt = null;
    target.recordIb = null;
    target.postBt = null;
    target.keyboardOverlayV = null;
  }
}
