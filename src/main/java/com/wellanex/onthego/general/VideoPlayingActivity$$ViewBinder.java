/*
 * Connects a VideoPlayingActivity to its layout: bind finds each required view by id in the given
 * source, casts it into the matching field of the target, and sets a click listener on the video
 * view that calls onVideoClick. unbind nulls the same fields so the views can be released. bind
 * must run after the activity's content view is set, because the views are looked up in it.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class VideoPlayingActivity$$ViewBinder<T extends VideoPlayingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The video view is kept in a local because it fills the field and also receives the click
    // listener; the debouncing listener ignores rapid repeated taps.
    view = finder.findRequiredView(source, R.id.avp_video_view, "field 'videoV' and method 'onVideoClick'");
    target.videoV = finder.castView(view, R.id.avp_video_view, "field 'videoV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVideoClick();
      }
    });
    target.playPauseIv = finder.castView(finder.findRequiredView(source, R.id.avp_video_play_imageview, "field 'playPauseIv'"), R.id.avp_video_play_imageview, "field 'playPauseIv'");
    target.mVideoControl = finder.castView(finder.findRequiredView(source, R.id.avp_video_control, "field 'mVideoControl'"), R.id.avp_video_control, "field 'mVideoControl'");
    target.mVideoPositionTv = finder.castView(finder.findRequiredView(source, R.id.avp_video_position_textview, "field 'mVideoPositionTv'"), R.id.avp_video_position_textview, "field 'mVideoPositionTv'");
    target.mVideoSeekBar = finder.castView(finder.findRequiredView(source, R.id.avp_video_seekbar, "field 'mVideoSeekBar'"), R.id.avp_video_seekbar, "field 'mVideoSeekBar'");
    target.mVideoLengthTv = finder.castView(finder.findRequiredView(source, R.id.avp_video_length_textview, "field 'mVideoLengthTv'"), R.id.avp_video_length_textview, "field 'mVideoLengthTv'");
  }

  /**
   * Clears each field that bind set, so the activity must not touch these views after this call.
   */
  @Override public void unbind(T target) {
    target.videoV = null;
    target.playPauseIv = null;
    target.mVideoControl = null;
    target.mVideoPositionTv = null;
    target.mVideoSeekBar = null;
    target.mVideoLengthTv = null;
  }
}
