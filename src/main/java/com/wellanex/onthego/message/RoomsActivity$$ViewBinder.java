/*
 * Connects RoomsActivity to its layout: bind looks up the required list view by its id and stores
 * it in messageListView, and unbind clears that field again.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class RoomsActivity$$ViewBinder<T extends RoomsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ar_message_list_view, "field 'messageListView'");
    target.messageListView = finder.castView(view, R.id.ar_message_list_view, "field 'messageListView'");
  }

  @Override public void unbind(T target) {
    target.messageListView = null;
  }
}
