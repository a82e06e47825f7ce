/*
 * Wires the favorite-bots screen's list and empty-state text views into the activity's fields by
 * id. A missing view fails with a message naming the field, and unbind clears both fields again.
 */
package com.wellanex.onthego.lingo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class FavoriteBotsActivity$$ViewBinder<T extends FavoriteBotsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.afb_main_list, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.afb_main_list, "field 'mainRv'");
    view = finder.findRequiredView(source, R.id.afb_no_bots_textview, "field 'noBotsView'");
    target.noBotsView = finder.castView(view, R.id.afb_no_bots_textview, "field 'noBotsView'");
  }

  /**
   * Nulling the fields drops the activity's references to the views.
   */
  @Override public void unbind(T target) {
    target.mainRv = null;
    target.noBotsView = null;
  }
}
