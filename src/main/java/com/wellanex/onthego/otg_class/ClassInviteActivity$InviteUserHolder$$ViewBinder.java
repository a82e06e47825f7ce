/*
 * Binds an InviteUserHolder's profile image, name text and checkbox fields to the views with
 * matching ids inside the row view passed as source, and unbind clears all three. Each lookup is
 * required, so the row layout must contain every one of these ids.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassInviteActivity$InviteUserHolder$$ViewBinder<T extends com.wellanex.onthego.otg_class.ClassInviteActivity.InviteUserHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ciu_profile_imageview, "field 'profileIv'");
    target.profileIv = (ImageView) finder.castView(view, R.id.ciu_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ciu_name_textview, "field 'nameTv'");
    target.nameTv = (TextView) finder.castView(view, R.id.ciu_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ciu_checkbox, "field 'checkBox'");
    target.checkBox = (CheckBox) finder.castView(view, R.id.ciu_checkbox, "field 'checkBox'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.checkBox = null;
  }
}
