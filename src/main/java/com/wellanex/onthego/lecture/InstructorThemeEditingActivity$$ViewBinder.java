/*
 * Connects the theme-editing screen's views to its fields and click handlers. bind runs four steps
 * in order for each view: it looks the view up by id in source, casts it into the matching field
 * on target, and for saving, cancelling and editing the bio and for the tutorial it attaches a
 * debouncing click listener that calls the target method. unbind sets the view fields back to
 * null.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class InstructorThemeEditingActivity$$ViewBinder<T extends com.wellanex.onthego.lecture.InstructorThemeEditingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout. The quoted text names the field
    // or method so that the failure message can point to it.
    view = finder.findRequiredView(source, R.id.aite_theme_list, "field 'mMainList'");
    target.mMainList = finder.castView(view, R.id.aite_theme_list, "field 'mMainList'");
    view = finder.findRequiredView(source, R.id.aite_bio_edittext, "field 'mBioEt'");
    target.mBioEt = finder.castView(view, R.id.aite_bio_edittext, "field 'mBioEt'");
    view = finder.findRequiredView(source, R.id.aite_save_bio_textview, "field 'mSaveTv' and method 'saveBio'");
    target.mSaveTv = finder.castView(view, R.id.aite_save_bio_textview, "field 'mSaveTv'");
    // DebouncingOnClickListener drops further clicks that arrive right after one it has accepted,
    // so a quick double tap reaches saveBio only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.saveBio();
      }
    });
    view = finder.findRequiredView(source, R.id.aite_cancel_bio_textview, "field 'mCancelTv' and method 'cancelEditBio'");
    target.mCancelTv = finder.castView(view, R.id.aite_cancel_bio_textview, "field 'mCancelTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelEditBio();
      }
    });
    view = finder.findRequiredView(source, R.id.aite_edit_bio_textview, "field 'mEditTv' and method 'editBio'");
    target.mEditTv = finder.castView(view, R.id.aite_edit_bio_textview, "field 'mEditTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.editBio();
      }
    });
    // The tutorial view gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.aite_tutorial_textview, "method 'showTutorial'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showTutorial();
      }
    });
  }

  /**
   * Only the five field references are cleared here. The click listeners set in bind stay attached
   * to the views.
   */
  @Override public void unbind(T target) {
    target.mMainList = null;
    target.mBioEt = null;
    target.mSaveTv = null;
    target.mCancelTv = null;
    target.mEditTv = null;
  }
}
