/*
 * Binds the history ListView to LingoHistoryActivity's mainLv field by id, throwing if the layout
 * lacks that id; unbind clears the field.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class LingoHistoryActivity$$ViewBinder<T extends LingoHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_lingo_history, "field 'mainLv'");
    target.mainLv = finder.castView(view, R.id.activity_lingo_history, "field 'mainLv'");
  }

  @Override public void unbind(T target) {
    target.mainLv = null;
  }
}
