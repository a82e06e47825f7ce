/*
 * Connects a genre strip holder to its ImageView: bind finds the required view by id, casts it and
 * stores it in genreImageView, and unbind sets that field back to null.
 */
package com.wellanex.onthego.emoticon;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GenreSelectionView$GenreSelectionViewHolder$$ViewBinder<T extends GenreSelectionView.GenreSelectionViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ceg_genre_imageview, "field 'genreImageView'");
    target.genreImageView = finder.castView(view, R.id.ceg_genre_imageview, "field 'genreImageView'");
  }

  @Override public void unbind(T target) {
    target.genreImageView = null;
  }
}
