/*
 * Connects RoleActivity's three fields to views of its layout and forwards taps on the okay view
 * to onOkayClick. highlightOval is assigned without a cast because its field is a plain View. The
 * okay view is not kept in a field, so unbind clears only the three fields.
 */
package com.wellanex.onthego.share.role;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class RoleActivity$$ViewBinder<T extends RoleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ar_content_imageview, "field 'contentIv'");
    target.contentIv = finder.castView(view, R.id.ar_content_imageview, "field 'contentIv'");
    view = finder.findRequiredView(source, R.id.ar_highlight_oval, "field 'highlightOval'");
    target.highlightOval = view;
    view = finder.findRequiredView(source, R.id.ar_count_textview, "field 'countTv'");
    target.countTv = finder.castView(view, R.id.ar_count_textview, "field 'countTv'");
    // The description names only the method because no field receives this view.
    view = finder.findRequiredView(source, R.id.ar_okay_textview, "method 'onOkayClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkayClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.contentIv = null;
    target.highlightOval = null;
    target.countTv = null;
  }
}
