/*
 * Connects a grid cell holder to its ImageView: bind finds the required view by id, casts it and
 * stores it on the holder, and unbind clears the field to null.
 */
package com.wellanex.onthego.emoticon;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class EmoticonSelectionView$EmoticonHolder$$ViewBinder<T extends EmoticonSelectionView.EmoticonHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cp_main_imageview, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.cp_main_imageview, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
