/*
 * Fills the avatar, name and checkbox fields of one ObjectHolder row in TagFriendClassActivity's
 * main list, and unbind clears them again. The holder calls this from its constructor through
 * ButterKnife.bind(this, itemView), so the source is the inflated row view, not the activity.
 */
package com.wellanex.onthego.share;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class TagFriendClassActivity$ObjectHolder$$ViewBinder<T extends TagFriendClassActivity.ObjectHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ciu_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ciu_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ciu_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ciu_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ciu_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.ciu_checkbox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.checkBox = null;
  }
}
