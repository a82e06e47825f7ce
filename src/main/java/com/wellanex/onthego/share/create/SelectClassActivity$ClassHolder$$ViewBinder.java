/*
 * Looks up the four views of one class-selection row (profile image, name, info text and checkbox)
 * and stores them in a ClassHolder's fields; unbind nulls the same four fields so the holder keeps
 * no view references.
 */
package com.wellanex.onthego.share.create;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class SelectClassActivity$ClassHolder$$ViewBinder<T extends com.wellanex.onthego.share.create.SelectClassActivity.ClassHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a row layout missing any of these ids fails here instead of
    // leaving a field null.
    view = finder.findRequiredView(source, R.id.ccs_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ccs_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ccs_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ccs_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ccs_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.ccs_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.ccs_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.ccs_checkbox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.infoTv = null;
    target.checkBox = null;
  }
}
