/*
 * Binds the help screen's web view: bind looks up the required WebView in source into
 * target.webView, and unbind clears it.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class StudyflowInfoActivity$$ViewBinder<T extends StudyflowInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.asi_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.asi_webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
