/*
 * Wires CreateConversationActivity to its layout. bind looks up each required view by id in the
 * source, casts it into the matching target field, and attaches debouncing click listeners that
 * call onChangeLanguage and onAddClick. bind has to run before the activity touches any bound
 * field. unbind nulls the six fields but leaves the listeners on their views.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateConversationActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.create.CreateConversationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acc_repetition_container, "field 'expressionCt'");
    target.expressionCt = finder.castView(view, R.id.acc_repetition_container, "field 'expressionCt'");
    view = finder.findRequiredView(source, R.id.clef_add_more_layout, "field 'addMoreLt'");
    target.addMoreLt = finder.castView(view, R.id.clef_add_more_layout, "field 'addMoreLt'");
    view = finder.findRequiredView(source, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    target.aiTranslationIv = finder.castView(view, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    // One lookup serves both the changeLanguageIv field and the onChangeLanguage handler, so the
    // listener sits on the same view the field holds.
    view = finder.findRequiredView(source, R.id.clef_change_language_imageview, "field 'changeLanguageIv' and method 'onChangeLanguage'");
    target.changeLanguageIv = finder.castView(view, R.id.clef_change_language_imageview, "field 'changeLanguageIv'");
    // The clicked view p0 is not forwarded; target.onChangeLanguage takes no arguments.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onChangeLanguage(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.clef_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.clef_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.clef_english_container, "field 'forEnglishCt'");
    target.forEnglishCt = finder.castView(view, R.id.clef_english_container, "field 'forEnglishCt'");
    // clef_add_container is bound only for its click handler and has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.clef_add_container, "method 'onAddClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddClick(
          );
        }
      });
  }

  /**
   * Nulls exactly the six fields assigned in bind; the click listeners stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.expressionCt = null;
    target.addMoreLt = null;
    target.aiTranslationIv = null;
    target.changeLanguageIv = null;
    target.contentTv = null;
    target.forEnglishCt = null;
  }
}
