/*
 * Connects a ShareGuideView to its inflated children. bind looks up each of sixteen children by id
 * and stores it, cast, in the matching field of the target. Six of those views also get a click
 * listener that calls a handler on the target. unbind clears the fields again. bind has to run
 * after the layout is inflated, because every lookup here is required.
 */
package com.wellanex.onthego.share.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ShareGuideView$$ViewBinder<T extends ShareGuideView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view tree to search. findRequiredView throws if an id is missing, and the quoted
   * description names the field in the error. A layout change that drops one of these ids
   * therefore fails at bind time instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_container, "field 'topCt'");
    // castView casts to the declared field type, so a child whose view class no longer matches its
    // field also fails here, at bind time.
    target.topCt = finder.castView(view, R.id.top_container, "field 'topCt'");
    view = finder.findRequiredView(source, R.id.csh_glass, "field 'glassIv' and method 'onGlassClick'");
    target.glassIv = finder.castView(view, R.id.csh_glass, "field 'glassIv'");
    // DebouncingOnClickListener ignores clicks that arrive right after one it has accepted. A fast
    // double tap on the glass icon therefore calls onGlassClick once. The same holds for the
    // lingo, notebook, expression alert, toggle and overlay listeners below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassClick();
      }
    });
    // The description names both the field and the handler, so a missing view reports every
    // binding that depends on it.
    view = finder.findRequiredView(source, R.id.csh_lingo, "field 'lingoIv' and method 'onLingoClick'");
    target.lingoIv = finder.castView(view, R.id.csh_lingo, "field 'lingoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLingoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csh_notebook, "field 'notebookIv' and method 'onNotebookClick'");
    target.notebookIv = finder.castView(view, R.id.csh_notebook, "field 'notebookIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNotebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vsg_guide_recyclerview, "field 'guideRv'");
    target.guideRv = finder.castView(view, R.id.vsg_guide_recyclerview, "field 'guideRv'");
    view = finder.findRequiredView(source, R.id.vsg_useful_expression_container, "field 'usefulExpressionAlertCt' and method 'onUsefulExpressionAlertClick'");
    target.usefulExpressionAlertCt = finder.castView(view, R.id.vsg_useful_expression_container, "field 'usefulExpressionAlertCt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUsefulExpressionAlertClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vsg_expression_alert_title_textview, "field 'expressionAlertTitleTv'");
    target.expressionAlertTitleTv = finder.castView(view, R.id.vsg_expression_alert_title_textview, "field 'expressionAlertTitleTv'");
    view = finder.findRequiredView(source, R.id.vsg_expression_alert_content_textview, "field 'expressionAlertContentTv'");
    target.expressionAlertContentTv = finder.castView(view, R.id.vsg_expression_alert_content_textview, "field 'expressionAlertContentTv'");
    view = finder.findRequiredView(source, R.id.vsg_expression_alert_imageview, "field 'expressionAlertIv'");
    target.expressionAlertIv = finder.castView(view, R.id.vsg_expression_alert_imageview, "field 'expressionAlertIv'");
    view = finder.findRequiredView(source, R.id.vsg_page_indicator, "field 'pageIndicatorView'");
    target.pageIndicatorView = finder.castView(view, R.id.vsg_page_indicator, "field 'pageIndicatorView'");
    view = finder.findRequiredView(source, R.id.vsg_quick_link_toggle_imageview, "field 'toggleIv' and method 'onToggleClick'");
    target.toggleIv = finder.castView(view, R.id.vsg_quick_link_toggle_imageview, "field 'toggleIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vsg_quick_link_recyclerview, "field 'quickLinkRv'");
    target.quickLinkRv = finder.castView(view, R.id.vsg_quick_link_recyclerview, "field 'quickLinkRv'");
    view = finder.findRequiredView(source, R.id.vsg_flow_overlay_container, "field 'overlayCt' and method 'onOverlayClick'");
    target.overlayCt = finder.castView(view, R.id.vsg_flow_overlay_container, "field 'overlayCt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOverlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vsg_flow_overlay, "field 'flowOl'");
    target.flowOl = finder.castView(view, R.id.vsg_flow_overlay, "field 'flowOl'");
    view = finder.findRequiredView(source, R.id.vsg_studyflow_tap_imageview, "field 'studyflowTapIv'");
    target.studyflowTapIv = finder.castView(view, R.id.vsg_studyflow_tap_imageview, "field 'studyflowTapIv'");
    view = finder.findRequiredView(source, R.id.vsg_study_flow_textview, "field 'studyflowInfoTv'");
    target.studyflowInfoTv = finder.castView(view, R.id.vsg_study_flow_textview, "field 'studyflowInfoTv'");
  }

  /**
   * Nulls the sixteen fields assigned in bind so the target stops referring to those views. The
   * click listeners set on the views themselves are not removed here.
   */
  @Override public void unbind(T target) {
    target.topCt = null;
    target.glassIv = null;
    target.lingoIv = null;
    target.notebookIv = null;
    target.guideRv = null;
    target.usefulExpressionAlertCt = null;
    target.expressionAlertTitleTv = null;
    target.expressionAlertContentTv = null;
    target.expressionAlertIv = null;
    target.pageIndicatorView = null;
    target.toggleIv = null;
    target.quickLinkRv = null;
    target.overlayCt = null;
    target.flowOl = null;
    target.studyflowTapIv = null;
    target.studyflowInfoTv = null;
  }
}
