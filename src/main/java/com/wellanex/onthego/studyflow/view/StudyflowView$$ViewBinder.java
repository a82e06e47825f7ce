/*
 * Attaches the four widgets of the roll layout to the fields of a StudyflowView. bind looks up
 * each view by id with findRequiredView, which fails with the quoted field name if the id is
 * absent, and casts it with castView. unbind nulls those fields again. There is no overlay field,
 * because StudyflowView does not bind one.
 */
package com.wellanex.onthego.studyflow.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowView$$ViewBinder<T extends StudyflowView> implements ButterKnife.ViewBinder<T> {
  /**
   * Here the source is the card view itself, which already holds the roll layout inflated by
   * StudyflowView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csr_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.csr_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.csr_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.csr_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.csr_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.csr_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.csr_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.csr_username_textview, "field 'usernameTv'");
  }

  @Override public void unbind(T target) {
    target.backgroundIv = null;
    target.titleTv = null;
    target.profileIv = null;
    target.usernameTv = null;
  }
}
