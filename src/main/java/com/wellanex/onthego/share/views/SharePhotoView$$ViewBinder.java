/*
 * Connects a SharePhotoView to its inflated layout. bind looks up each required child by id in
 * source, stores it in the target's fields, and wires the four image views' clicks to
 * onImageClick; unbind clears the same fields. bind must run after the layout is inflated, because
 * each lookup is required and fails when the id is missing.
 */
package com.wellanex.onthego.share.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SharePhotoView$$ViewBinder<T extends SharePhotoView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each of the four image views gets a DebouncingOnClickListener, which ignores a click that
    // follows another too closely, and all four route to the same onImageClick, which tells them
    // apart by view id.
    view = finder.findRequiredView(source, R.id.vsp_first_imageview, "field 'firstIv' and method 'onImageClick'");
    target.firstIv = finder.castView(view, R.id.vsp_first_imageview, "field 'firstIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vsp_second_imageview, "field 'secondIv' and method 'onImageClick'");
    target.secondIv = finder.castView(view, R.id.vsp_second_imageview, "field 'secondIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vsp_third_imageview, "field 'thirdIv' and method 'onImageClick'");
    target.thirdIv = finder.castView(view, R.id.vsp_third_imageview, "field 'thirdIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vsp_fourth_imageview, "field 'fourthIv' and method 'onImageClick'");
    target.fourthIv = finder.castView(view, R.id.vsp_fourth_imageview, "field 'fourthIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onImageClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.vsp_bottom_container, "field 'bottomCt'");
    target.bottomCt = finder.castView(view, R.id.vsp_bottom_container, "field 'bottomCt'");
    // The same four image views are looked up again to build imageViews in first-to-fourth order;
    // setPhotos relies on that order to match list position to photo index.
    target.imageViews = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.vsp_first_imageview, "field 'imageViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.vsp_second_imageview, "field 'imageViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.vsp_third_imageview, "field 'imageViews'"), 
        finder.<ImageView>findRequiredView(source, R.id.vsp_fourth_imageview, "field 'imageViews'"));
    // margins holds only three views, the spacers before the second, third and fourth images, so
    // image i uses margins index i - 1.
    target.margins = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.vsp_first_margin, "field 'margins'"), 
        finder.<View>findRequiredView(source, R.id.vsp_second_margin, "field 'margins'"), 
        finder.<View>findRequiredView(source, R.id.vsp_third_margin, "field 'margins'"));
  }

  /**
   * Nulls every field bind set, so the target no longer holds the view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.firstIv = null;
    target.secondIv = null;
    target.thirdIv = null;
    target.fourthIv = null;
    target.bottomCt = null;
    target.imageViews = null;
    target.margins = null;
  }
}
