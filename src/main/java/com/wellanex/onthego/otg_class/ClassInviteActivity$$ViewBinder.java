/*
 * Binds ClassInviteActivity's search box and user list fields to the views with matching ids in
 * the given source, with findRequiredView reporting an error naming the field when an id is
 * absent; unbind nulls both fields again.
 */
package com.wellanex.onthego.otg_class;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassInviteActivity$$ViewBinder<T extends com.wellanex.onthego.otg_class.ClassInviteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aci_search_edittext, "field 'searchEt'");
    // castView checks that the found view fits the field's declared type, here EditText.
    target.searchEt = (EditText) finder.castView(view, R.id.aci_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.aci_main_list, "field 'mainlist'");
    target.mainlist = (RecyclerView) finder.castView(view, R.id.aci_main_list, "field 'mainlist'");
  }

  @Override public void unbind(T target) {
    target.searchEt = null;
    target.mainlist = null;
  }
}
