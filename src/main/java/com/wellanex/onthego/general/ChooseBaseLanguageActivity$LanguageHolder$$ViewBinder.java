/*
 * Binds the two views of a language row holder: bind finds each required view by id in the source
 * and casts it into the holder's field, and unbind clears both fields so the holder no longer
 * holds its views.
 */
package com.wellanex.onthego.general;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ChooseBaseLanguageActivity$LanguageHolder$$ViewBinder<T extends ChooseBaseLanguageActivity.LanguageHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view fails here, and the quoted field name appears in that error.
    view = finder.findRequiredView(source, R.id.cl_language_textview, "field 'languageTv'");
    target.languageTv = finder.castView(view, R.id.cl_language_textview, "field 'languageTv'");
    view = finder.findRequiredView(source, R.id.cl_checkmark_view, "field 'checkmarkV'");
    target.checkmarkV = finder.castView(view, R.id.cl_checkmark_view, "field 'checkmarkV'");
  }

  @Override
  public void unbind(T target) {
    target.languageTv = null;
    target.checkmarkV = null;
  }
}
