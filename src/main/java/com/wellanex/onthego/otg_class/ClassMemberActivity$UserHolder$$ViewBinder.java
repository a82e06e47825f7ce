/*
 * Base binding shared by applicant and member rows: it finds the required profile image and name
 * views in the row, stores them in profileIv and nameTv, and unbind nulls both. The subclass
 * binders run this first through super.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassMemberActivity$UserHolder$$ViewBinder<T extends ClassMemberActivity.UserHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ccu_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ccu_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ccu_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ccu_name_textview, "field 'nameTv'");
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
  }
}
