/*
 * Binds each liked-user row to its holder: the profile image, the name text and the flag image are
 * found by id in the row view and cast into the holder's fields. Every view is required, so a row
 * layout without one of these ids fails at bind time. unbind nulls all three fields.
 */
package com.wellanex.onthego.glass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LikedActivity$UserHolder$$ViewBinder<T extends LikedActivity.UserHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgl_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cgl_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cgl_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cgl_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cgl_flag_imageview, "field 'flagIv'");
    target.flagIv = finder.castView(view, R.id.cgl_flag_imageview, "field 'flagIv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.flagIv = null;
  }
}
