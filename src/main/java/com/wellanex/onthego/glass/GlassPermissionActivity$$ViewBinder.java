/*
 * Binds GlassPermissionActivity's views after its layout is inflated: it finds the location image
 * and text by id, casts them into the activity's fields, and gives the back and start views
 * debounced click listeners that call onGoBack and onStartClick on the target. findRequiredView
 * fails if an id is absent from the layout. unbind clears only the two view fields, and the click
 * listeners stay on their views.
 */
package com.wellanex.onthego.glass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassPermissionActivity$$ViewBinder<T extends GlassPermissionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agp_location_imageview, "field 'locationIv'");
    target.locationIv = finder.castView(view, R.id.agp_location_imageview, "field 'locationIv'");
    view = finder.findRequiredView(source, R.id.agp_access_location_textivew, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.agp_access_location_textivew, "field 'locationTv'");
    view = finder.findRequiredView(source, R.id.agp_goback_textview, "method 'onGoBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGoBack();
      }
    });
    view = finder.findRequiredView(source, R.id.agp_start_textview, "method 'onStartClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartClick();
      }
    });
  }

  /**
   * Nulls the view references so the activity no longer holds them; the listeners set in bind are
   * not removed.
   */
  @Override public void unbind(T target) {
    target.locationIv = null;
    target.locationTv = null;
  }
}
