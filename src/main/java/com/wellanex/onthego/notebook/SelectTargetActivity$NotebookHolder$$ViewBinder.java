/*
 * Fills a notebook row holder's three views (profile image, title, check mark) from its item view
 * by id. Each is a required lookup followed by a typed cast. Unbind nulls all three, so a
 * discarded holder drops its views.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class SelectTargetActivity$NotebookHolder$$ViewBinder<T extends com.wellanex.onthego.notebook.SelectTargetActivity.NotebookHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All three lookups reuse the one view variable, each lookup feeding the cast just after it.
    view = finder.findRequiredView(source, R.id.cnt_profile_imageview, "field 'profileIv'");
    target.profileIv = (ImageView) finder.castView(view, R.id.cnt_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cnt_title_textview, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.cnt_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cnt_check_imageview, "field 'checkIv'");
    target.checkIv = (ImageView) finder.castView(view, R.id.cnt_check_imageview, "field 'checkIv'");
  }

  @Override
  public void unbind(T target) {
    // After this, setNotebook would write to null views, so bind must run again before the holder
    // is reused.
    target.profileIv = null;
    target.titleTv = null;
    target.checkIv = null;
  }
}
