/*
 * Binds ScrollableImageActivity's web view. bind finds the required view by id and stores it in
 * mainWv, throwing if the layout lacks it. unbind sets the field back to null.
 */
package com.wellanex.onthego.general;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ScrollableImageActivity$$ViewBinder<T extends ScrollableImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.asi_main_webview, "field 'mainWv'");
    target.mainWv = (WebView) finder.castView(view, R.id.asi_main_webview, "field 'mainWv'");
  }

  @Override
  public void unbind(T target) {
    target.mainWv = null;
  }
}
