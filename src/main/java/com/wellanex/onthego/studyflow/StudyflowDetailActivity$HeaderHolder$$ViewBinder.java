/*
 * Wires a header row's views to a HeaderHolder. bind looks up each required view in source and
 * casts it into its field, and it attaches click listeners for the action and enter views. It also
 * gathers two TextView arrays that the holder uses to set fonts. unbind nulls every field that
 * bind set. bind must run before the holder reads any field, so the holder's constructor calls it
 * first.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyflowDetailActivity$HeaderHolder$$ViewBinder<T extends StudyflowDetailActivity.HeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.csdh_studyflow_view, "field 'studyflowView'");
    target.studyflowView = finder.castView(view, R.id.csdh_studyflow_view, "field 'studyflowView'");
    view = finder.findRequiredView(source, R.id.csdh_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.csdh_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.csdh_language_textview, "field 'languageTv'");
    target.languageTv = finder.castView(view, R.id.csdh_language_textview, "field 'languageTv'");
    view = finder.findRequiredView(source, R.id.csdh_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.csdh_username_textview, "field 'usernameTv'");
    // This view fills actionTv and also gets a listener, so its description names both the field
    // and the method. Taps reach target.onActionClick through a debouncing listener, which drops
    // rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.csdh_action_textview, "field 'actionTv' and method 'onActionClick'");
    target.actionTv = finder.castView(view, R.id.csdh_action_textview, "field 'actionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onActionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csdh_shared_target_textview, "field 'sharedTargetTv'");
    target.sharedTargetTv = finder.castView(view, R.id.csdh_shared_target_textview, "field 'sharedTargetTv'");
    // Same pattern as the action view: enterTv is stored, and its taps call target.onEnterClick.
    view = finder.findRequiredView(source, R.id.csdh_enter_textview, "field 'enterTv' and method 'onEnterClick'");
    target.enterTv = finder.castView(view, R.id.csdh_enter_textview, "field 'enterTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEnterClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csdh_rate_textview, "field 'rateTv'");
    target.rateTv = finder.castView(view, R.id.csdh_rate_textview, "field 'rateTv'");
    view = finder.findRequiredView(source, R.id.csdh_rate_bar, "field 'rateBar'");
    target.rateBar = finder.castView(view, R.id.csdh_rate_bar, "field 'rateBar'");
    view = finder.findRequiredView(source, R.id.csdh_comment_textview, "field 'commentTv'");
    target.commentTv = finder.castView(view, R.id.csdh_comment_textview, "field 'commentTv'");
    // The title and action views are looked up again here, so each one is in a single field and
    // also in boldTextviews. The sentences view can only be reached through this array.
    target.boldTextviews = ButterKnife.Finder.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.csdh_title_textview, "field 'boldTextviews'"), 
        finder.<TextView>findRequiredView(source, R.id.csdh_action_textview, "field 'boldTextviews'"), 
        finder.<TextView>findRequiredView(source, R.id.csdh_sentences_textview, "field 'boldTextviews'")
    );
    target.semiboldTextViews = ButterKnife.Finder.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.csdh_language_textview, "field 'semiboldTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.csdh_username_textview, "field 'semiboldTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.csdh_rate_textview, "field 'semiboldTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.csdh_comment_textview, "field 'semiboldTextViews'")
    );
  }

  /**
   * Clears every field set in bind so the holder keeps no view references. The click listeners
   * stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.studyflowView = null;
    target.titleTv = null;
    target.languageTv = null;
    target.usernameTv = null;
    target.actionTv = null;
    target.sharedTargetTv = null;
    target.enterTv = null;
    target.rateTv = null;
    target.rateBar = null;
    target.commentTv = null;
    target.boldTextviews = null;
    target.semiboldTextViews = null;
  }
}
