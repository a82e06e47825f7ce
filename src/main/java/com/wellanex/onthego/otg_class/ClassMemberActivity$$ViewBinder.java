/*
 * Links the list view with id acm_main_list to ClassMemberActivity's mainList field on bind,
 * failing when the layout lacks that view, and clears the field on unbind.
 */
package com.wellanex.onthego.otg_class;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassMemberActivity$$ViewBinder<T extends ClassMemberActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acm_main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.acm_main_list, "field 'mainList'");
  }

  @Override
  public void unbind(T target) {
    target.mainList = null;
  }
}
