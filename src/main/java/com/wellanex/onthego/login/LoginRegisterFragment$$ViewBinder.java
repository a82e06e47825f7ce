/*
 * Binds the four GDPR and terms views of a LoginRegisterFragment from its inflated layout, and
 * clears those fields again on unbind.
 */
package com.wellanex.onthego.login;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LoginRegisterFragment$$ViewBinder<T extends LoginRegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and then cast to its field's type; the quoted field name
   * only appears in the error raised when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flr_gdpr_container, "field 'gdprCt'");
    target.gdprCt = (RelativeLayout) finder.castView(view, R.id.flr_gdpr_container, "field 'gdprCt'");
    view = finder.findRequiredView(source, R.id.flr_gdpr_title_textview, "field 'gdprTitleTv'");
    target.gdprTitleTv = (TextView) finder.castView(view, R.id.flr_gdpr_title_textview, "field 'gdprTitleTv'");
    view = finder.findRequiredView(source, R.id.flr_i_agree_textview, "field 'gdprAgreeTv'");
    target.gdprAgreeTv = (TextView) finder.castView(view, R.id.flr_i_agree_textview, "field 'gdprAgreeTv'");
    view = finder.findRequiredView(source, R.id.flr_terms_textview, "field 'termsTv'");
    target.termsTv = (TextView) finder.castView(view, R.id.flr_terms_textview, "field 'termsTv'");
  }

  /**
   * Nulls the fields so the fragment keeps no views after its view is torn down; they stay null
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.gdprCt = null;
    target.gdprTitleTv = null;
    target.gdprAgreeTv = null;
    target.termsTv = null;
  }
}
