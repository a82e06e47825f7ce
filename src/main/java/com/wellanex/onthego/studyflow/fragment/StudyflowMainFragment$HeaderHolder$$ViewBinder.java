/*
 * Binds a header holder's views. The header text view is required, while the theme text view and
 * the theme container are optional, so layouts without them still bind. A debounced tap on the
 * container calls the holder's onThemeClick. Unbind nulls both text fields.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyflowMainFragment$HeaderHolder$$ViewBinder<T extends StudyflowMainFragment.HeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csh_header_textview, "field 'headerTv'");
    target.headerTv = finder.castView(view, R.id.csh_header_textview, "field 'headerTv'");
    view = finder.findOptionalView(source, R.id.csh_theme_textview, null);
    target.themeTv = finder.castView(view, R.id.csh_theme_textview, "field 'themeTv'");
    view = finder.findOptionalView(source, R.id.csh_theme_container, null);
    // Without this check, a layout that lacks the container would fail when setting the listener.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onThemeClick();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    target.headerTv = null;
    target.themeTv = null;
  }
}
