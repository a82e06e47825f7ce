/*
 * Wires the edit-school screen's four text fields and submit image into the activity, following
 * ButterKnife's ViewBinder contract. bind finds each required view by id in source, casts it and
 * assigns it to target. The submit image also gets a debouncing listener that calls onSubmitClick.
 * unbind sets the same five fields back to null.
 */
package com.wellanex.onthego.school;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class EditSchoolActivity$$ViewBinder<T extends EditSchoolActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aes_name_edittext, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.aes_name_edittext, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.aes_city_edittext, "field 'cityEt'");
    target.cityEt = finder.castView(view, R.id.aes_city_edittext, "field 'cityEt'");
    view = finder.findRequiredView(source, R.id.aes_country_edittext, "field 'countryEt'");
    target.countryEt = finder.castView(view, R.id.aes_country_edittext, "field 'countryEt'");
    view = finder.findRequiredView(source, R.id.aes_website_edittext, "field 'websiteEt'");
    target.websiteEt = finder.castView(view, R.id.aes_website_edittext, "field 'websiteEt'");
    // This single lookup feeds both the submitIv field and the click method, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.aes_submit_imageview, "field 'submitIv' and method 'onSubmitClick'");
    target.submitIv = finder.castView(view, R.id.aes_submit_imageview, "field 'submitIv'");
    // Attached to the submit view found just above; each click is forwarded to
    // target.onSubmitClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.nameEt = null;
    target.cityEt = null;
    target.countryEt = null;
    target.websiteEt = null;
    target.submitIv = null;
  }
}
