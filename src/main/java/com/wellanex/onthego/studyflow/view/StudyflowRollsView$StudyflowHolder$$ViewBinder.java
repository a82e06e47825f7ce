/*
 * Attaches the widgets of a roll item layout to a StudyflowHolder. bind looks up each of five
 * views by id with findRequiredView, which fails with the quoted field name if the id is absent,
 * then casts it to the field's type with castView; the overlay is kept as a plain View. unbind
 * nulls the same five fields so the holder stops referring to them.
 */
package com.wellanex.onthego.studyflow.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowRollsView$StudyflowHolder$$ViewBinder<T extends StudyflowRollsView.StudyflowHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the holder's item view, so all five ids must exist in that layout or binding
   * stops at the first one that is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csr_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.csr_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.csr_overlay_view, "field 'overlayView'");
    target.overlayView = view;
    view = finder.findRequiredView(source, R.id.csr_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.csr_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.csr_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.csr_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.csr_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.csr_username_textview, "field 'usernameTv'");
  }

  @Override public void unbind(T target) {
    target.backgroundIv = null;
    target.overlayView = null;
    target.titleTv = null;
    target.profileIv = null;
    target.usernameTv = null;
  }
}
