/*
 * Finds the icon, name and location views of one school row inside the given source view and
 * stores them on the holder, where setSchool fills them in; unbind nulls all three references.
 */
package com.wellanex.onthego.school;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SearchSchoolActivity$SchoolHolder$$ViewBinder<T extends SearchSchoolActivity.SchoolHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails at bind time when a row layout lacks any of these ids.
    target.profileIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ccs_profile_imageview, "field 'profileIv'"), R.id.ccs_profile_imageview, "field 'profileIv'");
    target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ccs_name_textview, "field 'nameTv'"), R.id.ccs_name_textview, "field 'nameTv'");
    target.ownerTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ccs_owner_textview, "field 'ownerTv'"), R.id.ccs_owner_textview, "field 'ownerTv'");
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.ownerTv = null;
  }
}
