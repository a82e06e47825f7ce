/*
 * Connects PanoDetailActivity to its inflated layout. bind looks up each view by id, casts it into
 * the matching field, and attaches click listeners that call onVrStart, onFinishVr and onExit on
 * the target. unbind clears the seven view fields afterwards and leaves the click listeners in
 * place.
 */
package com.wellanex.onthego.share;

import android.opengl.GLSurfaceView;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class PanoDetailActivity$$ViewBinder<T extends PanoDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every view bound here must exist in the source hierarchy.
    view = finder.findRequiredView(source, R.id.apd_pano_imageview, "field 'panoIv'");
    target.panoIv = finder.castView(view, R.id.apd_pano_imageview, "field 'panoIv'");
    view = finder.findRequiredView(source, R.id.apd_vr_imageview, "field 'vrIv' and method 'onVrStart'");
    target.vrIv = finder.castView(view, R.id.apd_vr_imageview, "field 'vrIv'");
    // The VR icon is both a field and a click target. DebouncingOnClickListener ignores clicks
    // that arrive before the previous one has been handled on the main thread, so a double tap
    // enters VR mode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVrStart();
      }
    });
    view = finder.findRequiredView(source, R.id.apd_pano_video_play_imageview, "field 'videoPlayIv'");
    target.videoPlayIv = finder.castView(view, R.id.apd_pano_video_play_imageview, "field 'videoPlayIv'");
    view = finder.findRequiredView(source, R.id.apd_pano_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.apd_pano_progress_imageview, "field 'progressIv'");
    view = finder.findRequiredView(source, R.id.apd_pano_wave_imageview, "field 'panoWaveIv'");
    target.panoWaveIv = finder.castView(view, R.id.apd_pano_wave_imageview, "field 'panoWaveIv'");
    view = finder.findRequiredView(source, R.id.apd_pano_watermark_imageview, "field 'panoWatermarkIv'");
    target.panoWatermarkIv = finder.castView(view, R.id.apd_pano_watermark_imageview, "field 'panoWatermarkIv'");
    view = finder.findRequiredView(source, R.id.apd_vr_container, "field 'vrCt'");
    target.vrCt = finder.castView(view, R.id.apd_vr_container, "field 'vrCt'");
    // The finish-VR and dismiss views are wired only to methods and never stored in fields, which
    // is why unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.apd_pano_finish_vr_imageview, "method 'onFinishVr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFinishVr();
      }
    });
    view = finder.findRequiredView(source, R.id.apd_pano_dismiss_imageview, "method 'onExit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.panoIv = null;
    target.vrIv = null;
    target.videoPlayIv = null;
    target.progressIv = null;
    target.panoWaveIv = null;
    target.panoWatermarkIv = null;
    target.vrCt = null;
  }
}
