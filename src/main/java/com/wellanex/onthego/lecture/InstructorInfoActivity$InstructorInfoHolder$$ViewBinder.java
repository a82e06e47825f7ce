/*
 * Binds the views of the instructor info card to an InstructorInfoHolder and routes card taps to
 * the holder's methods. bind runs once per card view. For each id it finds the view in source,
 * casts it to the field's declared type, and stores it on the target. The profile image, go button
 * and edit-profile button each also get a click listener that calls back into the holder. unbind
 * only clears the stored fields; the listeners stay on the views.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class InstructorInfoActivity$InstructorInfoHolder$$ViewBinder<T extends InstructorInfoActivity.InstructorInfoHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing id reports every binding
    // that depends on this view.
    view = finder.findRequiredView(source, R.id.aii_profile_imageview, "field 'profileIv' and method 'showProfileImage'");
    target.profileIv = finder.castView(view, R.id.aii_profile_imageview, "field 'profileIv'");
    // DebouncingOnClickListener filters out rapid repeat taps, so one quick double tap on the
    // image opens the image viewer only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showProfileImage();
      }
    });
    view = finder.findRequiredView(source, R.id.aii_name_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.aii_name_textview, "field 'usernameTv'");
    view = finder.findRequiredView(source, R.id.aii_initial_textview, "field 'initialTv'");
    target.initialTv = finder.castView(view, R.id.aii_initial_textview, "field 'initialTv'");
    // The go button is stored in a TextView field named goTv, so castView checks the view against
    // TextView and not Button.
    view = finder.findRequiredView(source, R.id.aii_go_button, "field 'goTv' and method 'onGoButton'");
    target.goTv = finder.castView(view, R.id.aii_go_button, "field 'goTv'");
    // onGoButton either withdraws the user's own instructor status or sends a follow or unfollow
    // request, so debouncing keeps a double tap from sending two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoButton();
      }
    });
    // The location and organization containers and their text views are bound here, but the
    // activity code never reads them.
    view = finder.findRequiredView(source, R.id.cii_location_container, "field 'locationContainer'");
    target.locationContainer = finder.castView(view, R.id.cii_location_container, "field 'locationContainer'");
    view = finder.findRequiredView(source, R.id.cii_organization_container, "field 'organizationContainer'");
    target.organizationContainer = finder.castView(view, R.id.cii_organization_container, "field 'organizationContainer'");
    view = finder.findRequiredView(source, R.id.cii_location_textview, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.cii_location_textview, "field 'locationTv'");
    view = finder.findRequiredView(source, R.id.cii_organization_textview, "field 'organizationTv'");
    target.organizationTv = finder.castView(view, R.id.cii_organization_textview, "field 'organizationTv'");
    view = finder.findRequiredView(source, R.id.aii_profile_textview, "field 'profileTv'");
    target.profileTv = finder.castView(view, R.id.aii_profile_textview, "field 'profileTv'");
    // The edit button's view is reused for both the field and its listener, so the listener is
    // attached to the same view stored in editProfileBt.
    view = finder.findRequiredView(source, R.id.aii_edit_button, "field 'editProfileBt' and method 'onProfileEdit'");
    target.editProfileBt = finder.castView(view, R.id.aii_edit_button, "field 'editProfileBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileEdit();
      }
    });
    // No click method is bound for the theme button; the adapter attaches OnEditThemeClickListener
    // to it when it fills the card.
    view = finder.findRequiredView(source, R.id.aii_edit_theme_button, "field 'editThemeBt'");
    target.editThemeBt = finder.castView(view, R.id.aii_edit_theme_button, "field 'editThemeBt'");
  }

  /**
   * Clears all eleven bound fields so the holder no longer references the views; click listeners
   * set in bind remain attached.
   */
  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.usernameTv = null;
    target.initialTv = null;
    target.goTv = null;
    target.locationContainer = null;
    target.organizationContainer = null;
    target.locationTv = null;
    target.organizationTv = null;
    target.profileTv = null;
    target.editProfileBt = null;
    target.editThemeBt = null;
  }
}
