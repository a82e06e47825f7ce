/*
 * Connects an AnyNotesActivity instance to its inflated layout. bind looks up each view by id,
 * stores ten of them in the activity's package-visible fields, and attaches click listeners that
 * call the activity's handler methods. Some views are looked up only to get a listener and are
 * never stored, and two pairs of views share one handler each. unbind clears the stored fields
 * again, so it pairs with an earlier bind on the same target.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

/**
 * The type bound limits the binder to AnyNotesActivity and its subclasses. It writes their fields
 * directly, which works only because those fields are not private and the binder shares their
 * package.
 */
public class AnyNotesActivity$$ViewBinder<T extends com.wellanex.onthego.glass.create.AnyNotesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes binding fail
   * with the quoted field or method description instead of leaving a null field. The finder
   * searches source, which is the activity itself when it is bound through ButterKnife.bind(this).
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target,
      Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aan_comment_textview, "field 'commentEt'");
    // castView converts the found View to the field's declared type, EditText here, and reports
    // the same description if the view has another type.
    target.commentEt = finder.castView(view, R.id.aan_comment_textview, "field 'commentEt'");
    view = finder.findRequiredView(source, R.id.aan_record_imageview, "field 'startRecordIv' and method 'onStartRecordClick'");
    target.startRecordIv = finder.castView(view, R.id.aan_record_imageview, "field 'startRecordIv'");
    // Each listener is the library's debouncing kind. A click that comes right after another one,
    // before the main thread has run its next queued task, is ignored instead of running the
    // handler a second time.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onStartRecordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_camera_imageview, "field 'addPhotoIv' and method 'onAddPhotoClick'");
    target.addPhotoIv = finder.castView(view, R.id.aan_camera_imageview, "field 'addPhotoIv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onAddPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_recorded_container, "field 'recordedCt'");
    target.recordedCt = finder.castView(view, R.id.aan_recorded_container, "field 'recordedCt'");
    view = finder.findRequiredView(source, R.id.aan_play_recorded_imageview, "field 'playRecordedIv' and method 'onMediaClick'");
    target.playRecordedIv = finder.castView(view, R.id.aan_play_recorded_imageview, "field 'playRecordedIv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_add_photo_menu, "field 'mPhotoMenu'");
    target.mPhotoMenu = finder.castView(view, R.id.aan_add_photo_menu, "field 'mPhotoMenu'");
    view = finder.findRequiredView(source, R.id.aan_photo_container, "field 'photoCt'");
    target.photoCt = finder.castView(view, R.id.aan_photo_container, "field 'photoCt'");
    view = finder.findRequiredView(source, R.id.aan_photo_imageview, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.aan_photo_imageview, "field 'photoIv'");
    view = finder.findRequiredView(source, R.id.aan_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.aan_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.aan_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.aan_progress_imageview, "field 'progressIv'");
    // From here on, views are found only so that listeners can be attached. No field keeps them,
    // so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.csr_reset_textview, "method 'onResetClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onResetClick();
      }
    });
    // This cancel button and the remove-recording icon below both call cancelAudio, so either one
    // discards the recording in the same way.
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelAudio'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancelAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_remove_recorded_imageview, "method 'cancelAudio'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancelAudio();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.doneRecording();
      }
    });
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRecordingClick();
      }
    });
    // This play button and the play icon bound earlier both call onMediaClick, which switches the
    // one shared media player between playing and paused.
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_cancel_menu_button, "method 'cancelAddingPhoto'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancelAddingPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_take_photo_button, "method 'startCamera'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.startCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_choose_from_libray_button, "method 'startGallery'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.startGallery();
      }
    });
    view = finder.findRequiredView(source, R.id.aan_cancel_photo_imageview, "method 'removePhoto'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.removePhoto();
      }
    });
  }

  /**
   * Only the ten stored fields are set to null. The click listeners that bind put on the views
   * stay attached to those views.
   */
  @Override public void unbind(T target) {
    target.commentEt = null;
    target.startRecordIv = null;
    target.addPhotoIv = null;
    target.recordedCt = null;
    target.playRecordedIv = null;
    target.mPhotoMenu = null;
    target.photoCt = null;
    target.photoIv = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
