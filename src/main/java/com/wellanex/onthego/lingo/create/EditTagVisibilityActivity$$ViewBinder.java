/*
 * Binds EditTagVisibilityActivity's fields and click handlers to views in its inflated layout.
 * bind looks up each of ten views by id in source and casts it into the matching field of target.
 * For seven of those views, bind also attaches a listener that forwards clicks to a handler method
 * on target. unbind later nulls the same ten fields, so bind has to run once the layout is in
 * place and before any field is read.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class EditTagVisibilityActivity$$ViewBinder<T extends EditTagVisibilityActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call raises an error that quotes the given field and method text if the
   * id is not found in source, so binding stops at the first missing view; castView then converts
   * the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aetv_tag_edittext, "field 'tagEt'");
    target.tagEt = finder.castView(view, R.id.aetv_tag_edittext, "field 'tagEt'");
    view = finder.findRequiredView(source, R.id.aetv_only_for_me_textview, "field 'onlyForMeTv' and method 'onVisibilityChange'");
    target.onlyForMeTv = finder.castView(view, R.id.aetv_only_for_me_textview, "field 'onlyForMeTv'");
    // Both visibility toggles forward to the same onVisibilityChange with the clicked view, which
    // picks its branch from the view's id; DebouncingOnClickListener drops a click that arrives
    // while a previous one is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_public_textview, "field 'publicTv' and method 'onVisibilityChange'");
    target.publicTv = finder.castView(view, R.id.aetv_public_textview, "field 'publicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_target_textview, "field 'targetTv'");
    target.targetTv = finder.castView(view, R.id.aetv_target_textview, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.aetv_remove_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.aetv_remove_target_imageview, "field 'removeTargetIv'");
    // This handler and the ones below take no arguments, so the clicked view p0 is not passed on;
    // only the two visibility toggles hand their view over.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_select_textview, "field 'selectTv' and method 'onSelectClick'");
    target.selectTv = finder.castView(view, R.id.aetv_select_textview, "field 'selectTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_select_information_textview, "field 'informationTv'");
    target.informationTv = finder.castView(view, R.id.aetv_select_information_textview, "field 'informationTv'");
    view = finder.findRequiredView(source, R.id.aetv_basic_textview, "field 'basicTv' and method 'onBasicClick'");
    target.basicTv = finder.castView(view, R.id.aetv_basic_textview, "field 'basicTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBasicClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_intermediate_textview, "field 'intermediateTv' and method 'onIntermediateClick'");
    target.intermediateTv = finder.castView(view, R.id.aetv_intermediate_textview, "field 'intermediateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onIntermediateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aetv_advaced_textview, "field 'advancedTv' and method 'onAdvancedClick'");
    target.advancedTv = finder.castView(view, R.id.aetv_advaced_textview, "field 'advancedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAdvancedClick();
      }
    });
  }

  /**
   * Only the ten fields are cleared here; the listeners attached in bind stay on their views and
   * still hold a reference to target.
   */
  @Override public void unbind(T target) {
    target.tagEt = null;
    target.onlyForMeTv = null;
    target.publicTv = null;
    target.targetTv = null;
    target.removeTargetIv = null;
    target.selectTv = null;
    target.informationTv = null;
    target.basicTv = null;
    target.intermediateTv = null;
    target.advancedTv = null;
  }
}
