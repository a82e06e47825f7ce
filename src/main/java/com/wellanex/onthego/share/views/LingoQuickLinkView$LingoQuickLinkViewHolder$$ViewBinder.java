/*
 * Binds a quick-link tile. clql_lingo_imageview is stored in profileIv and gets a debouncing click
 * listener that calls the holder's onLingoClick. clql_lingo_title_textview is stored in titleTv.
 * Both ids are required, so a row layout that lacks either one fails during bind. unbind nulls
 * both fields but leaves the click listener on the image view.
 */
package com.wellanex.onthego.share.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoQuickLinkView$LingoQuickLinkViewHolder$$ViewBinder<T extends LingoQuickLinkView.LingoQuickLinkViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clql_lingo_imageview, "field 'profileIv' and method 'onLingoClick'");
    target.profileIv = finder.castView(view, R.id.clql_lingo_imageview, "field 'profileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLingoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.clql_lingo_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.clql_lingo_title_textview, "field 'titleTv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.titleTv = null;
  }
}
