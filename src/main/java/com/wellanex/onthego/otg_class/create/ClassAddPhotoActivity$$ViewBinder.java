/*
 * Connects ClassAddPhotoActivity's two image views to its fields and click handlers. bind looks up
 * each required view by id, stores it on the target and routes taps to onAddPhotoClick or
 * onNextClick, and unbind clears both fields again.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassAddPhotoActivity$$ViewBinder<T extends ClassAddPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acap_add_photo_imageview, "field 'addPhotoIv' and method 'onAddPhotoClick'");
    target.addPhotoIv = finder.castView(view, R.id.acap_add_photo_imageview, "field 'addPhotoIv'");
    // DebouncingOnClickListener drops a tap that follows too soon after one it has just handled,
    // so a double tap opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.acap_next_imageview, "field 'nextIv' and method 'onNextClick'");
    target.nextIv = finder.castView(view, R.id.acap_next_imageview, "field 'nextIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.addPhotoIv = null;
    target.nextIv = null;
  }
}
