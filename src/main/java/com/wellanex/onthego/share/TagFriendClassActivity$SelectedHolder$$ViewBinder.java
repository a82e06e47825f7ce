/*
 * Fills the avatar field of one SelectedHolder in TagFriendClassActivity's strip of picked items,
 * and unbind clears it. The row view passed as source must contain that id, or bind fails.
 */
package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class TagFriendClassActivity$SelectedHolder$$ViewBinder<T extends TagFriendClassActivity.SelectedHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cts_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cts_profile_imageview, "field 'profileIv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
  }
}
