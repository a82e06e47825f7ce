/*
 * Binds the nearby screen's pad list and loading image into padRv and loadingIv by looking up each
 * required view id and casting it. A missing view makes the lookup throw. unbind nulls both
 * fields.
 */
package com.wellanex.onthego.glass;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassNearbyActivity$$ViewBinder<T extends GlassNearbyActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
      view = finder.findRequiredView(source, R.id.agn_glass_list, "field 'padRv'");
      target.padRv = finder.castView(view, R.id.agn_glass_list, "field 'padRv'");

      view = finder.findRequiredView(source, R.id.agn_loading_imageview, "field 'loadingIv'");
      target.loadingIv = finder.castView(view, R.id.agn_loading_imageview, "field 'loadingIv'");

  }

  @Override public void unbind(T target) {
    target.padRv = null;
    target.loadingIv = null;
  }

}
