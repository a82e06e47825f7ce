/*
 * Binds a ShareRecordingView by running the base RecordingView binding first and then adding the
 * required reset text view. unbind clears the base fields and then resetTv.
 */
package com.wellanex.onthego.share.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.RecordingView$$ViewBinder;

public class ShareRecordingView$$ViewBinder<T extends ShareRecordingView> extends RecordingView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.csr_reset_textview, "field 'resetTv'");
    target.resetTv = finder.castView(view, R.id.csr_reset_textview, "field 'resetTv'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.resetTv = null;
  }
}
