/*
 * Wires two header views of LectureListFragment to its click methods: bind looks up each view by
 * id as a required view and attaches a Butter Knife debouncing listener that calls beInstructor or
 * chooseInstructor on the target. unbind does nothing, because bind stores no view references on
 * the target.
 */
package com.wellanex.onthego.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * Butter Knife binder class for
 * {@link com.wellanex.onthego.main.LectureListFragment}.
 */
public class LectureListFragment$$ViewBinder<T extends LectureListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fll_be_instructor_textview, "method 'beInstructor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.beInstructor();
      }
    });
    view = finder.findRequiredView(source, R.id.fll_choose_instructor_textview, "method 'chooseInstructor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseInstructor();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
