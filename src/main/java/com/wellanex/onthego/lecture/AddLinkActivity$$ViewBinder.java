/*
 * Binds the two link EditText fields of AddLinkActivity from a view source by resource id, and
 * clears them again on unbind.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class AddLinkActivity$$ViewBinder<T extends com.wellanex.onthego.lecture.AddLinkActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is missing, and castView converts the view to the field's
   * type; the quoted text names the field in those errors.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aal_videolink_edittext, "field 'mVideoLinkEt'");
    target.mVideoLinkEt = finder.castView(view, R.id.aal_videolink_edittext, "field 'mVideoLinkEt'");
    view = finder.findRequiredView(source, R.id.aal_weblink_edittext, "field 'mWebLinkEt'");
    target.mWebLinkEt = finder.castView(view, R.id.aal_weblink_edittext, "field 'mWebLinkEt'");
  }

  /**
   * Nulls both fields so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mVideoLinkEt = null;
    target.mWebLinkEt = null;
  }
}
