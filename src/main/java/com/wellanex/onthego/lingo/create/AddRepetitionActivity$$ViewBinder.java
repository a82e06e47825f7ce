/*
 * Looks up each required view of the add-repetition screen in source and casts it into the
 * matching field of the target activity. It also attaches click listeners that call the activity's
 * onChangeLanguage and onAddMoreClick. bind must run before the activity touches those fields, and
 * unbind sets the fields back to null.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddRepetitionActivity$$ViewBinder<T extends AddRepetitionActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the given description when the id is absent from source, so
		// a layout that lacks one of these ids fails here at bind time instead of leaving a null
		// field for later.
		view = finder.findRequiredView(source, R.id.aar_top, "field 'topCt'");
		target.topCt = (ScrollView) finder.castView(view, R.id.aar_top, "field 'topCt'");
		view = finder.findRequiredView(source, R.id.aar_expression_container, "field 'expressionCt'");
		target.expressionCt = (LinearLayout) finder.castView(view, R.id.aar_expression_container, "field 'expressionCt'");
		view = finder.findRequiredView(source, R.id.clef_add_more_layout, "field 'addMoreLt'");
		target.addMoreLt = (RelativeLayout) finder.castView(view, R.id.clef_add_more_layout, "field 'addMoreLt'");
		view = finder.findRequiredView(source, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
		target.aiTranslationIv = (ImageView) finder.castView(view, R.id.clef_ai_translation_imageview, "field 'aiTranslationIv'");
		view = finder.findRequiredView(source, R.id.clef_change_language_imageview, "field 'changeLanguageIv' and method 'onChangeLanguage'");
		target.changeLanguageIv = (ImageView) finder.castView(view, R.id.clef_change_language_imageview, "field 'changeLanguageIv'");
		// The debouncing listener swallows a rapid second tap, so a double tap calls
		// onChangeLanguage only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(android.view.View p0) {
				target.onChangeLanguage();
			}
		});
		view = finder.findRequiredView(source, R.id.clef_content_textview, "field 'contentTv'");
		target.contentTv = (TextView) finder.castView(view, R.id.clef_content_textview, "field 'contentTv'");
		view = finder.findRequiredView(source, R.id.clef_english_container, "field 'forEnglishCt'");
		target.forEnglishCt = (LinearLayout) finder.castView(view, R.id.clef_english_container, "field 'forEnglishCt'");
		// This container is bound only for its click and has no field, so unbind has nothing to
		// clear for it.
		view = finder.findRequiredView(source, R.id.clef_add_container, "method 'onAddMoreClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(android.view.View p0) {
				target.onAddMoreClick();
			}
		});
	}

	/**
	 * Only the fields are cleared; the click listeners set in bind stay on their views.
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
