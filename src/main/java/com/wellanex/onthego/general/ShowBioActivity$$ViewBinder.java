/*
 * Binds ShowBioActivity's text view. bind looks up the required view by id, throws if it is absent
 * and stores it in bioTv. unbind sets the field to null.
 */
package com.wellanex.onthego.general;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ShowBioActivity$$ViewBinder<T extends ShowBioActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.acb_bio_textview, "field 'bioTv'");
    target.bioTv = (TextView) finder.castView(view, R.id.acb_bio_textview, "field 'bioTv'");
  }

  @Override
  public void unbind(T target) {
    target.bioTv = null;
  }
}
