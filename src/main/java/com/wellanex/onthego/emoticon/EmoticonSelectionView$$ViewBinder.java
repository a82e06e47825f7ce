/*
 * Connects an EmoticonSelectionView to two child views, the genre strip and the emoticon grid.
 * bind looks up each required view by id in the source, casts it and stores it in the target's
 * field. unbind sets both fields back to null, so the target no longer refers to those views.
 */
package com.wellanex.onthego.emoticon;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class EmoticonSelectionView$$ViewBinder<T extends EmoticonSelectionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field, so a failed lookup reports which binding was missing.
    view = finder.findRequiredView(source, R.id.ves_genre_selection_view, "field 'genreSelectionView'");
    target.genreSelectionView = finder.castView(view, R.id.ves_genre_selection_view, "field 'genreSelectionView'");
    view = finder.findRequiredView(source, R.id.ves_emoticon_selection_view, "field 'emoticonSelectionView'");
    target.emoticonSelectionView = finder.castView(view, R.id.ves_emoticon_selection_view, "field 'emoticonSelectionView'");
  }

  @Override public void unbind(T target) {
    target.genreSelectionView = null;
    target.emoticonSelectionView = null;
  }
}
