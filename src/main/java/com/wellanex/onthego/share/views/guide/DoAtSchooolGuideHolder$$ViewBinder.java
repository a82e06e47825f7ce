/*
 * Connects a DoAtSchooolGuideHolder to its inflated item view. It stores the heading text view in
 * the holder and gives each of eight image views a click listener that forwards to the holder's
 * showAlert. bind has to run on the item view before the holder touches doAtSchooolTv, which is
 * null until then. unbind clears only that field, so the click listeners stay on the views.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class DoAtSchooolGuideHolder$$ViewBinder<T extends DoAtSchooolGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the quoted description goes
    // into that error; castView likewise reports a view of the wrong type with the same
    // description.
    view = finder.findRequiredView(source, R.id.cbas_do_at_schoool_textview, "field 'doAtSchooolTv'");
    target.doAtSchooolTv = finder.castView(view, R.id.cbas_do_at_schoool_textview, "field 'doAtSchooolTv'");
    view = finder.findRequiredView(source, R.id.cbas_post_imageview, "method 'showAlert'");
    // DebouncingOnClickListener filters rapid repeat taps before doClick runs, and every listener
    // here passes the tapped view on so showAlert can tell the icons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_expression_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_notebook_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_class_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_studyflow_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_lingobot_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_glass_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.cbas_schoool_imageview, "method 'showAlert'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAlert(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is released; the eight listeners set in bind still reference target.
    target.doAtSchooolTv = null;
  }
}
