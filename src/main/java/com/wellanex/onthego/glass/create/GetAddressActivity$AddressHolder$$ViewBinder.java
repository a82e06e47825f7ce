/*
 * Connects one address row to an AddressHolder. The address text and the check image go into its
 * fields, and a click on the row's main container calls onContainerClick through a debouncing
 * listener. unbind clears only the two fields, and the click listener stays on the row view.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GetAddressActivity$AddressHolder$$ViewBinder<T extends GetAddressActivity.AddressHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cga_address_textview, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.cga_address_textview, "field 'addressTv'");
    view = finder.findRequiredView(source, R.id.cga_check_imageview, "field 'checkIv'");
    target.checkIv = finder.castView(view, R.id.cga_check_imageview, "field 'checkIv'");
    view = finder.findRequiredView(source, R.id.cga_main_container, "method 'onContainerClick'");
    // The debouncing listener ignores taps that follow the first one too closely, so one quick
    // double tap opens the detail screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContainerClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.addressTv = null;
    target.checkIv = null;
  }
}
