/*
 * Binds ShowImagesActivity. bind stores the required pager view in mainVp and wires the save
 * button to onSaveImage through a debounced listener. unbind nulls only mainVp. The save button is
 * looked up but not stored, so a missing button id still throws at bind time.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.wellanex.onthego.utils.ui.PhotoViewPager;

public class ShowImagesActivity$$ViewBinder<T extends ShowImagesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.asi_main_view, "field 'mainVp'");
    target.mainVp = (PhotoViewPager) finder.castView(view, R.id.asi_main_view, "field 'mainVp'");
    view = (View) finder.findRequiredView(source, R.id.asi_save_image_button, "method 'onSaveImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSaveImage();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mainVp = null;
  }
}
