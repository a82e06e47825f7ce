/*
 * Butter Knife binder that connects GlassIndicatorView's six annotated fields to views in its
 * inflated layout. bind looks up each id in the source and casts it to the field's type, and
 * unbind clears the same fields.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GlassIndicatorView$$ViewBinder<T extends GlassIndicatorView> implements ButterKnife.ViewBinder<T> {
  /**
   * Called from ButterKnife.bind(this) in the view's initialize. findRequiredView throws an
   * exception naming the field if an id is absent, so every one of these ids must exist in
   * view_glass_indicator.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vgi_top_indicator_imageview, "field 'topIndicatorIv'");
    target.topIndicatorIv = finder.castView(view, R.id.vgi_top_indicator_imageview, "field 'topIndicatorIv'");
    view = finder.findRequiredView(source, R.id.vgi_left_indicator_imageview, "field 'leftIndicatorIv'");
    target.leftIndicatorIv = finder.castView(view, R.id.vgi_left_indicator_imageview, "field 'leftIndicatorIv'");
    view = finder.findRequiredView(source, R.id.vgi_right_indicator_imageview, "field 'rightIndicatorIv'");
    target.rightIndicatorIv = finder.castView(view, R.id.vgi_right_indicator_imageview, "field 'rightIndicatorIv'");
    view = finder.findRequiredView(source, R.id.vgi_bottom_indicator_imageview, "field 'bottomIndicatorIv'");
    target.bottomIndicatorIv = finder.castView(view, R.id.vgi_bottom_indicator_imageview, "field 'bottomIndicatorIv'");
    view = finder.findRequiredView(source, R.id.vgi_center_imageview, "field 'centerIv'");
    target.centerIv = finder.castView(view, R.id.vgi_center_imageview, "field 'centerIv'");
    view = finder.findRequiredView(source, R.id.vgi_tap_or_pan_textview, "field 'tapOrPanTv'");
    target.tapOrPanTv = finder.castView(view, R.id.vgi_tap_or_pan_textview, "field 'tapOrPanTv'");
  }

  /**
   * Nulls each bound field so the target no longer references these views after unbinding.
   */
  @Override public void unbind(T target) {
    target.topIndicatorIv = null;
    target.leftIndicatorIv = null;
    target.rightIndicatorIv = null;
    target.bottomIndicatorIv = null;
    target.centerIv = null;
    target.tapOrPanTv = null;
  }
}
