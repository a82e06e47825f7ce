/*
 * Butter Knife binder for LectureReviewEditActivity. bind casts the preview and the emoticon
 * selection view into the activity's fields and makes the vep_cancel_input view call cancelInput
 * through a debouncing listener. unbind nulls the two fields, and each lookup fails if its id is
 * missing from the layout.
 */
package com.wellanex.onthego.lecture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LectureReviewEditActivity$$ViewBinder<T extends com.wellanex.onthego.lecture.LectureReviewEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.preview = finder.castView((View) finder.findRequiredView(source, R.id.asre_preview, "field 'preview'"), R.id.asre_preview, "field 'preview'");
    target.inputView = finder.castView((View) finder.findRequiredView(source, R.id.asre_emoticon_input_view, "field 'inputView'"), R.id.asre_emoticon_input_view, "field 'inputView'");
    view = finder.findRequiredView(source, R.id.vep_cancel_input, "method 'cancelInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelInput();
      }
    });
  }

  @Override public void unbind(T target) {
    target.preview = null;
    target.inputView = null;
  }
}
