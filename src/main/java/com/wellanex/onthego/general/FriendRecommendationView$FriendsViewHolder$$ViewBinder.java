/*
 * Binds one recommended-friend card. bind fetches each required view by id, stores four of them in
 * the holder's fields and attaches debounced click listeners. The profile image, name and language
 * all lead to showUser, the follow label leads to followFriend, and the exclude icon leads to
 * excludeFriend. The exclude icon gets a listener but is not kept in a field. unbind nulls the
 * four fields and leaves the listeners in place.
 */
package com.wellanex.onthego.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class FriendRecommendationView$FriendsViewHolder$$ViewBinder<T extends FriendRecommendationView.FriendsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so an error for a missing view reports
    // every binding that depends on that view.
    view = (View) finder.findRequiredView(source, R.id.crf_profile_imageview, "field 'profileIv' and method 'showUser'");
    target.profileIv = (ImageView) finder.castView(view, R.id.crf_profile_imageview, "field 'profileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showUser();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.crf_username_textview, "field 'usernameTv' and method 'showUser'");
    target.usernameTv = (TextView) finder.castView(view, R.id.crf_username_textview, "field 'usernameTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showUser();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.crf_language_textview, "field 'languageTv' and method 'showUser'");
    target.languageTv = (TextView) finder.castView(view, R.id.crf_language_textview, "field 'languageTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showUser();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.crf_follow_textview, "field 'followTv' and method 'followFriend'");
    target.followTv = (TextView) finder.castView(view, R.id.crf_follow_textview, "field 'followTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.followFriend();
      }
    });
    // findRequiredView throws when the id is absent from the card layout, so a layout without this
    // icon fails at bind time instead of on click.
    view = (View) finder.findRequiredView(source, R.id.crf_exclude_imageview, "method 'excludeFriend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.excludeFriend();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.usernameTv = null;
    target.languageTv = null;
    target.followTv = null;
  }
}
