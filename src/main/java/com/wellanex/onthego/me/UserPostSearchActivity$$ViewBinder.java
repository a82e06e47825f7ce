/*
 * Binds the search screen's list: bind finds the required view by its id, casts it to ListView and
 * assigns it to mListView, and unbind sets that field back to null.
 */
package com.wellanex.onthego.me;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class UserPostSearchActivity$$ViewBinder<T extends com.wellanex.onthego.me.UserPostSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aups_main_list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.aups_main_list, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
  }
}
