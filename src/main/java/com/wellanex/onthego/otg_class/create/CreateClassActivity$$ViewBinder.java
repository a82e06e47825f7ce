/*
 * Binds CreateClassActivity's photo picker, name field and Next image to its fields. The photo
 * picker is wired to onAddPhotoClick and Next to onNextClick, and unbind nulls the three fields.
 * Each id is required, so a layout missing one fails during bind with the quoted description.
 * Clicks go through DebouncingOnClickListener, which drops rapid repeats.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateClassActivity$$ViewBinder<T extends CreateClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acc_add_photo_imageview, "field 'addPhotoIv' and method 'onAddPhotoClick'");
    target.addPhotoIv = finder.castView(view, R.id.acc_add_photo_imageview, "field 'addPhotoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddPhotoClick();
      }
    });
    // The name field has no click handler; the activity watches its text changes itself.
    target.nameEt = finder.castView(finder.findRequiredView(source, R.id.acc_name_edittext, "field 'nameEt'"), R.id.acc_name_edittext, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.acc_next_imageview, "field 'nextIv' and method 'onNextClick'");
    target.nextIv = finder.castView(view, R.id.acc_next_imageview, "field 'nextIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.addPhotoIv = null;
    target.nameEt = null;
    target.nextIv = null;
  }
}
