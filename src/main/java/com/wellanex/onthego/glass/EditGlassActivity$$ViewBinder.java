/*
 * Connects the edit-notes screen's layout to its activity. bind looks up each required view by id
 * in the given source, casts it to the field's type and stores it on the target. It then attaches
 * click listeners that forward to the activity's add-more and change-language handlers. unbind
 * clears the same eight view fields afterwards, so bind must run before the activity touches any
 * of them.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class EditGlassActivity$$ViewBinder<T extends com.wellanex.onthego.glass.EditGlassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.aeg_top, "field 'topCt'");
    target.topCt = finder.castView(view, R.id.aeg_top, "field 'topCt'");
    view = finder.findRequiredView(source, R.id.aeg_notes_scrollview, "field 'notesSv'");
    target.notesSv = finder.castView(view, R.id.aeg_notes_scrollview, "field 'notesSv'");
    view = finder.findRequiredView(source, R.id.aeg_notes_container_layout, "field 'notesCtLt'");
    target.notesCtLt = finder.castView(view, R.id.aeg_notes_container_layout, "field 'notesCtLt'");
    view = finder.findRequiredView(source, R.id.cnam_add_more_layout, "field 'addMoreLt'");
    target.addMoreLt = finder.castView(view, R.id.cnam_add_more_layout, "field 'addMoreLt'");
    view = finder.findRequiredView(source, R.id.cnam_add_imageview, "field 'addMoreIv'");
    target.addMoreIv = finder.castView(view, R.id.cnam_add_imageview, "field 'addMoreIv'");
    view = finder.findRequiredView(source, R.id.cnam_english_container, "field 'forEnglishCt'");
    target.forEnglishCt = finder.castView(view, R.id.cnam_english_container, "field 'forEnglishCt'");
    view = finder.findRequiredView(source, R.id.aeg_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.aeg_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.aeg_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.aeg_progress_imageview, "field 'progressIv'");
    // The add-more container is looked up only to attach a listener, so no field holds it.
    view = finder.findRequiredView(source, R.id.cnam_add_container, "method 'onAddMoreClick'");
    // The debouncing listener filters rapid repeated taps before doClick forwards one to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddMoreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cnam_change_language_imageview, "method 'onChangeLanguage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeLanguage();
      }
    });
  }

  /**
   * Only the field references are dropped; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.topCt = null;
    target.notesSv = null;
    target.notesCtLt = null;
    target.addMoreLt = null;
    target.addMoreIv = null;
    target.forEnglishCt = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
