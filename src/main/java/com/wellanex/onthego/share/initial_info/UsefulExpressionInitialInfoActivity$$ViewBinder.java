/*
 * Wires UsefulExpressionInitialInfoActivity's views to its fields and click handlers. bind looks
 * up each required view in source by resource id, casts it to the field's type and assigns it to
 * target. Three of those views also get a listener that forwards taps to the target's
 * onOverlayClick, onToggleSentence or onGetStartedClick. unbind clears the same seven fields so
 * the activity stops holding the views.
 */
package com.wellanex.onthego.share.initial_info;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UsefulExpressionInitialInfoActivity$$ViewBinder<T extends UsefulExpressionInitialInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the layout, so
    // every bound id must exist in the inflated content view before bind runs.
    view = finder.findRequiredView(source, R.id.aueii_tap_sentence_textview, "field 'tapSentenceTv'");
    target.tapSentenceTv = finder.castView(view, R.id.aueii_tap_sentence_textview, "field 'tapSentenceTv'");
    view = finder.findRequiredView(source, R.id.vsg_useful_expression_container, "field 'usefulExpressionOverlay' and method 'onOverlayClick'");
    target.usefulExpressionOverlay = finder.castView(view, R.id.vsg_useful_expression_container, "field 'usefulExpressionOverlay'");
    // The debouncing listener lets taps that arrive together run the handler once; target is final
    // so the anonymous class can capture it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOverlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vsg_expression_alert_imageview, "field 'expressionAlertIv'");
    target.expressionAlertIv = finder.castView(view, R.id.vsg_expression_alert_imageview, "field 'expressionAlertIv'");
    view = finder.findRequiredView(source, R.id.cueg_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.cueg_info_textview, "field 'infoTv'");
    // One lookup serves both the field and the listener, so the description names both.
    view = finder.findRequiredView(source, R.id.cueg_sentence_textview, "field 'sentenceTv' and method 'onToggleSentence'");
    target.sentenceTv = finder.castView(view, R.id.cueg_sentence_textview, "field 'sentenceTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleSentence();
      }
    });
    view = finder.findRequiredView(source, R.id.aueii_tap_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.aueii_tap_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.aueii_get_started_textview, "field 'getStartedTv' and method 'onGetStartedClick'");
    target.getStartedTv = finder.castView(view, R.id.aueii_get_started_textview, "field 'getStartedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGetStartedClick();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.tapSentenceTv = null;
    target.usefulExpressionOverlay = null;
    target.expressionAlertIv = null;
    target.infoTv = null;
    target.sentenceTv = null;
    target.contentTv = null;
    target.getStartedTv = null;
  }
}
