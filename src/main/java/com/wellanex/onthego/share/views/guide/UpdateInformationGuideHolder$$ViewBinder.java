/*
 * Connects the update-information guide card to its layout. bind finds each required view and
 * stores it in the holder. It wires debouncing clicks on the profile container, location icon and
 * theme icon to onProfileClick, onLocationClick and onThemeClick, and unbind nulls the stored
 * views.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UpdateInformationGuideHolder$$ViewBinder<T extends com.wellanex.onthego.share.views.guide.UpdateInformationGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cuig_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.cuig_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.cuig_profile_container, "field 'profileCt' and method 'onProfileClick'");
    // Containers and dividers are stored as plain View with no cast, since the holder only toggles
    // their visibility.
    target.profileCt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cuig_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cuig_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cuig_profile_dividor, "field 'profileDividor'");
    target.profileDividor = view;
    view = finder.findRequiredView(source, R.id.cuig_location_container, "field 'locationCt'");
    target.locationCt = view;
    // Unlike the profile row, location taps go to the icon rather than its container, which was
    // stored without a listener.
    view = finder.findRequiredView(source, R.id.cuig_location_imageview, "field 'locationIv' and method 'onLocationClick'");
    target.locationIv = finder.castView(view, R.id.cuig_location_imageview, "field 'locationIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    // The theme tap is also handled on its own icon, so reloadView can hide location and theme
    // independently inside the shared container.
    view = finder.findRequiredView(source, R.id.cuig_theme_imageview, "field 'themeIv' and method 'onThemeClick'");
    target.themeIv = finder.castView(view, R.id.cuig_theme_imageview, "field 'themeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onThemeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cuig_location_dividor, "field 'locationDividor'");
    target.locationDividor = view;
  }

  /**
   * Clears all eight fields; the listeners stay attached to the three clicked views.
   */
  @Override public void unbind(T target) {
    target.infoTv = null;
    target.profileCt = null;
    target.profileIv = null;
    target.profileDividor = null;
    target.locationCt = null;
    target.locationIv = null;
    target.themeIv = null;
    target.locationDividor = null;
  }
}
