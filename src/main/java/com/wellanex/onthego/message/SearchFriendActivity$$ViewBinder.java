/*
 * Connects SearchFriendActivity to its layout: bind finds the required search field and friend
 * list by id and assigns them, and unbind sets both fields back to null.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SearchFriendActivity$$ViewBinder<T extends SearchFriendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asf_search_edittext, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.asf_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.asf_friend_listview, "field 'friendRv'");
    target.friendRv = finder.castView(view, R.id.asf_friend_listview, "field 'friendRv'");
  }

  @Override public void unbind(T target) {
    target.searchEt = null;
    target.friendRv = null;
  }
}
