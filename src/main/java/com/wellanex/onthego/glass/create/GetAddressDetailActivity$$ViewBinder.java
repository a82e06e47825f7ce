/*
 * Binds GetAddressDetailActivity's address text, coordinate text, progress overlay and progress
 * image to its fields. It also gives the back arrow and the paste text debouncing click listeners
 * that call onBackClick and onPasteClick. Those two views get no field, so unbind clears just the
 * four bound fields and leaves the listeners on their views.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GetAddressDetailActivity$$ViewBinder<T extends GetAddressDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agad_address_textview, "field 'addressTv'");
    target.addressTv = finder.castView(view, R.id.agad_address_textview, "field 'addressTv'");
    view = finder.findRequiredView(source, R.id.agad_coordinate_textview, "field 'coordinateTv'");
    target.coordinateTv = finder.castView(view, R.id.agad_coordinate_textview, "field 'coordinateTv'");
    view = finder.findRequiredView(source, R.id.agad_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.agad_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.agad_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.agad_progress_imageview, "field 'progressIv'");
    // The same local view variable is reused. Here it holds the back arrow, which is wired only to
    // a method and not stored in a field.
    view = finder.findRequiredView(source, R.id.agad_back_arrow_imageview, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // Paste starts a save, and the debouncing listener ignores a second tap that follows the first
    // too closely.
    view = finder.findRequiredView(source, R.id.agad_paste_textview, "method 'onPasteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPasteClick();
      }
    });
  }

  /**
   * Only the four field-bound views are cleared. The two click listeners stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.addressTv = null;
    target.coordinateTv = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
