/*
 * Connects the four views of TagFriendClassActivity through ButterKnife. bind finds each required
 * id in the source and casts it into its field. unbind sets all four to null so the target no
 * longer holds them. No listeners are attached here; the activity sets its adapters, decorations
 * and text watcher itself in onCreate.
 */
package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class TagFriendClassActivity$$ViewBinder<T extends TagFriendClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.atfc_tag_textview, "field 'tagTv'");
    target.tagTv = finder.castView(view, R.id.atfc_tag_textview, "field 'tagTv'");
    view = finder.findRequiredView(source, R.id.atfc_search_edittext, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.atfc_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.atfc_selected_recycler_view, "field 'selectedRv'");
    target.selectedRv = finder.castView(view, R.id.atfc_selected_recycler_view, "field 'selectedRv'");
    view = finder.findRequiredView(source, R.id.atfc_main_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.atfc_main_list, "field 'mainList'");
  }

  /**
   * Only the fields are cleared; any adapters or listeners already set on these views stay in
   * place.
   */
  @Override public void unbind(T target) {
    target.tagTv = null;
    target.searchEt = null;
    target.selectedRv = null;
    target.mainList = null;
  }
}
