/*
 * Connects the create-pad screen's views to the activity's fields and click handlers. bind looks
 * up each required view by id in the source and casts it into the matching field on the target.
 * For views tied to a handler, it also installs a DebouncingOnClickListener that forwards the
 * click to the target's method. unbind clears the same fields afterwards and leaves the listeners
 * on the views. bind has to run before any of these fields are read; the activity does this right
 * after setContentView.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateGlassActivity$$ViewBinder<T extends CreateGlassActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so every view listed here
    // must exist; the description string names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.acg_profile_imageview, "field 'profileIv' and method 'startGallery'");
    target.profileIv = finder.castView(view, R.id.acg_profile_imageview, "field 'profileIv'");
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap opens the gallery only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startGallery();
      }
    });
    view = finder.findRequiredView(source, R.id.acg_title_edittext, "field 'titleEt'");
    target.titleEt = finder.castView(view, R.id.acg_title_edittext, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.acg_pink_imageview, "field 'pinkIv' and method 'onColorChoose'");
    target.pinkIv = finder.castView(view, R.id.acg_pink_imageview, "field 'pinkIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to the ImageView that onColorChoose expects; all four
        // color views share this handler, which tells them apart by id.
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.acg_clear_imageview, "field 'clearIv' and method 'onColorChoose'");
    target.clearIv = finder.castView(view, R.id.acg_clear_imageview, "field 'clearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.acg_white_imageview, "field 'whiteIv' and method 'onColorChoose'");
    target.whiteIv = finder.castView(view, R.id.acg_white_imageview, "field 'whiteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.acg_yellow_imageview, "field 'yellowIv' and method 'onColorChoose'");
    target.yellowIv = finder.castView(view, R.id.acg_yellow_imageview, "field 'yellowIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0)
        );
      }
    });
    // Both visibility views pass the raw clicked view to the same handler, which reads its id to
    // pick public or private.
    view = finder.findRequiredView(source, R.id.acg_public_imageview, "field 'publicIv' and method 'onVisibilityChange'");
    target.publicIv = finder.castView(view, R.id.acg_public_imageview, "field 'publicIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acg_private_imageview, "field 'privateIv' and method 'onVisibilityChange'");
    target.privateIv = finder.castView(view, R.id.acg_private_imageview, "field 'privateIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acg_target_textview, "field 'targetTv'");
    target.targetTv = finder.castView(view, R.id.acg_target_textview, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.acg_remove_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.acg_remove_target_imageview, "field 'removeTargetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    // The info view gets a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.acg_info_imageview, "method 'showInfoAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInfoAlert();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; nothing here detaches the click listeners installed in bind.
    target.profileIv = null;
    target.titleEt = null;
    target.pinkIv = null;
    target.clearIv = null;
    target.whiteIv = null;
    target.yellowIv = null;
    target.publicIv = null;
    target.privateIv = null;
    target.targetTv = null;
    target.removeTargetIv = null;
  }
}
