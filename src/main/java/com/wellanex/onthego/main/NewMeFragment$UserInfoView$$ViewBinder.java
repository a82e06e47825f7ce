/*
 * Binds a NewMeFragment.UserInfoView holder to the views found in source by id. bind stores eleven
 * views on the holder. For six of them it attaches debounced click listeners that forward taps to
 * the holder's handler methods; the other five are only stored. unbind nulls all eleven fields.
 */
package com.wellanex.onthego.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NewMeFragment$UserInfoView$$ViewBinder<T extends NewMeFragment.UserInfoView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If this id is absent from source, the finder throws, and none of the later fields or
    // listeners in this method get set.
    view = finder.findRequiredView(source, R.id.cui_profile_imageview, "field 'profileIv' and method 'showImage'");
    target.profileIv = finder.castView(view, R.id.cui_profile_imageview, "field 'profileIv'");
    // The listener is debounced: two quick taps call showImage once. Because the debounce flag is
    // shared by all such listeners, a tap on another bound view within that short window is
    // dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showImage();
      }
    });
    // The action text is stored and made clickable in one lookup, the same store-then-listen order
    // used throughout this method.
    view = finder.findRequiredView(source, R.id.cui_action_textview, "field 'actionTv' and method 'actionTarget'");
    target.actionTv = finder.castView(view, R.id.cui_action_textview, "field 'actionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionTarget();
      }
    });
    // The username and follower texts are display-only here; no listener is set on them.
    view = finder.findRequiredView(source, R.id.cui_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.cui_username_textview, "field 'usernameTv'");
    view = finder.findRequiredView(source, R.id.cui_follower_textview, "field 'followerTv'");
    target.followerTv = finder.castView(view, R.id.cui_follower_textview, "field 'followerTv'");
    // This view is cast to whatever type the showMessageIv field declares, then given its own
    // listener for showMessage.
    view = finder.findRequiredView(source, R.id.cui_show_message, "field 'showMessageIv' and method 'showMessage'");
    target.showMessageIv = finder.castView(view, R.id.cui_show_message, "field 'showMessageIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMessage();
      }
    });
    // The info, location and organization texts are likewise only stored.
    view = finder.findRequiredView(source, R.id.cui_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.cui_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.cui_location_textview, "field 'locationTv'");
    target.locationTv = finder.castView(view, R.id.cui_location_textview, "field 'locationTv'");
    view = finder.findRequiredView(source, R.id.cui_organization_textview, "field 'organizationTv'");
    target.organizationTv = finder.castView(view, R.id.cui_organization_textview, "field 'organizationTv'");
    // The theme, bio and read-more views each get their listener right after their field is set,
    // before the shared local is reassigned.
    view = finder.findRequiredView(source, R.id.cui_theme_textview, "field 'themeTv' and method 'changeTheme'");
    target.themeTv = finder.castView(view, R.id.cui_theme_textview, "field 'themeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeTheme();
      }
    });
    view = finder.findRequiredView(source, R.id.cui_bio_textview, "field 'bioTv' and method 'onBioClick'");
    target.bioTv = finder.castView(view, R.id.cui_bio_textview, "field 'bioTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBioClick();
      }
    });
    // The read-more text has its own handler, separate from the bio text's onBioClick, so the
    // holder can tell the two taps apart.
    view = finder.findRequiredView(source, R.id.cui_read_more_textview, "field 'readMoreTv' and method 'onReadMoreClick'");
    target.readMoreTv = finder.castView(view, R.id.cui_read_more_textview, "field 'readMoreTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadMoreClick();
      }
    });
  }

  /**
   * Clears the eleven field references only. The six listeners stay on their views and still call
   * into target if those views are tapped after unbind.
   */
  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.actionTv = null;
    target.usernameTv = null;
    target.followerTv = null;
    target.showMessageIv = null;
    target.infoTv = null;
    target.locationTv = null;
    target.organizationTv = null;
    target.themeTv = null;
    target.bioTv = null;
    target.readMoreTv = null;
  }
}
