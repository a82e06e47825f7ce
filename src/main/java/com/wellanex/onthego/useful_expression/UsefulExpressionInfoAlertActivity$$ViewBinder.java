/*
 * Connects UsefulExpressionInfoAlertActivity to its layout. bind finds each required view by id in
 * source, casts it and stores it in the matching target field. It also gives the okay view a
 * debounced click listener that calls onOkayClick. unbind clears the four text fields, but the
 * okay listener stays attached to its view.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UsefulExpressionInfoAlertActivity$$ViewBinder<T extends com.wellanex.onthego.useful_expression.UsefulExpressionInfoAlertActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // member in that failure message.
    view = finder.findRequiredView(source, R.id.aueia_first_textview, "field 'firstTv'");
    target.firstTv = finder.castView(view, R.id.aueia_first_textview, "field 'firstTv'");
    view = finder.findRequiredView(source, R.id.aueia_second_textview, "field 'secondTv'");
    target.secondTv = finder.castView(view, R.id.aueia_second_textview, "field 'secondTv'");
    view = finder.findRequiredView(source, R.id.aueia_third_textview, "field 'thirdTv'");
    target.thirdTv = finder.castView(view, R.id.aueia_third_textview, "field 'thirdTv'");
    view = finder.findRequiredView(source, R.id.aueia_fourth_textview, "field 'fourthTv'");
    target.fourthTv = finder.castView(view, R.id.aueia_fourth_textview, "field 'fourthTv'");
    view = finder.findRequiredView(source, R.id.aueia_okay_textview, "method 'onOkayClick'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not call onOkayClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkayClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.firstTv = null;
    target.secondTv = null;
    target.thirdTv = null;
    target.fourthTv = null;
  }
}
