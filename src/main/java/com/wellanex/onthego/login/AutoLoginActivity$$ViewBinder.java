/*
 * Connects the auto-login layout to its activity through ButterKnife. bind stores the profile
 * image and username views in the activity's fields. It routes the continue, not-me and
 * create-account clicks to the matching activity methods.
 */
package com.wellanex.onthego.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AutoLoginActivity$$ViewBinder<T extends AutoLoginActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws with the quoted description if an id is missing from the layout. Each
   * click goes through a debouncing listener that ignores rapid repeats.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aal_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.aal_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.aal_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.aal_username_textview, "field 'usernameTv'");
    view = finder.findRequiredView(source, R.id.aal_continue_textview, "method 'useExistingCredentials'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.useExistingCredentials();
      }
    });
    view = finder.findRequiredView(source, R.id.aal_not_me_textview, "method 'onNotMeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNotMeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aal_create_account_textview, "method 'onCreateAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCreateAccount();
      }
    });
  }

  /**
   * Only the two stored view fields are cleared; listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.usernameTv = null;
  }
}
