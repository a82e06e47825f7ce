/*
 * Attaches CreateVisibilityActivity to its layout: bind finds nine views by id and stores each in
 * the matching field, and unbind sets all nine back to null. Seven of them also get debounced
 * click listeners. The two visibility labels both call onVisibilityChange with the clicked view,
 * while the select label, the remove icon and the three level labels each call their own handler.
 * The information label and the target label are only stored.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateVisibilityActivity$$ViewBinder<T extends CreateVisibilityActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the binding when the id is absent from the layout, and the
    // description string names the field and method in that error.
    view = finder.findRequiredView(source, R.id.acv_only_for_me_textview, "field 'onlyForMeTv' and method 'onVisibilityChange'");
    target.onlyForMeTv = finder.castView(view, R.id.acv_only_for_me_textview, "field 'onlyForMeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both visibility labels share one handler and pass the clicked view p0, so the activity
        // tells them apart by its id.
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acv_public_textview, "field 'publicTv' and method 'onVisibilityChange'");
    target.publicTv = finder.castView(view, R.id.acv_public_textview, "field 'publicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acv_select_textview, "field 'selectTv' and method 'onSelectClick'");
    target.selectTv = finder.castView(view, R.id.acv_select_textview, "field 'selectTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectClick();
      }
    });
    // These two views get no listener; the activity only changes their visibility and text.
    target.informationTv = finder.castView((View) finder.findRequiredView(source, R.id.acv_select_information_textview, "field 'informationTv'"), R.id.acv_select_information_textview, "field 'informationTv'");
    target.targetTv = finder.castView((View) finder.findRequiredView(source, R.id.acv_target_textview, "field 'targetTv'"), R.id.acv_target_textview, "field 'targetTv'");
    // A click on the remove icon opens the undo-sharing dialog through onRemoveTargetClick.
    view = finder.findRequiredView(source, R.id.acv_remote_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.acv_remote_target_imageview, "field 'removeTargetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    // The three level labels each have a separate handler, and each handler records its own level
    // value.
    view = finder.findRequiredView(source, R.id.acv_basic_textview, "field 'basicTv' and method 'onBasicClick'");
    target.basicTv = finder.castView(view, R.id.acv_basic_textview, "field 'basicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBasicClick();
      }
    });
    view = finder.findRequiredView(source, R.id.acv_intermediate_textview, "field 'intermediateTv' and method 'onIntermediateClick'");
    target.intermediateTv = finder.castView(view, R.id.acv_intermediate_textview, "field 'intermediateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIntermediateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.acv_advaced_textview, "field 'advancedTv' and method 'onAdvancedClick'");
    target.advancedTv = finder.castView(view, R.id.acv_advaced_textview, "field 'advancedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdvancedClick();
      }
    });
  }

  /**
   * Clearing the fields drops the references to the views, so the activity must not use them after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.onlyForMeTv = null;
    target.publicTv = null;
    target.selectTv = null;
    target.informationTv = null;
    target.targetTv = null;
    target.removeTargetIv = null;
    target.basicTv = null;
    target.intermediateTv = null;
    target.advancedTv = null;
  }
}
