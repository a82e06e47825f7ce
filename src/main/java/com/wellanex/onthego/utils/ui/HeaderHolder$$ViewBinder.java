/*
 * ButterKnife binder for HeaderHolder: bind finds the title view by id, casts it to TextView and
 * stores it in titleTv; unbind sets it back to null.
 */
package com.wellanex.onthego.utils.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class HeaderHolder$$ViewBinder<T extends HeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clh_title_textview, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.clh_title_textview, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
  }
}
