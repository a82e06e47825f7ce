/*
 * Binds a sentence row's text and checkbox into a LingoFinderHolder and routes the row's two
 * inputs to it. Checkbox state changes go to onCheckChange, and taps on the surrounding container
 * go to onContainerClick.
 */
package com.wellanex.onthego.lingo_finder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoFinderActivity$LingoFinderHolder$$ViewBinder<T extends LingoFinderActivity.LingoFinderHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.clf_sentence_textview, "field 'sentenceTv'");
    target.sentenceTv = (TextView) finder.castView(view, R.id.clf_sentence_textview, "field 'sentenceTv'");
    // The checked-change listener fires on every state change, including setChecked calls made
    // while a row is rebound, and passes neither argument on. onCheckChange has to filter those
    // cases itself.
    view = (View) finder.findRequiredView(source, R.id.clf_checkbox, "field 'checkBox' and method 'onCheckChange'");
    target.checkBox = (CheckBox) finder.castView(view, R.id.clf_checkbox, "field 'checkBox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckChange();
        }
      });
    // The container is looked up only for its click method, so there is no field to store and
    // nothing for unbind to clear.
    view = (View) finder.findRequiredView(source, R.id.clf_checkbox_container, "method 'onContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.sentenceTv = null;
    target.checkBox = null;
  }
}
