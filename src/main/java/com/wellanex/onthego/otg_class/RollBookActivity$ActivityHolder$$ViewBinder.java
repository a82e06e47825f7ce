/*
 * Fills a roll book row holder from a row view. The image and two text views are cast to their
 * field types, while the status view is stored as a plain View because only its background
 * changes. unbind clears all four fields. The holder's constructor triggers this with the freshly
 * inflated row.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class RollBookActivity$ActivityHolder$$ViewBinder<T extends RollBookActivity.ActivityHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cda_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cda_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cda_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cda_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cda_time_textview, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.cda_time_textview, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.cda_status_view, "field 'statusV'");
    target.statusV = view;
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.timeTv = null;
    target.statusV = null;
  }
}
