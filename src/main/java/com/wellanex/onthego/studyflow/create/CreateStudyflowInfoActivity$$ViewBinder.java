/*
 * Connects CreateStudyflowInfoActivity to its layout through Butter Knife. bind finds four
 * required views, stores each in the matching activity field and routes clicks on the start view
 * to onStartClick. unbind nulls the four fields afterwards. A missing view id makes the lookup
 * fail with the quoted description.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateStudyflowInfoActivity$$ViewBinder<T extends com.wellanex.onthego.studyflow.create.CreateStudyflowInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acsi_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.acsi_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.acsi_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.acsi_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.acsi_bottom_content_textview, "field 'bottomContentTv'");
    target.bottomContentTv = finder.castView(view, R.id.acsi_bottom_content_textview, "field 'bottomContentTv'");
    view = finder.findRequiredView(source, R.id.acsi_start_textview, "field 'startTv' and method 'onStartClick'");
    target.startTv = finder.castView(view, R.id.acsi_start_textview, "field 'startTv'");
    // The debouncing listener ignores further clicks until the main thread re-enables it, which
    // keeps a quick double tap from calling onStartClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.contentTv = null;
    target.bottomContentTv = null;
    target.startTv = null;
  }
}
