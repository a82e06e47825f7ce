/*
 * Fills a PadHolder's background image, title and name fields from its inflated row view, failing
 * with the field name in the error if an id is missing or a view has the wrong type. bind runs in
 * the PadHolder constructor, before setPad writes to these views. unbind nulls all three fields.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassPadGuideHolder$PadHolder$$ViewBinder<T extends GlassPadGuideHolder.PadHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgr_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.<ImageView>castView(view, R.id.cgr_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.cgr_title_textview, "field 'titleTv'");
    target.titleTv = finder.<TextView>castView(view, R.id.cgr_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cgr_name_textview, "field 'nameTv'");
    target.nameTv = finder.<TextView>castView(view, R.id.cgr_name_textview, "field 'nameTv'");
  }

  @Override
  public void unbind(T target) {
    target.backgroundIv = null;
    target.titleTv = null;
    target.nameTv = null;
  }
}
