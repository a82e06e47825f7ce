/*
 * Connects SelectImageActivity to its layout. bind looks up each view in source through the
 * Finder, stores four of them in the activity's fields, and attaches click listeners that call the
 * matching activity handlers. DebouncingOnClickListener merges rapid repeated taps into a single
 * call. unbind clears the same four fields.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SelectImageActivity$$ViewBinder<T extends SelectImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so the
    // layout must contain every id used here. The one view serves as both the photoIv field and
    // the target of its click handler.
    view = finder.findRequiredView(source, R.id.asi_add_photo_imageview, "field 'photoIv' and method 'onImageSelectClick'");
    target.photoIv = finder.castView(view, R.id.asi_add_photo_imageview, "field 'photoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageSelectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asi_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.asi_next_textview, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asi_conversation_textview, "field 'conversationTv' and method 'onConversationClick'");
    target.conversationTv = finder.castView(view, R.id.asi_conversation_textview, "field 'conversationTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConversationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asi_repetition_textview, "field 'repetitionTv' and method 'onRepetitionClick'");
    target.repetitionTv = finder.castView(view, R.id.asi_repetition_textview, "field 'repetitionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRepetitionClick();
      }
    });
    // The alert view is only wired to onAlertClick and is never stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.asi_alert_imageview, "method 'onAlertClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlertClick();
      }
    });
  }

  /**
   * Only the fields are nulled here; the click listeners set in bind are not removed from the
   * views.
   */
  @Override public void unbind(T target) {
    target.photoIv = null;
    target.nextTv = null;
    target.conversationTv = null;
    target.repetitionTv = null;
  }
}
