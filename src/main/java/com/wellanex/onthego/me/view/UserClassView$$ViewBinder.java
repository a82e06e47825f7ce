/*
 * Connects a UserClassView to the views inside its inflated layout. bind looks up the see-all text
 * view and the horizontal recycler by id and assigns them to the target's fields. It also routes
 * clicks on the see-all view to the target's onSeeAllClick. unbind clears both fields.
 */
package com.wellanex.onthego.me.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UserClassView$$ViewBinder<T extends com.wellanex.onthego.me.view.UserClassView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field and the method, for the error findRequiredView raises when the id
    // is missing.
    view = finder.findRequiredView(source, R.id.vuc_see_all_textview, "field 'seeAllTv' and method 'onSeeAllClick'");
    target.seeAllTv = finder.castView(view, R.id.vuc_see_all_textview, "field 'seeAllTv'");
    // The debouncing listener drops clicks that arrive in quick succession, so rapid taps do not
    // call onSeeAllClick repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeAllClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vuc_main_recyclerview, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.vuc_main_recyclerview, "field 'mainRv'");
  }

  @Override public void unbind(T target) {
    target.seeAllTv = null;
    target.mainRv = null;
  }
}
