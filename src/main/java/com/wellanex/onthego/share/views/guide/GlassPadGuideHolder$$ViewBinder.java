/*
 * Connects a GlassPadGuideHolder to its inflated view by storing the info text view, the pad
 * RecyclerView and the GIF loading view in the holder's fields. Each lookup throws, naming the
 * field, if the id is missing or the view has another type. unbind sets all three fields back to
 * null.
 */
package com.wellanex.onthego.share.views.guide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

import pl.droidsonroids.gif.GifImageView;

public class GlassPadGuideHolder$$ViewBinder<T extends GlassPadGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgg_info_textview, "field 'infoTv'");
    target.infoTv = finder.<TextView>castView(view, R.id.cgg_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.cgg_glass_recyclerview, "field 'glassRv'");
    target.glassRv = finder.<RecyclerView>castView(view, R.id.cgg_glass_recyclerview, "field 'glassRv'");
    view = finder.findRequiredView(source, R.id.cgg_glass_loading, "field 'loadingIv'");
    target.loadingIv = finder.<GifImageView>castView(view, R.id.cgg_glass_loading, "field 'loadingIv'");
  }

  @Override
  public void unbind(T target) {
    target.infoTv = null;
    target.glassRv = null;
    target.loadingIv = null;
  }
}
