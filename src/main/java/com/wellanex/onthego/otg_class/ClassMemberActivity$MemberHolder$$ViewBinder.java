/*
 * Extends the UserHolder binding for member rows: the parent binds the profile image and name
 * first, then the dismiss and message image views are each stored in a field and given a debounced
 * click listener that calls onDismissClick or onMessageClick. unbind clears the parent's fields
 * before its own two.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassMemberActivity$MemberHolder$$ViewBinder<T extends ClassMemberActivity.MemberHolder> extends ClassMemberActivity$UserHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // One lookup serves both the field and the listener, so the description names both for the
    // error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.ccm_dismiss_imageview, "field 'dismissIv' and method 'onDismissClick'");
    target.dismissIv = finder.castView(view, R.id.ccm_dismiss_imageview, "field 'dismissIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ccm_message_imageview, "field 'messageIv' and method 'onMessageClick'");
    target.messageIv = finder.castView(view, R.id.ccm_message_imageview, "field 'messageIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.dismissIv = null;
    target.messageIv = null;
  }
}
