/*
 * Binds LingoFinderInfoActivity's title, content and okay text views by id. It also makes the okay
 * view call the activity's onClick. unbind clears the three fields.
 */
package com.wellanex.onthego.lingo_finder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoFinderInfoActivity$$ViewBinder<T extends LingoFinderInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.alfi_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.alfi_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.alfi_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.alfi_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.alfi_okay_textview, "field 'okayTv' and method 'onClick'");
    target.okayTv = finder.castView(view, R.id.alfi_okay_textview, "field 'okayTv'");
    // The debouncing listener ignores rapid repeat taps, so onClick runs at most once for a quick
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  /**
   * The click listener stays on the view; only the activity's references are cleared.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTv = null;
    target.okayTv = null;
  }
}
