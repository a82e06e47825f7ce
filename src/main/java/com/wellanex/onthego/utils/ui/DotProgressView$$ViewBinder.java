/*
 * ButterKnife view binder for DotProgressView: bind looks up the three dot views by id inside the
 * source and stores them in the target's fields, and unbind clears those fields again.
 */
package com.wellanex.onthego.utils.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class DotProgressView$$ViewBinder<T extends DotProgressView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing and names the field in its message; the fields
    // are plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.vdp_left_imageview, "field 'leftIv'");
    target.leftIv = view;
    view = finder.findRequiredView(source, R.id.vdp_middle_imageview, "field 'middleIv'");
    target.middleIv = view;
    view = finder.findRequiredView(source, R.id.vdp_right_imageview, "field 'rightIv'");
    target.rightIv = view;
  }

  @Override public void unbind(T target) {
    target.leftIv = null;
    target.middleIv = null;
    target.rightIv = null;
  }
}
