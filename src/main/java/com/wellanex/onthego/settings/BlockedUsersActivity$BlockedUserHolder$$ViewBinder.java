/*
 * Looks up the profile image and name views inside one blocked-user row and stores them on that
 * row's holder; unbind drops both references.
 */
package com.wellanex.onthego.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class BlockedUsersActivity$BlockedUserHolder$$ViewBinder<T extends com.wellanex.onthego.settings.BlockedUsersActivity.BlockedUserHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails with the quoted field description if the row layout lacks the id, and
    // castView fails if the view is not the declared type.
    target.profileIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cbu_profile_imageview, "field 'profileIv'"), R.id.cbu_profile_imageview, "field 'profileIv'");
    target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cbu_name_textview, "field 'nameTv'"), R.id.cbu_name_textview, "field 'nameTv'");
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
  }
}
