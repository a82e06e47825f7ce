/*
 * Attaches AddExpressionActivity's view fields to the inflated layout and wires two click
 * handlers, in the shape ButterKnife's generated binders use. bind() looks up each view by
 * resource id, casts it into the matching field, and attaches debounced click listeners that call
 * back into the activity. unbind() releases the field references. The activity calls
 * ButterKnife.bind in onCreate, which reaches this binder, so the fields are set before any other
 * setup code reads them.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddExpressionActivity$$ViewBinder<T extends AddExpressionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails at once if the id is missing from the layout. The quoted description is the
   * text used in that failure, so it names the field or method the missing view was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aae_top, "field 'topCt'");
    target.topCt = finder.castView(view, R.id.aae_top, "field 'topCt'");
    view = finder.findRequiredView(source, R.id.aae_expression_container, "field 'expressionCt'");
    target.expressionCt = finder.castView(view, R.id.aae_expression_container, "field 'expressionCt'");
    view = finder.findRequiredView(source, R.id.clef_add_more_layout, "field 'addMoreLt'");
    target.addMoreLt = finder.castView(view, R.id.clef_add_more_layout, "field 'addMoreLt'");
    view = finder.findRequiredView(source, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    target.aiTranslationIv = finder.castView(view, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    // This one view backs both a field and a click handler, so it is cast into changeLanguageIv
    // and also given a listener.
    view = finder.findRequiredView(source, R.id.clef_change_language_imageview, "field 'changeLanguageIv' and method 'onChangeLanguage'");
    target.changeLanguageIv = finder.castView(view, R.id.clef_change_language_imageview, "field 'changeLanguageIv'");
    // The debouncing listener drops a tap that arrives while an earlier tap is still being
    // handled. This keeps a double tap from opening the language chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeLanguage();
      }
    });
    view = finder.findRequiredView(source, R.id.clef_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.clef_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.clef_english_container, "field 'forEnglishCt'");
    target.forEnglishCt = finder.castView(view, R.id.clef_english_container, "field 'forEnglishCt'");
    // The add container is only a click target and has no field. It is looked up solely to attach
    // the onAddClick handler.
    view = finder.findRequiredView(source, R.id.clef_add_container, "method 'onAddClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick();
      }
    });
  }

  /**
   * Only the seven field references are cleared. The click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.topCt = null;
    target.expressionCt = null;
    target.addMoreLt = null;
    target.aiTranslationIv = null;
    target.changeLanguageIv = null;
    target.contentTv = null;
    target.forEnglishCt = null;
  }
}
