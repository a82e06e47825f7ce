/*
 * Connects LingoFinalActivity's layout to its fields and click handlers. bind finds three views by
 * id and stores them on the target, then hooks three text views to onTryAgain, onLingoHome and
 * onRootClick. unbind clears only the three stored fields. findRequiredView fails, quoting the
 * given description, if an id is missing, so every id must exist in the view passed as source.
 */
package com.wellanex.onthego.lingo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class LingoFinalActivity$$ViewBinder<T extends LingoFinalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alf_rate_bar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.alf_rate_bar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.alf_related_textview, "field 'relatedTv'");
    target.relatedTv = finder.castView(view, R.id.alf_related_textview, "field 'relatedTv'");
    view = finder.findRequiredView(source, R.id.alf_related_recyclerview, "field 'relatedRv'");
    target.relatedRv = finder.castView(view, R.id.alf_related_recyclerview, "field 'relatedRv'");
    view = finder.findRequiredView(source, R.id.alf_try_again_textview, "method 'onTryAgain'");
    // The debouncing listener drops clicks that arrive in quick succession, so a rapid double tap
    // runs the handler once rather than finishing the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onTryAgain();
      }
    });
    view = finder.findRequiredView(source, R.id.alf_lingo_home_textview, "method 'onLingoHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onLingoHome();
      }
    });
    view = finder.findRequiredView(source, R.id.alf_root_textview, "method 'onRootClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRootClick();
      }
    });
  }

  /**
   * Click listeners stay attached to their views; only the field references are released here.
   */
  @Override public void unbind(T target) {
    target.ratingBar = null;
    target.relatedTv = null;
    target.relatedRv = null;
  }
}
