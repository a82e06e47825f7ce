/*
 * Fills the fragment's recycler view field from its inflated layout on bind, and the finder raises
 * an error if that view is missing. Unbind sets the field back to null.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowMainFragment$$ViewBinder<T extends StudyflowMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asm_main_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.asm_main_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
