/*
 * Binds the WebView with id agi_webview to GlassInfoActivity.webView. findRequiredView throws if
 * the layout lacks it, and unbind clears the field afterwards.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassInfoActivity$$ViewBinder<T extends com.wellanex.onthego.glass.GlassInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agi_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.agi_webview, "field 'webView'");
  }

  @Override public void unbind(final T target) {
    target.webView = null;
  }
}
