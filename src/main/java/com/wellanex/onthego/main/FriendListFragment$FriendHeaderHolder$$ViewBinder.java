/*
 * Wires a FriendHeaderHolder to its header layout. bind looks up the two count TextViews and three
 * image views, stores the text views on the holder, and routes taps on the image views to the
 * holder's invite, following and follower handlers. If any of the five views is missing, the
 * finder fails with the quoted description.
 */
package com.wellanex.onthego.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class FriendListFragment$FriendHeaderHolder$$ViewBinder<T extends com.wellanex.onthego.main.FriendListFragment.FriendHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cfh_following_textview, "field 'followingTv'");
    target.followingTv = finder.castView(view, R.id.cfh_following_textview, "field 'followingTv'");
    view = finder.findRequiredView(source, R.id.cfh_follower_textview, "field 'followerTv'");
    target.followerTv = finder.castView(view, R.id.cfh_follower_textview, "field 'followerTv'");
    // The invite image is looked up only to attach a listener, so no field is stored for it. Each
    // listener debounces repeated taps before it calls the holder.
    view = finder.findRequiredView(source, R.id.cfh_invite_imageview, "method 'onCreateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cfh_following_imageview, "method 'onFollowingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cfh_follower_imageview, "method 'onFollowerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowerClick();
      }
    });
  }

  /**
   * Only the two TextView fields are cleared. The click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.followingTv = null;
    target.followerTv = null;
  }
}
