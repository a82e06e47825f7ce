/*
 * Connects SetPadLocationActivity's view fields and tap handlers to the inflated layout, and
 * clears them again. bind looks up each required view by id in the source, casts it to the field's
 * declared type and stores it on the target. Two views also get debounced click listeners that
 * call onAddClick and onChooseLocationClick. unbind nulls the nine view fields so the activity no
 * longer holds them, and it is meant to follow a matching bind.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SetPadLocationActivity$$ViewBinder<T extends SetPadLocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each description string goes into the error raised when the id is missing from the layout,
    // so it names the field or method that needed the view.
    view = finder.findRequiredView(source, R.id.aspl_information_textview, "field 'informationTv'");
    target.informationTv = finder.castView(view, R.id.aspl_information_textview, "field 'informationTv'");
    view = finder.findRequiredView(source, R.id.aspl_location_container, "field 'locationCt'");
    target.locationCt = finder.castView(view, R.id.aspl_location_container, "field 'locationCt'");
    view = finder.findRequiredView(source, R.id.aspl_location_textview, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.aspl_location_textview, "field 'locationTv'");
    // This view is both a field and a click target, so its lookup description names both.
    view = finder.findRequiredView(source, R.id.aspl_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.aspl_add_imageview, "field 'addIv'");
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so one quick double tap does not enter onAddClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aspl_wait_textview, "field 'waitTv'");
    target.waitTv = finder.castView(view, R.id.aspl_wait_textview, "field 'waitTv'");
    view = finder.findRequiredView(source, R.id.aspl_address_textview, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.aspl_address_textview, "field 'addressTv'");
    view = finder.findRequiredView(source, R.id.aspl_map_container, "field 'mapCt'");
    target.mapCt = finder.castView(view, R.id.aspl_map_container, "field 'mapCt'");
    view = finder.findRequiredView(source, R.id.aspl_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.aspl_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.aspl_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.aspl_progress_imageview, "field 'progressIv'");
    // The choose-location container is only a click target and has no field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.aspl_choose_location_container, "method 'onChooseLocationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChooseLocationClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.informationTv = null;
    target.locationCt = null;
    target.locationTv = null;
    target.addIv = null;
    target.waitTv = null;
    target.addressTv = null;
    target.mapCt = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
