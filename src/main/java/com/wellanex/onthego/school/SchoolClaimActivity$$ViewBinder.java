/*
 * Wires the claim screen's school-name label, name and email fields, submit image and confirmation
 * layout into the activity, following ButterKnife's ViewBinder contract. bind finds each required
 * view by id, casts it and assigns it to target. The submit image also gets a debouncing listener
 * that calls onSubmitClick. unbind clears the same five fields.
 */
package com.wellanex.onthego.school;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SchoolClaimActivity$$ViewBinder<T extends SchoolClaimActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asc_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.asc_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.asc_name_edittext, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.asc_name_edittext, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.asc_email_edittext, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.asc_email_edittext, "field 'emailEt'");
    // The same view backs the submitIv field and the click method, so its description names both.
    view = finder.findRequiredView(source, R.id.asc_submit_imageview, "field 'submitIv' and method 'onSubmitClick'");
    target.submitIv = finder.castView(view, R.id.asc_submit_imageview, "field 'submitIv'");
    // Must be attached before the view variable is reassigned to the submitted layout below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asc_submitted_layout, "field 'submittedLt'");
    target.submittedLt = finder.castView(view, R.id.asc_submitted_layout, "field 'submittedLt'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.nameEt = null;
    target.emailEt = null;
    target.submitIv = null;
    target.submittedLt = null;
  }
}
