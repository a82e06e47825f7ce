/*
 * Connects the expression guide holder to its layout. Each required view is looked up in source by
 * id, and where the holder has a field the view is cast into it. Where the holder has a handler,
 * the view gets a debounced click listener that calls that handler. bind must run before the
 * holder reads its fields, and unbind clears them afterwards.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * T may be the holder or a subclass of it; the fields and handlers are written directly, so they
 * are reached with package access from this same package.
 */
public class UsefulExpressionGuideHolder$$ViewBinder<T extends com.wellanex.onthego.share.views.guide.UsefulExpressionGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the failure message if the id is absent from source, naming
    // what could not be bound.
    view = finder.findRequiredView(source, R.id.cueg_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.cueg_info_textview, "field 'infoTv'");
    // A single lookup serves both the field and the click handler, so one view both fills
    // sentenceTv and carries the toggle listener.
    view = finder.findRequiredView(source, R.id.cueg_sentence_textview, "field 'sentenceTv' and method 'onToggleSentence'");
    target.sentenceTv = finder.castView(view, R.id.cueg_sentence_textview, "field 'sentenceTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleSentence();
      }
    });
    // The hint icon calls the same onToggleSentence as the sentence text, so tapping the hint
    // behaves exactly like tapping the sentence.
    view = finder.findRequiredView(source, R.id.cueg_expression_alert_imageview, "field 'expressionAlertIv' and method 'onToggleSentence'");
    target.expressionAlertIv = finder.castView(view, R.id.cueg_expression_alert_imageview, "field 'expressionAlertIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleSentence();
      }
    });
    view = finder.findRequiredView(source, R.id.cueg_process_imageview, "field 'processIv'");
    target.processIv = finder.castView(view, R.id.cueg_process_imageview, "field 'processIv'");
    view = finder.findRequiredView(source, R.id.cueg_speak_imageview, "field 'speakIv' and method 'onSpeakClick'");
    target.speakIv = finder.castView(view, R.id.cueg_speak_imageview, "field 'speakIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakClick();
      }
    });
    // The tap-hint overlay and the plain notebook image further down both lead to onNotebookClick.
    view = finder.findRequiredView(source, R.id.cueg_notebook_tap_imageview, "field 'notebookTapIv' and method 'onNotebookClick'");
    target.notebookTapIv = finder.castView(view, R.id.cueg_notebook_tap_imageview, "field 'notebookTapIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotebookClick();
      }
    });
    // The icon, level, comment and notebook images are never stored in fields; only their click
    // listeners are attached.
    view = finder.findRequiredView(source, R.id.cueg_icon_alert_imageview, "method 'onIconClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cueg_level_imageview, "method 'onLevelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLevelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cueg_comment_imageview, "method 'onCommentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cueg_notebook_imageview, "method 'onNotebookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotebookClick();
      }
    });
  }

  /**
   * Only the six stored fields are nulled; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.infoTv = null;
    target.sentenceTv = null;
    target.expressionAlertIv = null;
    target.processIv = null;
    target.speakIv = null;
    target.notebookTapIv = null;
  }
}
