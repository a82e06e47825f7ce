/*
 * Connects SchoolListActivity to its layout. bind looks up the recycler view, the
 * location-permission panel and its text view by id, casts each to its field's type and stores it,
 * then wires the panel's continue button to onLocationContinueClick. unbind clears the three view
 * fields but leaves the button's listener in place.
 */
package com.wellanex.onthego.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SchoolListActivity$$ViewBinder<T extends com.wellanex.onthego.school.SchoolListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asl_main_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.asl_main_recyclerview, "field 'mainRv'");
    view = finder.findRequiredView(source, R.id.asl_location_permission_container, "field 'locationPermissionCt'");
    target.locationPermissionCt = finder.castView(view, R.id.asl_location_permission_container, "field 'locationPermissionCt'");
    view = finder.findRequiredView(source, R.id.asl_location_permission_textview, "field 'locationPermissionTv'");
    target.locationPermissionTv = finder.castView(view, R.id.asl_location_permission_textview, "field 'locationPermissionTv'");
    // The continue button is looked up only to attach the click handler, so no field keeps it. The
    // debounced listener drops a rapid second tap, and a missing id makes bind fail with the
    // quoted description.
    view = finder.findRequiredView(source, R.id.asl_location_permission_continue, "method 'onLocationContinueClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onLocationContinueClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mainRv = null;
    target.locationPermissionCt = null;
    target.locationPermissionTv = null;
  }
}
