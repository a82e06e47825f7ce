/*
 * Binds the five views of the definition row into a LingoDefinitionHolder. Each view is found by
 * id and stored in its field, cast to TextView except for the margin. No listeners are attached,
 * so unbind only has to null the fields.
 */
package com.wellanex.onthego.lingo_finder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LingoFinderActivity$LingoDefinitionHolder$$ViewBinder<T extends LingoFinderActivity.LingoDefinitionHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, with the quoted text naming the field, so the
    // row layout must contain all five ids.
    view = (View) finder.findRequiredView(source, R.id.cld_definition_header_textview, "field 'definitionHeaerTv'");
    target.definitionHeaerTv = (TextView) finder.castView(view, R.id.cld_definition_header_textview, "field 'definitionHeaerTv'");
    view = (View) finder.findRequiredView(source, R.id.cld_definition_textview, "field 'definitionTv'");
    target.definitionTv = (TextView) finder.castView(view, R.id.cld_definition_textview, "field 'definitionTv'");
    view = (View) finder.findRequiredView(source, R.id.cld_interim_margin, "field 'margin'");
    // margin is declared as a plain View, so the found view is stored without a cast.
    target.margin = view;
    view = (View) finder.findRequiredView(source, R.id.cld_synonyms_header_textview, "field 'synonymsHeaderTv'");
    target.synonymsHeaderTv = (TextView) finder.castView(view, R.id.cld_synonyms_header_textview, "field 'synonymsHeaderTv'");
    view = (View) finder.findRequiredView(source, R.id.cld_synonyms_textview, "field 'synonymsTv'");
    target.synonymsTv = (TextView) finder.castView(view, R.id.cld_synonyms_textview, "field 'synonymsTv'");
  }

  @Override
  public void unbind(T target) {
    target.definitionHeaerTv = null;
    target.definitionTv = null;
    target.margin = null;
    target.synonymsHeaderTv = null;
    target.synonymsTv = null;
  }
}
