/*
 * Connects a UserClassHolder to the profile image view and the name text view inside one list
 * item's view, failing through findRequiredView if either id is absent. unbind sets both fields
 * back to null so the holder no longer references them.
 */
package com.wellanex.onthego.me.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class UserClassView$UserClassHolder$$ViewBinder<T extends com.wellanex.onthego.me.view.UserClassView.UserClassHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cuc_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cuc_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cuc_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cuc_name_textview, "field 'nameTv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
  }
}
