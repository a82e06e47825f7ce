/*
 * Fills a FriendHolder from the views of one friend row. bind looks up each required view by id in
 * source, casts it into the matching holder field, and attaches debounced click listeners that
 * call the holder's follow and exclude handlers; unbind sets the four view fields back to null.
 */
package com.wellanex.onthego.share.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class FriendSearchFragment$FriendHolder$$ViewBinder<T extends FriendSearchFragment.FriendHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cf_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cf_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cf_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cf_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cf_location_textview, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.cf_location_textview, "field 'locationTv'");
    // The follow view serves as both a field and a click target, so the same lookup feeds the cast
    // and the listener.
    view = finder.findRequiredView(source, R.id.cf_follow_imageview, "field 'followTv' and method 'onFollowClick'");
    target.followTv = finder.castView(view, R.id.cf_follow_imageview, "field 'followTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    // The exclude view only gets a listener and is stored in no field, which is why unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.cf_exclude_friend_imageview, "method 'onExcludeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExcludeClick();
      }
    });
  }

  /**
   * Only the view references are dropped; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.locationTv = null;
    target.followTv = null;
  }
}
