/*
 * Binds the how-to screen's image view into HowToActivity by id, failing with a message naming the
 * field if it is missing, and nulls the field on unbind.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class HowToActivity$$ViewBinder<T extends HowToActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aht_image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.aht_image_view, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
