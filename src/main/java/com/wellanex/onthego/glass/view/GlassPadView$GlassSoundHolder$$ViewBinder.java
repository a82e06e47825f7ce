/*
 * Binds the play button, both time labels, the seek bar and the loading progress bar of a
 * GlassSoundHolder row, and routes play-button taps to onPlayClick through a debounced listener.
 * The holder's constructor runs bind on its item view, so all five fields are set before
 * setTintColor or updateUI use them. unbind clears the fields but leaves the click listener on the
 * view.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassPadView$GlassSoundHolder$$ViewBinder<T extends com.wellanex.onthego.glass.view.GlassPadView.GlassSoundHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // playIv is both a field, whose icon onPlayClick swaps between play and pause, and the tap
    // target.
    view = finder.findRequiredView(source, R.id.cgps_play_imageview, "field 'playIv' and method 'onPlayClick'");
    target.playIv = finder.castView(view, R.id.cgps_play_imageview, "field 'playIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cgps_current_time_textview, "field 'currentTimeTv'");
    target.currentTimeTv = finder.castView(view, R.id.cgps_current_time_textview, "field 'currentTimeTv'");
    view = finder.findRequiredView(source, R.id.cgps_seekbar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.cgps_seekbar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.cgps_seekbar_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.cgps_seekbar_progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.cgps_total_time_textview, "field 'totalTimeTv'");
    target.totalTimeTv = finder.castView(view, R.id.cgps_total_time_textview, "field 'totalTimeTv'");
  }

  @Override
  public void unbind(T target) {
    target.playIv = null;
    target.currentTimeTv = null;
    target.seekBar = null;
    target.progressBar = null;
    target.totalTimeTv = null;
  }
}
