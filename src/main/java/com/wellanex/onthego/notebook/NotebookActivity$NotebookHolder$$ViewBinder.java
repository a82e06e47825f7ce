/*
 * Binds a notebook grid cell's profile image, share indicator and title fields by looking up each
 * required view by id in the item view, casting it and assigning it. Because every lookup is
 * required, a layout without any of the three ids fails at bind time.
 */
package com.wellanex.onthego.notebook;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class NotebookActivity$NotebookHolder$$ViewBinder<T extends NotebookActivity.NotebookHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cnl_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cnl_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cnl_share_indicator_imageview, "field 'shareIndicatorIv'");
    target.shareIndicatorIv = finder.castView(view, R.id.cnl_share_indicator_imageview, "field 'shareIndicatorIv'");
    view = finder.findRequiredView(source, R.id.cnl_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.cnl_title_textview, "field 'titleTv'");
  }

  /**
   * After this runs, any code that touches the holder's three view fields gets null.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.shareIndicatorIv = null;
    target.titleTv = null;
  }
}
