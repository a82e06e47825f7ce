/*
 * Wires three rows of the settings layout to their click methods on a SettingsActivity. Each row
 * is looked up as a required view and given a debouncing listener that calls the matching method
 * on the target. No fields are bound, so unbind has nothing to clear.
 */
package com.wellanex.onthego.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target method in the error raised when this id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.as_obscene_filter_textview, "method 'onObsceneSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onObsceneSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.as_privacy_textview, "method 'onPrivacyClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.as_blocked_users_textview, "method 'onBlockedUsersClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBlockedUsersClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
