/*
 * Binds the views shared by every class-detail row: the profile image, the status labels, the
 * name, creator and bio texts, and the read-more text. Every lookup is required, so a layout
 * without one of these ids makes bind throw an exception that names the field. Taps on the creator
 * and read-more views go to the holder through debouncing listeners, and unbind nulls all eight
 * fields. The member and non-member binders extend this class and call its bind and unbind before
 * their own.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassDetailActivity$ClassDetailHolder$$ViewBinder<T extends ClassDetailActivity.ClassDetailHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ccd_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ccd_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ccd_hidden_textview, "field 'hiddenTv'");
    target.hiddenTv = finder.castView(view, R.id.ccd_hidden_textview, "field 'hiddenTv'");
    view = finder.findRequiredView(source, R.id.ccd_locked_textview, "field 'lockedTv'");
    target.lockedTv = finder.castView(view, R.id.ccd_locked_textview, "field 'lockedTv'");
    view = finder.findRequiredView(source, R.id.ccd_deleting_textview, "field 'deletingTv'");
    target.deletingTv = finder.castView(view, R.id.ccd_deleting_textview, "field 'deletingTv'");
    view = finder.findRequiredView(source, R.id.ccd_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ccd_name_textview, "field 'nameTv'");
    // The description names both the field and the click method, so an error for this missing view
    // says which two bindings depend on it.
    view = finder.findRequiredView(source, R.id.ccd_creator_textview, "field 'creatorTv' and method 'onCreatorClick'");
    target.creatorTv = finder.castView(view, R.id.ccd_creator_textview, "field 'creatorTv'");
    // DebouncingOnClickListener drops a tap that arrives before the previous tap's re-enable step
    // has run on the main thread, across all such listeners, so a fast double tap runs
    // onCreatorClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCreatorClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ccd_bio_textview, "field 'bioTv'");
    target.bioTv = finder.castView(view, R.id.ccd_bio_textview, "field 'bioTv'");
    view = finder.findRequiredView(source, R.id.ccd_read_more_textview, "field 'readMoreTv' and method 'onReadMoreClick'");
    target.readMoreTv = finder.castView(view, R.id.ccd_read_more_textview, "field 'readMoreTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReadMoreClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.hiddenTv = null;
    target.lockedTv = null;
    target.deletingTv = null;
    target.nameTv = null;
    target.creatorTv = null;
    target.bioTv = null;
    target.readMoreTv = null;
  }
}
