/*
 * Connects CreatePhotoAndTypeActivity to its layout through Butter Knife. bind looks up five
 * required views from the source, stores four of them in the activity's fields and gives all five
 * a debouncing click listener that calls back into the activity. unbind clears the four fields
 * again. Each quoted string only describes the field or method in the error raised when that view
 * id is missing from the layout.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreatePhotoAndTypeActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.create.CreatePhotoAndTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acpat_profile_imageview, "field 'profileIv' and method 'onPhotoClick'");
    target.profileIv = finder.castView(view, R.id.acpat_profile_imageview, "field 'profileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClick();
      }
    });
    // Both type views share onTypeClick and pass the clicked view, so the activity tells
    // conversation from repetition by the view's id.
    view = finder.findRequiredView(source, R.id.acpat_conversation_textview, "field 'conversationTv' and method 'onTypeClick'");
    target.conversationTv = finder.castView(view, R.id.acpat_conversation_textview, "field 'conversationTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acpat_repetition_textview, "field 'repetitionTv' and method 'onTypeClick'");
    target.repetitionTv = finder.castView(view, R.id.acpat_repetition_textview, "field 'repetitionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acpat_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.acpat_next_textview, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    // The alert icon only needs a click handler, so it has no field and unbind has nothing of it
    // to clear.
    view = finder.findRequiredView(source, R.id.acpat_alert_imageview, "method 'onAlertClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertClick();
      }
    });
  }

  /**
   * Clears only the field references; the click listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.conversationTv = null;
    target.repetitionTv = null;
    target.nextTv = null;
  }
}
