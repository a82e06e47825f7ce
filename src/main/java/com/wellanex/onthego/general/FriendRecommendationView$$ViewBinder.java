/*
 * Binds FriendRecommendationView's list and its see-all link. bind looks up each required view by
 * id, stores the list in friendRv and sends link clicks to seeAllFriends. unbind clears only the
 * field. ButterKnife.bind on the view resolves to this class.
 */
package com.wellanex.onthego.general;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class FriendRecommendationView$$ViewBinder<T extends FriendRecommendationView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.vfr_friend_listview, "field 'friendRv'");
    target.friendRv = (RecyclerView) finder.castView(view, R.id.vfr_friend_listview, "field 'friendRv'");
    view = (View) finder.findRequiredView(source, R.id.vfr_see_all_textview, "method 'seeAllFriends'");
    // DebouncingOnClickListener ignores further clicks until a posted runnable re-enables it, so a
    // double tap does not start the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.seeAllFriends();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.friendRv = null;
  }
}
