/*
 * Binds the notebook screen's views to the activity and wires their clicks, in the order bind then
 * unbind. bind looks up each view by id inside source, stores most of them in the activity's
 * package-private fields, and attaches debounced click listeners that forward to the activity's
 * handler methods. Several buttons have a listener but no field, and two pairs of buttons share
 * one handler. unbind only clears the stored fields and leaves the listeners attached to the
 * views.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * T is bounded by StudyflowNotebookActivity so the binder can write its package-private view
 * fields and call its package-private handlers directly.
 */
public class StudyflowNotebookActivity$$ViewBinder<T extends StudyflowNotebookActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup here is required: if an id is absent from source, the call fails, and the
    // quoted description, which names the field and handler, goes into the error message.
    view = finder.findRequiredView(source, R.id.asn_main_list, "field 'mainLv'");
    target.mainLv = finder.castView(view, R.id.asn_main_list, "field 'mainLv'");
    view = finder.findRequiredView(source, R.id.asn_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.asn_add_imageview, "field 'addIv'");
    // The debounced listener forwards the click to onAddClick; the view itself is not passed,
    // because that handler takes no argument.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAddClick();
        }
      });
    // Play keeps its field as well as its listener, because playAll swaps this view's icon between
    // play and stop.
    view = finder.findRequiredView(source, R.id.asn_play_imageview, "field 'playIv' and method 'playAll'");
    target.playIv = finder.castView(view, R.id.asn_play_imageview, "field 'playIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.playAll();
        }
      });
    view = finder.findRequiredView(source, R.id.asn_test_imageview, "field 'testIv' and method 'test'");
    target.testIv = finder.castView(view, R.id.asn_test_imageview, "field 'testIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.test();
        }
      });
    // Repeat keeps a field because playAll disables it and fades it while playback runs.
    view = finder.findRequiredView(source, R.id.asn_repeat_imageview, "field 'repeatIv' and method 'onRepeatClick'");
    target.repeatIv = finder.castView(view, R.id.asn_repeat_imageview, "field 'repeatIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onRepeatClick();
        }
      });
    view = finder.findRequiredView(source, R.id.asn_repeat_count_textview, "field 'repeatCountTv'");
    target.repeatCountTv = finder.castView(view, R.id.asn_repeat_count_textview, "field 'repeatCountTv'");
    view = finder.findRequiredView(source, R.id.asn_edit_container, "field 'editCt'");
    target.editCt = finder.castView(view, R.id.asn_edit_container, "field 'editCt'");
    view = finder.findRequiredView(source, R.id.asn_delete_sentences_imageview, "field 'deleteIv' and method 'deleteAll'");
    target.deleteIv = finder.castView(view, R.id.asn_delete_sentences_imageview, "field 'deleteIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.deleteAll();
        }
      });
    // Copy and move both call onExportClick with the clicked view; the activity compares its id
    // with the copy id to choose copy (true) or move (false).
    view = finder.findRequiredView(source, R.id.asn_copy_imageview, "field 'copyIv' and method 'onExportClick'");
    target.copyIv = finder.castView(view, R.id.asn_copy_imageview, "field 'copyIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onExportClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.asn_move_imageview, "field 'moveIv' and method 'onExportClick'");
    target.moveIv = finder.castView(view, R.id.asn_move_imageview, "field 'moveIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onExportClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.asn_info_container, "field 'infoCt'");
    target.infoCt = finder.castView(view, R.id.asn_info_container, "field 'infoCt'");
    view = finder.findRequiredView(source, R.id.asn_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.asn_info_textview, "field 'infoTv'");
    // The okay button is bound only for its click and gets no field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.asn_info_okay_textview, "method 'onOkayClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onOkayClick();
        }
      });
    // The edit and cancel-edit buttons both call onToggleEdit, so either one flips edit mode.
    view = finder.findRequiredView(source, R.id.asn_edit_imageview, "method 'onToggleEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onToggleEdit();
        }
      });
    view = finder.findRequiredView(source, R.id.asn_cancel_edit_imageview, "method 'onToggleEdit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onToggleEdit();
        }
      });
  }

  /**
   * Only the twelve fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.mainLv = null;
    target.addIv = null;
    target.playIv = null;
    target.testIv = null;
    target.repeatIv = null;
    target.repeatCountTv = null;
    target.editCt = null;
    target.deleteIv = null;
    target.copyIv = null;
    target.moveIv = null;
    target.infoCt = null;
    target.infoTv = null;
  }
}
