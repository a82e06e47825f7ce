/*
 * Fills a FriendHolder's image and name views from one inflated row by id and clears them on
 * unbind; unlike the rooms row binder it attaches no listeners, since FriendHolder sets its own
 * click listener.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SearchFriendActivity$FriendHolder$$ViewBinder<T extends SearchFriendActivity.FriendHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cmf_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cmf_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cmf_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.cmf_username_textview, "field 'usernameTv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.usernameTv = null;
  }
}
