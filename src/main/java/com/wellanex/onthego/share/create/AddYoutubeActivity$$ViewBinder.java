/*
 * Fills AddYoutubeActivity's URL field, player view and remove icon from the bound source,
 * attaches the remove handler to that icon, and nulls all three fields on unbind. Every id is
 * required and each cast uses the field's declared type, so an id pointing at the wrong widget
 * class fails at bind time with the quoted field description.
 */
package com.wellanex.onthego.share.create;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

public class AddYoutubeActivity$$ViewBinder<T extends com.wellanex.onthego.share.create.AddYoutubeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aay_youtube_url_edittext, "field 'youtubeUrlEt'");
    target.youtubeUrlEt = finder.<MSEditText>castView(view, R.id.aay_youtube_url_edittext, "field 'youtubeUrlEt'");
    view = finder.findRequiredView(source, R.id.aay_youtube_playerview, "field 'playerView'");
    target.playerView = finder.<YouTubePlayerView>castView(view, R.id.aay_youtube_playerview, "field 'playerView'");
    // One view is both a field and a click target, so a single lookup feeds both the cast and the
    // listener, and its error text names both.
    view = finder.findRequiredView(source, R.id.aay_remove_youtube_imageview, "field 'removeYoutubeIv' and method 'onRemoveClick'");
    target.removeYoutubeIv = finder.<ImageView>castView(view, R.id.aay_remove_youtube_imageview, "field 'removeYoutubeIv'");
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so onRemoveClick runs once for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.youtubeUrlEt = null;
    target.playerView = null;
    target.removeYoutubeIv = null;
  }
}
