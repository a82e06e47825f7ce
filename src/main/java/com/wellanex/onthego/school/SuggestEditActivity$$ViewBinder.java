/*
 * Binds the four input fields, the submit image and the confirmation layout of SuggestEditActivity
 * by id, and sends debounced clicks on the submit image to onSubmitClick. Unbind nulls the six
 * view fields but leaves the click listener set on the view.
 */
package com.wellanex.onthego.school;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SuggestEditActivity$$ViewBinder<T extends SuggestEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.nameEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ase_name_edittext, "field 'nameEt'"), R.id.ase_name_edittext, "field 'nameEt'");
    target.cityEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ase_city_edittext, "field 'cityEt'"), R.id.ase_city_edittext, "field 'cityEt'");
    target.countryEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ase_country_edittext, "field 'countryEt'"), R.id.ase_country_edittext, "field 'countryEt'");
    target.websiteEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.ase_website_edittext, "field 'websiteEt'"), R.id.ase_website_edittext, "field 'websiteEt'");
    View view;
    // One lookup serves both the submitIv field and the click listener, so both refer to the same
    // view.
    view = (View) finder.findRequiredView(source, R.id.ase_submit_imageview, "field 'submitIv' and method 'onSubmitClick'");
    target.submitIv = (ImageView) finder.castView(view, R.id.ase_submit_imageview, "field 'submitIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    // This layout is made visible in place of the submit image after a successful post.
    target.submittedLt = (ConstraintLayout) finder.castView((View) finder.findRequiredView(source, R.id.ase_submitted_layout, "field 'submittedLt'"), R.id.ase_submitted_layout, "field 'submittedLt'");
  }

  @Override
  public void unbind(T target) {
    target.nameEt = null;
    target.cityEt = null;
    target.countryEt = null;
    target.websiteEt = null;
    target.submitIv = null;
    target.submittedLt = null;
  }
}
