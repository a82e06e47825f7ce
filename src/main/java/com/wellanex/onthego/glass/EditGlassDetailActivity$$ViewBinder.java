/*
 * Connects an EditGlassDetailActivity to its layout's views through ButterKnife's binder contract.
 * bind looks up each required view in source, casts it into the matching target field, and
 * attaches a DebouncingOnClickListener that forwards clicks to the target's handler. The four
 * color swatches share onColorChoose and the two visibility views share onVisibilityChange, while
 * the delete and info views get only a listener. unbind nulls the ten fields.
 */
package com.wellanex.onthego.glass;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * T is bounded by EditGlassDetailActivity so the binder can write its package-private fields and
 * call its package-private handlers, which works because both classes share a package.
 */
public class EditGlassDetailActivity$$ViewBinder<T extends EditGlassDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each view that needs both a field and a listener, so the listener
    // goes on the view just looked up rather than on a second lookup.
    View view;
    // The description string names the field and method tied to this id, and the Finder puts it in
    // the error it raises when source lacks the view. A missing id therefore fails during bind,
    // not on the first click.
    view = finder.findRequiredView(source, R.id.aegd_profile_imageview, "field 'profileIv' and method 'startGallery'");
    target.profileIv = finder.castView(view, R.id.aegd_profile_imageview, "field 'profileIv'");
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap runs
    // startGallery once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startGallery();
      }
    });
    target.titleEt = finder.castView((View) finder.findRequiredView(source, R.id.aegd_title_edittext, "field 'titleEt'"), R.id.aegd_title_edittext, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.aegd_pink_imageview, "field 'pinkIv' and method 'onColorChoose'");
    target.pinkIv = finder.castView(view, R.id.aegd_pink_imageview, "field 'pinkIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageView for onColorChoose's first parameter, and
        // its strings only describe the methods for a failed cast. All four swatches arrive here,
        // and onColorChoose tells them apart by id.
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_clear_imageview, "field 'clearIv' and method 'onColorChoose'");
    target.clearIv = finder.castView(view, R.id.aegd_clear_imageview, "field 'clearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_white_imageview, "field 'whiteIv' and method 'onColorChoose'");
    target.whiteIv = finder.castView(view, R.id.aegd_white_imageview, "field 'whiteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_yellow_imageview, "field 'yellowIv' and method 'onColorChoose'");
    target.yellowIv = finder.castView(view, R.id.aegd_yellow_imageview, "field 'yellowIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorChoose(
          finder.<ImageView>castParam(p0, "doClick", 0, "onColorChoose", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_public_imageview, "field 'publicIv' and method 'onVisibilityChange'");
    target.publicIv = finder.castView(view, R.id.aegd_public_imageview, "field 'publicIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed uncast because onVisibilityChange takes a View and chooses
        // the mode from its id.
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_private_imageview, "field 'privateIv' and method 'onVisibilityChange'");
    target.privateIv = finder.castView(view, R.id.aegd_private_imageview, "field 'privateIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    target.targetTv = finder.castView((View) finder.findRequiredView(source, R.id.aegd_target_textview, "field 'targetTv'"), R.id.aegd_target_textview, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.aegd_remove_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.aegd_remove_target_imageview, "field 'removeTargetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    // The delete and info views are bound only for clicks, so they have no field and unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.aegd_delete_textview, "method 'onDeleteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aegd_info_imageview, "method 'showInfoAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showInfoAlert();
      }
    });
  }

  /**
   * The click listeners stay attached to the views and keep holding the target.
   */
  @Override
  public void unbind(T target) {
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
