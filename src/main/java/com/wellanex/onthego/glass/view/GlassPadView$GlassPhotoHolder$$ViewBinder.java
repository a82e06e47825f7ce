/*
 * Binds the single image view of a GlassPhotoHolder row to photoIv, which setPhoto later fills
 * through Picasso, and clears that field on unbind.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassPadView$GlassPhotoHolder$$ViewBinder<T extends com.wellanex.onthego.glass.view.GlassPadView.GlassPhotoHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgpp_image_view, "field 'photoIv'");
    target.photoIv = finder.castView(view, R.id.cgpp_image_view, "field 'photoIv'");
  }

  @Override
  public void unbind(T target) {
    target.photoIv = null;
  }
}
