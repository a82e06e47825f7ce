/*
 * Butter Knife binder for GlassListView.PadHolder, run from the holder's constructor to fill its
 * four fields from the row view inflated from container_glass_roll.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GlassListView$PadHolder$$ViewBinder<T extends GlassListView.PadHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id must be present in the row layout, since findRequiredView throws when one is missing.
   * castView checks the found view against the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgr_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.cgr_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.cgr_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.cgr_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cgr_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cgr_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cgr_share_indicator_imageview, "field 'shareIv'");
    target.shareIv = finder.castView(view, R.id.cgr_share_indicator_imageview, "field 'shareIv'");
  }

  /**
   * Clears the four bound fields.
   */
  @Override public void unbind(T target) {
    target.backgroundIv = null;
    target.titleTv = null;
    target.nameTv = null;
    target.shareIv = null;
  }
}
