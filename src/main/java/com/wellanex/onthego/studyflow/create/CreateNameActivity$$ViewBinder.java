/*
 * Binds CreateNameActivity's titleEt, nameTv and nextTv to views found by id, and sends clicks on
 * the next view to onNextClick through a debouncing listener; unbind clears all three fields.
 */
package com.wellanex.onthego.studyflow.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class CreateNameActivity$$ViewBinder<T extends CreateNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.acns_title_edittext, "field 'titleEt'");
    target.titleEt = finder.castView(view, R.id.acns_title_edittext, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.acns_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.acns_name_textview, "field 'nameTv'");
    // The next view is both stored in a field and used as a click target, so this one lookup
    // serves both the cast and the listener.
    view = finder.findRequiredView(source, R.id.acns_next_textview, "field 'nextTv' and method 'onNextClick'");
    target.nextTv = finder.castView(view, R.id.acns_next_textview, "field 'nextTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleEt = null;
    target.nameTv = null;
    target.nextTv = null;
  }
}
