/*
 * Fills a FlowHolder's four view fields from its row view and clears them again. bind finds each
 * required view by id inside source and casts it to the field's type. The description string given
 * with each lookup names the field it was for. unbind resets all four fields to null, so the
 * holder stops referencing the row's views.
 */
package com.wellanex.onthego.studyflow.notebook;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectTargetActivity$FlowHolder$$ViewBinder<T extends com.wellanex.onthego.studyflow.notebook.SelectTargetActivity.FlowHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cnt_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cnt_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cnt_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.cnt_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cnt_check_imageview, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.cnt_check_imageview, "field 'checkIv'");
    view = finder.findRequiredView(source, R.id.cnt_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.cnt_checkbox, "field 'checkBox'");
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.titleTv = null;
    target.checkIv = null;
    target.checkBox = null;
  }
}
