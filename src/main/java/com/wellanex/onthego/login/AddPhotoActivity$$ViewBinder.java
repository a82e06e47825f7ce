/*
 * Connects the add-photo layout to its activity through ButterKnife. bind looks up the photo menu
 * container and four clickable views by resource id. It stores the container in the activity's
 * field and routes each click to the matching activity method.
 */
package com.wellanex.onthego.login;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddPhotoActivity$$ViewBinder<T extends AddPhotoActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws with the quoted description if an id is missing from the layout. The
   * debouncing listeners ignore rapid repeat clicks.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aap_add_photo_menu, "field 'mPhotoMenu'");
    target.mPhotoMenu = finder.castView(view, R.id.aap_add_photo_menu, "field 'mPhotoMenu'");
    view = finder.findRequiredView(source, R.id.aap_choose_photo_textview, "method 'onChoosePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChoosePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.aap_cancel_menu_button, "method 'cancelAddingPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelAddingPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.aap_take_photo_button, "method 'startCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.aap_choose_from_libray_button, "method 'startGallery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startGallery();
      }
    });
  }

  /**
   * Only mPhotoMenu is held as a field, so it is the only reference cleared here; the click
   * listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mPhotoMenu = null;
  }
}
