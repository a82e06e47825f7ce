/*
 * Binds the school detail screen's three text views and its add image to the activity's fields,
 * and sends clicks on that image to onAddClick through a debouncing listener. bind runs when
 * ButterKnife.bind is called on the activity, and unbind clears the same four fields.
 */
package com.wellanex.onthego.school;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SchoolDetailActivity$$ViewBinder<T extends com.wellanex.onthego.school.SchoolDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asd_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.asd_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.asd_location_textview, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.asd_location_textview, "field 'locationTv'");
    view = finder.findRequiredView(source, R.id.asd_website_textview, "field 'websiteTv'");
    target.websiteTv = finder.castView(view, R.id.asd_website_textview, "field 'websiteTv'");
    // The description names both the field and the click method, so a lookup failure for this view
    // reports both uses.
    view = finder.findRequiredView(source, R.id.asd_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.asd_add_imageview, "field 'addIv'");
    // The view variable still holds the add image found above, so the listener goes on the same
    // view stored in addIv.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onAddClick(
        );
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.nameTv = null;
    target.locationTv = null;
    target.websiteTv = null;
    target.addIv = null;
  }
}
