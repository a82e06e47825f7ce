/*
 * Attaches the video tutorial screen's views to its activity. bind finds each required view by id,
 * casts it, and stores it in the matching target field. The video view gets both a field and a
 * debounced listener calling onVideoClick, while the cancel button gets only a listener calling
 * onCancelClick. unbind nulls the seven stored view fields and leaves the listeners in place.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class TutorialVideoPlayerActivity$$ViewBinder<T extends com.wellanex.onthego.general.TutorialVideoPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_container, "field 'tutorialCt'");
    target.tutorialCt = finder.castView(view, R.id.tutorial_container, "field 'tutorialCt'");
    // One lookup serves both the field and the listener, so the description names both in the
    // error raised if the id is missing.
    view = finder.findRequiredView(source, R.id.avp_video_view, "field 'videoV' and method 'onVideoClick'");
    target.videoV = finder.castView(view, R.id.avp_video_view, "field 'videoV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoClick();
      }
    });
    // The remaining controls are stored only as fields. Their behaviour is set up by the activity
    // after binding.
    view = finder.findRequiredView(source, R.id.avp_video_play_imageview, "field 'playPauseIv'");
    target.playPauseIv = finder.castView(view, R.id.avp_video_play_imageview, "field 'playPauseIv'");
    view = finder.findRequiredView(source, R.id.avp_video_control, "field 'mVideoControl'");
    target.mVideoControl = finder.castView(view, R.id.avp_video_control, "field 'mVideoControl'");
    view = finder.findRequiredView(source, R.id.avp_video_position_textview, "field 'mVideoPositionTv'");
    target.mVideoPositionTv = finder.castView(view, R.id.avp_video_position_textview, "field 'mVideoPositionTv'");
    view = finder.findRequiredView(source, R.id.avp_video_seekbar, "field 'mVideoSeekBar'");
    target.mVideoSeekBar = finder.castView(view, R.id.avp_video_seekbar, "field 'mVideoSeekBar'");
    view = finder.findRequiredView(source, R.id.avp_video_length_textview, "field 'mVideoLengthTv'");
    target.mVideoLengthTv = finder.castView(view, R.id.avp_video_length_textview, "field 'mVideoLengthTv'");
    // Cancel has no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.avp_cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tutorialCt = null;
    target.videoV = null;
    target.playPauseIv = null;
    target.mVideoControl = null;
    target.mVideoPositionTv = null;
    target.mVideoSeekBar = null;
    target.mVideoLengthTv = null;
  }
}
