/*
 * Connects the tutorial web screen's views to its activity. bind stores the menu container and the
 * "link copied" text view on the target, and gives the open-in-browser and copy-link buttons
 * debounced listeners that forward to the activity's handlers. unbind nulls both stored view
 * fields, and the click listeners stay attached to their views.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class TutorialActivity$$ViewBinder<T extends com.wellanex.onthego.general.TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.at_menu_container, "field 'menuCt'");
    target.menuCt = finder.castView(view, R.id.at_menu_container, "field 'menuCt'");
    view = finder.findRequiredView(source, R.id.at_link_copied_textview, "field 'linkCopiedTv'");
    target.linkCopiedTv = finder.castView(view, R.id.at_link_copied_textview, "field 'linkCopiedTv'");
    view = finder.findRequiredView(source, R.id.at_open_in_browser, "method 'onOpenBrowserClick'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
    // handled, so one tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenBrowserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.at_copy_link, "method 'onCopyLinkClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyLinkClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.menuCt = null;
    target.linkCopiedTv = null;
  }
}
