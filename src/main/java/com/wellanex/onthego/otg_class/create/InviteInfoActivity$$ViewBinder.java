/*
 * Attaches InviteInfoActivity's invite and skip buttons to onInviteClick and onSkipClick through
 * debouncing listeners. No fields are bound, so unbind has nothing to clear. Both ids are
 * required, and a missing one fails during bind.
 */
package com.wellanex.onthego.otg_class.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class InviteInfoActivity$$ViewBinder<T extends InviteInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aii_invite_members_imageview, "method 'onInviteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInviteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aii_skip_imageview, "method 'onSkipClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
