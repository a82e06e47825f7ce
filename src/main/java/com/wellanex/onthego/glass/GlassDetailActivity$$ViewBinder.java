/*
 * Connects the detail screen's pad view, address text and map image to the activity's fields, and
 * routes taps on the map image to onMapClick. bind looks up each required view by id, casts it
 * into the matching field and then attaches the click listener. unbind clears all three fields so
 * the activity no longer holds the views.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassDetailActivity$$ViewBinder<T extends com.wellanex.onthego.glass.GlassDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.agd_pad_view, "field 'glassPadView'");
    target.glassPadView = finder.castView(view, R.id.agd_pad_view, "field 'glassPadView'");
    view = finder.findRequiredView(source, R.id.agd_address_textview, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.agd_address_textview, "field 'addressTv'");
    view = finder.findRequiredView(source, R.id.agd_map_imageview, "field 'mapIv' and method 'onMapClick'");
    target.mapIv = finder.castView(view, R.id.agd_map_imageview, "field 'mapIv'");
    // The listener goes on the same view that was found for mapIv. The debouncing listener drops
    // rapid repeat taps, so one tap opens one map.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapClick();
      }
    });
  }

  @Override public void unbind(final T target) {
    target.glassPadView = null;
    target.addressTv = null;
    target.mapIv = null;
  }
}
