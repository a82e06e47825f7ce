/*
 * Adds the sender's profile picture to the shared message binding. After the parent binds the
 * common fields, profileIv is stored and taps on it call showUser.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MessageActivity$ReceivedMessageHolder$$ViewBinder<T extends com.wellanex.onthego.message.MessageActivity.ReceivedMessageHolder> extends MessageActivity$MessageHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first, so the shared row views are in place before the profile image. unbind
    // likewise clears the parent's fields before profileIv.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.crm_profile_imageview, "field 'profileIv' and method 'showUser'");
    target.profileIv = finder.castView(view, R.id.crm_profile_imageview, "field 'profileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showUser();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.profileIv = null;
  }
}
