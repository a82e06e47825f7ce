/*
 * Binds the three views of EditDetailActivity and its two click handlers after the layout is
 * inflated, and clears them again on unbind. Each view is looked up as required, cast to its
 * field's type, and the image and delete views also get a click listener that calls back into the
 * activity.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class EditDetailActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.create.EditDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aed_title_edittext, "field 'titleEt'");
    target.titleEt = (EditText) finder.castView(view, R.id.aed_title_edittext, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.aed_profile_imageview, "field 'profileIv' and method 'onPhotoClick'");
    target.profileIv = (ImageView) finder.castView(view, R.id.aed_profile_imageview, "field 'profileIv'");
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so a quick double tap calls onPhotoClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aed_delete_textview, "field 'deleteTv' and method 'onDeleteClick'");
    target.deleteTv = (TextView) finder.castView(view, R.id.aed_delete_textview, "field 'deleteTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  /**
   * Nulls every bound field so the activity stops holding its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.titleEt = null;
    target.profileIv = null;
    target.deleteTv = null;
  }
}
