/*
 * Finds the required web view in the info activity's layout and stores it in webView. Bind throws
 * if the id is missing or has another type, and unbind clears the field.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassInfoActivity$$ViewBinder<T extends ClassInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aci_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.aci_webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
