/*
 * Connects the forgot-password view to ChangePasswordActivity.onForgotPasswordClick through a
 * debouncing listener that filters rapid repeat taps. Unbind has nothing to clear because no field
 * is bound.
 */
package com.wellanex.onthego.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ChangePasswordActivity$$ViewBinder<T extends com.wellanex.onthego.settings.ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Binding fails with the quoted method description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.acp_forgot_password, "method 'onForgotPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
