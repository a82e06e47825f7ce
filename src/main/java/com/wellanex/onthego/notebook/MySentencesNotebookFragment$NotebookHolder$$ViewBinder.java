/*
 * Binds a notebook item holder of MySentencesNotebookFragment by storing a profile image and a
 * share indicator image. Neither view gets a listener here. bind throws if either id is missing or
 * is not an ImageView, and unbind nulls both fields.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class MySentencesNotebookFragment$NotebookHolder$$ViewBinder<T extends MySentencesNotebookFragment.NotebookHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cni_profile_imageview, "field 'profileIv'");
    target.profileIv = (ImageView) finder.castView(view, R.id.cni_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cni_share_indicator_imageview, "field 'shareIndicatorIv'");
    target.shareIndicatorIv = (ImageView) finder.castView(view, R.id.cni_share_indicator_imageview, "field 'shareIndicatorIv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.shareIndicatorIv = null;
  }
}
