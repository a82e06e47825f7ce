/*
 * Attaches debounced click listeners to the edit and claim image views of SelectClaimActivity,
 * calling onEditClick and onClaimClick; both views must exist in the layout. Unbind does nothing
 * because no fields are stored.
 */
package com.wellanex.onthego.school;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SelectClaimActivity$$ViewBinder<T extends SelectClaimActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    ((View) finder.findRequiredView(source, R.id.asc_edit_imageview, "method 'onEditClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    ((View) finder.findRequiredView(source, R.id.asc_claim_imageview, "method 'onClaimClick'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClaimClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
