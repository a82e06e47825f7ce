/*
 * Fills the four row views of a TopicHolder from one inflated row layout: the profile image, the
 * name text, the organization text and the check mark image. Each view is looked up as required,
 * so a row layout that lacks one of these ids fails when bound rather than leaving a null field.
 * unbind sets all four fields back to null.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectRelatedBotsActivity$TopicHolder$$ViewBinder<T extends SelectRelatedBotsActivity.TopicHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error text when the id is missing or the view has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.crb_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.crb_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.crb_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.crb_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.crb_organization_textview, "field 'organizationTv'");
    target.organizationTv = finder.castView(view, R.id.crb_organization_textview, "field 'organizationTv'");
    view = finder.findRequiredView(source, R.id.crb_check_imageview, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.crb_check_imageview, "field 'checkIv'");
  }

  /**
   * All four fields are cleared so that a holder that is kept does not retain views from a layout
   * that is gone.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.organizationTv = null;
    target.checkIv = null;
  }
}
