/*
 * Connects the activity's annotated view fields and click handlers to the inflated layout. Each
 * view is found with a required lookup, so an id missing from the layout makes binding fail
 * instead of leaving a null field. Click handlers are DebouncingOnClickListener instances, which
 * ignore a click that comes straight after another one. unbind nulls the six fields after the
 * activity is done with its views.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateRepetitionActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.create.CreateRepetitionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acc_repetition_container, "field 'expressionCt'");
    target.expressionCt = finder.castView(view, R.id.acc_repetition_container, "field 'expressionCt'");
    view = finder.findRequiredView(source, R.id.clef_add_more_layout, "field 'addMoreLt'");
    target.addMoreLt = finder.castView(view, R.id.clef_add_more_layout, "field 'addMoreLt'");
    view = finder.findRequiredView(source, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    target.aiTranslationIv = finder.castView(view, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
    // The same view is both stored in a field and given a click handler, so its lookup description
    // names both.
    view = finder.findRequiredView(source, R.id.clef_change_language_imageview, "field 'changeLanguageIv' and method 'onChangeLanguage'");
    target.changeLanguageIv = finder.castView(view, R.id.clef_change_language_imageview, "field 'changeLanguageIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onChangeLanguage();
      }
    });
    view = finder.findRequiredView(source, R.id.clef_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.clef_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.clef_english_container, "field 'forEnglishCt'");
    target.forEnglishCt = finder.castView(view, R.id.clef_english_container, "field 'forEnglishCt'");
    // This container is only needed for its click handler and is not stored in any field.
    view = finder.findRequiredView(source, R.id.clef_add_container, "method 'onAddMoreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onAddMoreClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on their views.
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
