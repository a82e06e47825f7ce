/*
 * Butter Knife binder for LectureAddLinkPreview. bind runs the LinkPreview binder first, then
 * sends clicks on the cancel image to target.onCancel through a debouncing listener. unbind clears
 * nothing beyond what the parent binder clears.
 */
package com.wellanex.onthego.lecture;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.LinkPreview$$ViewBinder;

public class LectureAddLinkPreview$$ViewBinder<T extends com.wellanex.onthego.lecture.LectureAddLinkPreview> extends LinkPreview$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.vlalp_cancel_imageview, "method 'onCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
