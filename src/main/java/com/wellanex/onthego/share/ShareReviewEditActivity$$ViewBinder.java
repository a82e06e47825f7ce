/*
 * Connects ShareReviewEditActivity's preview, input view and cancel button to its code through
 * ButterKnife. bind finds each required view in the source, casts it into the matching target
 * field and gives the cancel button a debounced click listener that calls cancelInput. unbind
 * clears both view fields.
 */
package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ShareReviewEditActivity$$ViewBinder<T extends ShareReviewEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.asre_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.asre_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.asre_emoticon_input_view, "field 'inputView'");
    target.inputView = finder.castView(view, R.id.asre_emoticon_input_view, "field 'inputView'");
    view = finder.findRequiredView(source, R.id.vep_cancel_input, "method 'cancelInput'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelInput();
      }
    });
  }

  @Override public void unbind(T target) {
    target.preview = null;
    target.inputView = null;
  }
}
