/*
 * Binds YoutubePlayerActivity's one player view: bind looks up the required view by id and assigns
 * it to playerView, and unbind sets that field back to null.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class YoutubePlayerActivity$$ViewBinder<T extends YoutubePlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.playerView = finder.castView((View) finder.findRequiredView(source, R.id.ayp_youtube_playerview, "field 'playerView'"), R.id.ayp_youtube_playerview, "field 'playerView'");
  }

  @Override public void unbind(T target) {
    target.playerView = null;
  }
}
