/*
 * Binds the three views of one GlassPadHolder by id. The instruction container is stored as a
 * field and also wired to a debounced click that calls onInstructionClick. unbind clears the three
 * fields.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassActivity$GlassPadHolder$$ViewBinder<T extends GlassActivity.GlassPadHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.padView = finder.castView((View) finder.findRequiredView(source, R.id.cgp_glass_pad_view, "field 'padView'"), R.id.cgp_glass_pad_view, "field 'padView'");
    target.instructionCt = finder.castView((View) finder.findRequiredView(source, R.id.cgp_instruction_container, "field 'instructionCt'"), R.id.cgp_instruction_container, "field 'instructionCt'");
    // instructionIv is read through the local but gets no listener.
    view = finder.findRequiredView(source, R.id.cgp_instruction_imageview, "field 'instructionIv'");
    target.instructionIv = finder.castView(view, R.id.cgp_instruction_imageview, "field 'instructionIv'");
    // Second lookup of cgp_instruction_container, already stored in instructionCt, to attach its
    // click handler.
    view = finder.findRequiredView(source, R.id.cgp_instruction_container, "method 'onInstructionClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInstructionClick();
      }
    });
  }

  /**
   * Nulls the three fields that bind assigned.
   */
  @Override public void unbind(T target) {
    target.padView = null;
    target.instructionCt = null;
    target.instructionIv = null;
  }
}
