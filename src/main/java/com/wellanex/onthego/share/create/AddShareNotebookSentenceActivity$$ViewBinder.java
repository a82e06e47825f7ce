/*
 * Fills AddShareNotebookSentenceActivity's two input fields and its information text from the
 * bound source, and clears them again on unbind. Each lookup is required, so a layout missing any
 * of the three ids fails at bind time with an error naming the field.
 */
package com.wellanex.onthego.share.create;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class AddShareNotebookSentenceActivity$$ViewBinder<T extends com.wellanex.onthego.share.create.AddShareNotebookSentenceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aasns_english_edittext, "field 'englishEt'");
    // castView checks the found view against the field's type and reports a mismatch using the
    // same field description.
    target.englishEt = finder.castView(view, R.id.aasns_english_edittext, "field 'englishEt'");
    view = finder.findRequiredView(source, R.id.aasns_translation_edittext, "field 'translationEt'");
    target.translationEt = finder.castView(view, R.id.aasns_translation_edittext, "field 'translationEt'");
    view = finder.findRequiredView(source, R.id.aasns_information_textview, "field 'informationTv'");
    target.informationTv = finder.castView(view, R.id.aasns_information_textview, "field 'informationTv'");
  }

  @Override public void unbind(T target) {
    // Nulling the references lets the views be collected after unbind, even while the activity
    // object is still alive.
    target.englishEt = null;
    target.translationEt = null;
    target.informationTv = null;
  }
}
