/*
 * Connects a Preview to its favorite icon, emoticon image, name text and cancel view. bind stores
 * the three views in their fields and attaches click handlers. The favorite icon calls
 * onToggleFavorite, the emoticon image calls onConfirmEmoticonSelection, and the cancel view calls
 * onCancelPreview. Each handler is a ButterKnife debouncing listener, which filters out rapid
 * repeat clicks. unbind clears the three fields.
 */
package com.wellanex.onthego.emoticon;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class Preview$$ViewBinder<T extends Preview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vep_favorite_imageview, "field 'favoriteIv' and method 'onToggleFavorite'");
    target.favoriteIv = finder.castView(view, R.id.vep_favorite_imageview, "field 'favoriteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleFavorite();
      }
    });
    view = finder.findRequiredView(source, R.id.vep_emoticon_imageview, "field 'emoticonProfileIv' and method 'onConfirmEmoticonSelection'");
    target.emoticonProfileIv = finder.castView(view, R.id.vep_emoticon_imageview, "field 'emoticonProfileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmEmoticonSelection();
      }
    });
    view = finder.findRequiredView(source, R.id.vep_emoticon_name_textview, "field 'emoticonNameTv'");
    target.emoticonNameTv = finder.castView(view, R.id.vep_emoticon_name_textview, "field 'emoticonNameTv'");
    // The cancel view only gets a click handler and is not stored in a field.
    view = finder.findRequiredView(source, R.id.vep_cancel_input, "method 'onCancelPreview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelPreview();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.favoriteIv = null;
    target.emoticonProfileIv = null;
    target.emoticonNameTv = null;
  }
}
