/*
 * Extends the UserHolder binding for applicant rows: the parent first fills the profile image and
 * name fields, then the approve and reject views each get a debounced click listener that calls
 * onApproveClick or onRejectClick on the holder.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassMemberActivity$ApplicantHolder$$ViewBinder<T extends ClassMemberActivity.ApplicantHolder> extends ClassMemberActivity$UserHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.cca_approve_imageview, "method 'onApproveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApproveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cca_reject_imageview, "method 'onRejectClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRejectClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the parent's fields need clearing here, because the approve and reject views are kept
    // in no field and their listeners stay on the views.
    super.unbind(target);

  }
}
