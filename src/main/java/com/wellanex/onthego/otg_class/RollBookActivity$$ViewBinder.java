/*
 * Connects RollBookActivity's layout. bind stores the calendar, the two month labels and the
 * activity list on target, and attaches debounced click listeners that call onPrevMonthClick and
 * onTodayClick. The two clickable views are looked up only for their listeners and kept in no
 * field, so unbind clears just the four stored views. Every lookup is required, so the layout set
 * before bind must contain all six ids.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class RollBookActivity$$ViewBinder<T extends RollBookActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.arb_calendar_view, "field 'calendarView'");
    target.calendarView = finder.castView(view, R.id.arb_calendar_view, "field 'calendarView'");
    view = finder.findRequiredView(source, R.id.arb_prev_month_textview, "field 'prevMonthTv'");
    target.prevMonthTv = finder.castView(view, R.id.arb_prev_month_textview, "field 'prevMonthTv'");
    view = finder.findRequiredView(source, R.id.arb_month_name_textview, "field 'monthNameTv'");
    target.monthNameTv = finder.castView(view, R.id.arb_month_name_textview, "field 'monthNameTv'");
    view = finder.findRequiredView(source, R.id.arb_activity_list, "field 'mainList'");
    target.mainList = finder.castView(view, R.id.arb_activity_list, "field 'mainList'");
    // The listener is set on the surrounding container, not on prevMonthTv, so a tap anywhere in
    // it changes the month.
    view = finder.findRequiredView(source, R.id.arb_prev_month_container, "method 'onPrevMonthClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPrevMonthClick();
      }
    });
    view = finder.findRequiredView(source, R.id.arb_today_textview, "method 'onTodayClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTodayClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.calendarView = null;
    target.prevMonthTv = null;
    target.monthNameTv = null;
    target.mainList = null;
  }
}
