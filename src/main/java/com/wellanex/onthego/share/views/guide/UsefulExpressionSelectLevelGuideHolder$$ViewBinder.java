/*
 * Binds the select-level image in source to its holder: the required view is found by id and its
 * debounced click calls onSelectLevelClick. No field is stored, so unbind has nothing to clear.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UsefulExpressionSelectLevelGuideHolder$$ViewBinder<T extends com.wellanex.onthego.share.views.guide.UsefulExpressionSelectLevelGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cueslg_select_level_imageview, "method 'onSelectLevelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLevelClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
