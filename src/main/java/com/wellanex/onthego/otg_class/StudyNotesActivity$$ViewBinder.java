/*
 * Connects a StudyNotesActivity to its layout through ButterKnife. bind finds the search field and
 * the note list by id, casts them into the activity's fields, and routes taps on the share image
 * to onShareClick. unbind clears those two fields again.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class StudyNotesActivity$$ViewBinder<T extends com.wellanex.onthego.otg_class.StudyNotesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cs_search_edittext, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.cs_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.asn_studynote_list, "field 'mMainList'");
    target.mMainList = finder.castView(view, R.id.asn_studynote_list, "field 'mMainList'");
    view = finder.findRequiredView(source, R.id.asn_share_imageview, "method 'onShareClick'");
    // A debouncing listener collapses a burst of taps into one call, so one quick double tap does
    // not open several share choosers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onShareClick();
      }
    });
  }

  /**
   * Only the field references are dropped here; the click listener stays on the share image.
   */
  @Override public void unbind(T target) {
    target.searchEt = null;
    target.mMainList = null;
  }
}
