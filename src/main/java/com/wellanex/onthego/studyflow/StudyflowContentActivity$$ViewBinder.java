/*
 * Binds the views of the study flow content layout to the activity's fields and connects its click
 * handlers, then clears those fields on unbind. bind looks up each required id in source and casts
 * the view into the matching target field. For the clickable ids it attaches a
 * DebouncingOnClickListener that forwards to a no-argument method on the target. The source must
 * already hold the inflated layout, because every lookup here is required.
 */
package com.wellanex.onthego.studyflow;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * Generic over T so that the same binder also serves subclasses of the activity; every field it
 * writes is package-visible on the activity.
 */
public class StudyflowContentActivity$$ViewBinder<T extends StudyflowContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for each lookup, so each listener must be attached before the next
    // findRequiredView overwrites it.
    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // field or method only for that error message.
    view = finder.findRequiredView(source, R.id.asc_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.asc_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.asc_main_cardview, "field 'mainCv'");
    target.mainCv = finder.castView(view, R.id.asc_main_cardview, "field 'mainCv'");
    view = finder.findRequiredView(source, R.id.asc_main_viewpager, "field 'mainVp'");
    target.mainVp = finder.castView(view, R.id.asc_main_viewpager, "field 'mainVp'");
    // This view backs both a field and a click method, so the description names both, and the cast
    // and the listener use the same looked-up view.
    view = finder.findRequiredView(source, R.id.asc_archive_overlay, "field 'archiveOverlay' and method 'onOverlayClick'");
    target.archiveOverlay = finder.castView(view, R.id.asc_archive_overlay, "field 'archiveOverlay'");
    // DebouncingOnClickListener suppresses clicks that follow one another in quick succession, so
    // a fast double tap calls onOverlayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asc_edit_archive_textview, "field 'overlayEditArchiveTv'");
    target.overlayEditArchiveTv = finder.castView(view, R.id.asc_edit_archive_textview, "field 'overlayEditArchiveTv'");
    view = finder.findRequiredView(source, R.id.asc_title_textview, "field 'overlayTitleTv'");
    target.overlayTitleTv = finder.castView(view, R.id.asc_title_textview, "field 'overlayTitleTv'");
    view = finder.findRequiredView(source, R.id.asc_media_container, "field 'mediaCt'");
    target.mediaCt = finder.castView(view, R.id.asc_media_container, "field 'mediaCt'");
    view = finder.findRequiredView(source, R.id.asc_action_imageview, "field 'actionIv' and method 'onActionClick'");
    target.actionIv = finder.castView(view, R.id.asc_action_imageview, "field 'actionIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClick();
      }
    });
    // Rate, share and comment get only listeners here; their views are looked up a second time
    // below to fill the archiveDisableIvs array.
    view = finder.findRequiredView(source, R.id.asc_rate_imageview, "method 'onRateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asc_share_imageview, "method 'onShareClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asc_comment_imageview, "method 'onCommentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentClick();
      }
    });
    // The dismiss image has a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.asc_dismiss_imageview, "method 'onDismissClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClick();
      }
    });
    // The array order of rate, share and comment follows the id order in the activity's @Bind, so
    // index 0 is always the rate image.
    target.archiveDisableIvs = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.asc_rate_imageview, "field 'archiveDisableIvs'"), 
        finder.<ImageView>findRequiredView(source, R.id.asc_share_imageview, "field 'archiveDisableIvs'"), 
        finder.<ImageView>findRequiredView(source, R.id.asc_comment_imageview, "field 'archiveDisableIvs'")
    );
  }

  @Override
  public void unbind(T target) {
    // Each field assigned in bind is nulled here. The click listeners stay on the views, which
    // still hold the target through those listeners.
    target.backgroundIv = null;
    target.mainCv = null;
    target.mainVp = null;
    target.archiveOverlay = null;
    target.overlayEditArchiveTv = null;
    target.overlayTitleTv = null;
    target.mediaCt = null;
    target.actionIv = null;
    target.archiveDisableIvs = null;
  }
}
