/*
 * Connects ChooseOptionsActivity to its layout through ButterKnife. bind looks up each view by id
 * in the given source, stores it in the matching field of the target, and attaches click listeners
 * that pass taps on to the target's handler methods. unbind later clears the same fields. The
 * activity must call bind before it touches any of these fields, because they stay null until
 * then. The three visibility views share one handler and the three level views share another, and
 * each handler tells its views apart by the view passed in.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * T is the activity or a subclass of it, and bind and unbind write the same set of package-visible
 * fields on it.
 */
public class ChooseOptionsActivity$$ViewBinder<T extends ChooseOptionsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and the quoted text names
    // the field in that error, so a renamed or removed id fails at bind time rather than as a
    // later null.
    view = finder.findRequiredView(source, R.id.aco_comment_textview, "field 'commentTv'");
    target.commentTv = finder.castView(view, R.id.aco_comment_textview, "field 'commentTv'");
    view = finder.findRequiredView(source, R.id.aco_alert_imageview, "field 'alertIv' and method 'onAlertClick'");
    target.alertIv = finder.castView(view, R.id.aco_alert_imageview, "field 'alertIv'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlertClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aco_public_textview, "field 'publicTv' and method 'onVisibilityChange'");
    target.publicTv = finder.castView(view, R.id.aco_public_textview, "field 'publicTv'");
    // The clicked view p0 is passed on so that onVisibilityChange can compare its id against
    // public, private and share, since the same handler is attached to all three.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aco_private_textview, "field 'privateTv' and method 'onVisibilityChange'");
    target.privateTv = finder.castView(view, R.id.aco_private_textview, "field 'privateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aco_share_textview, "field 'shareTv' and method 'onVisibilityChange'");
    target.shareTv = finder.castView(view, R.id.aco_share_textview, "field 'shareTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aco_target_textview, "field 'targetTv'");
    target.targetTv = finder.castView(view, R.id.aco_target_textview, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.aco_remove_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.aco_remove_target_imageview, "field 'removeTargetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    // The level row follows the same pattern: basic, intermediate and advanced all call
    // onLevelChange with the tapped view.
    view = finder.findRequiredView(source, R.id.aco_basic_textview, "field 'basicTv' and method 'onLevelChange'");
    target.basicTv = finder.castView(view, R.id.aco_basic_textview, "field 'basicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLevelChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aco_intermediate_textview, "field 'intermediateTv' and method 'onLevelChange'");
    target.intermediateTv = finder.castView(view, R.id.aco_intermediate_textview, "field 'intermediateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLevelChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aco_advanced_textview, "field 'advancedTv' and method 'onLevelChange'");
    target.advancedTv = finder.castView(view, R.id.aco_advanced_textview, "field 'advancedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLevelChange(p0);
      }
    });
    // The array repeats lookups already done above, so its entries are the same view objects as
    // the single fields. It adds the select-target view, which has no field of its own, and its
    // order follows the ids as listed.
    target.textViews = ButterKnife.Finder.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.aco_public_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_private_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_share_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_select_target_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_target_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_basic_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_intermediate_textview, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.aco_advanced_textview, "field 'textViews'")
    );
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared here, and the click listeners stay attached to the views.
    target.commentTv = null;
    target.alertIv = null;
    target.publicTv = null;
    target.privateTv = null;
    target.shareTv = null;
    target.targetTv = null;
    target.removeTargetIv = null;
    target.basicTv = null;
    target.intermediateTv = null;
    target.advancedTv = null;
    target.textViews = null;
  }
}
