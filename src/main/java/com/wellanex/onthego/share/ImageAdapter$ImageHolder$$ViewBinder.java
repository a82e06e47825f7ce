/*
 * Binds the holder's image view into its imageView field and attaches a debouncing listener that
 * calls onImageClick on the holder. One view lookup serves both the field and the click handler.
 * Unbind clears only the field and leaves the listener on the view.
 */
package com.wellanex.onthego.share;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ImageAdapter$ImageHolder$$ViewBinder<T extends ImageAdapter.ImageHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ci_main_imageview, "field 'imageView' and method 'onImageClick'");
    target.imageView = finder.castView(view, R.id.ci_main_imageview, "field 'imageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
