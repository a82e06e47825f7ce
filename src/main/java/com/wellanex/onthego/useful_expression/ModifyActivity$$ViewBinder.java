/*
 * Looks up the English text view and the translation edit text in the source through the finder,
 * casts each one and stores it on the activity. unbind clears the same two fields, so the activity
 * stops holding the views.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ModifyActivity$$ViewBinder<T extends com.wellanex.onthego.useful_expression.ModifyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source; the quoted text names the
        // field in that failure message.
        view = finder.findRequiredView(source, R.id.am_english_textview, "field 'englishTv'");
        target.englishTv = finder.castView(view, R.id.am_english_textview, "field 'englishTv'");
        view = finder.findRequiredView(source, R.id.am_translation_edittext, "field 'translationEt'");
        target.translationEt = finder.castView(view, R.id.am_translation_edittext, "field 'translationEt'");
    }

    @Override
    public void unbind(T target) {
        target.englishTv = null;
        target.translationEt = null;
    }
}
