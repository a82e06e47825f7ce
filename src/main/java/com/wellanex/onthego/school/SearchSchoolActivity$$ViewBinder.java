/*
 * Binds SearchSchoolActivity's mainRv field to the view with id ass_main_recyclerview during bind,
 * failing if the layout lacks it, and sets the field back to null on unbind.
 */
package com.wellanex.onthego.school;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SearchSchoolActivity$$ViewBinder<T extends SearchSchoolActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mainRv = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.ass_main_recyclerview, "field 'mainRv'"), R.id.ass_main_recyclerview, "field 'mainRv'");
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
  }
}
