/*
 * Binds the search screen's views from the layout into the activity's fields and wires two click
 * handlers. bind looks up each view by id, casts it to the field's declared type and stores it on
 * the target. The cancel and copy views also get click listeners that call back into the activity.
 * unbind nulls the same fields so the views can be released, and only makes sense after bind.
 */
package com.wellanex.onthego.lingo_finder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoFinderActivity$$ViewBinder<T extends LingoFinderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // names the field in that error. castView reports a view of the wrong type in the same way.
    view = (View) finder.findRequiredView(source, R.id.alf_logo_container, "field 'logoCt'");
    target.logoCt = (LinearLayout) finder.castView(view, R.id.alf_logo_container, "field 'logoCt'");
    view = (View) finder.findRequiredView(source, R.id.alf_search_edittext, "field 'searchEt'");
    target.searchEt = (EditText) finder.castView(view, R.id.alf_search_edittext, "field 'searchEt'");
    view = (View) finder.findRequiredView(source, R.id.alf_cancel_search_imageview, "field 'cancelSearchIv' and method 'onCancel'");
    target.cancelSearchIv = (ImageView) finder.castView(view, R.id.alf_cancel_search_imageview, "field 'cancelSearchIv'");
    // The debouncing listener turns rapid repeated taps into one, so a double tap calls onCancel
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.alf_loading_imageview, "field 'loadingIv'");
    target.loadingIv = (ImageView) finder.castView(view, R.id.alf_loading_imageview, "field 'loadingIv'");
    view = (View) finder.findRequiredView(source, R.id.alf_main_info_cover, "field 'mainInfoCt'");
    target.mainInfoCt = (LinearLayout) finder.castView(view, R.id.alf_main_info_cover, "field 'mainInfoCt'");
    view = (View) finder.findRequiredView(source, R.id.alf_info_textview, "field 'infoTv'");
    target.infoTv = (TextView) finder.castView(view, R.id.alf_info_textview, "field 'infoTv'");
    view = (View) finder.findRequiredView(source, R.id.alf_searched_container, "field 'searchedCt'");
    target.searchedCt = (LinearLayout) finder.castView(view, R.id.alf_searched_container, "field 'searchedCt'");
    view = (View) finder.findRequiredView(source, R.id.alf_copy_imageview, "field 'copyIv' and method 'onCopyClick'");
    target.copyIv = (ImageView) finder.castView(view, R.id.alf_copy_imageview, "field 'copyIv'");
    // The same debouncing guards the copy button, so one quick double tap cannot copy and upload
    // the selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.alf_sentence_recyclerview, "field 'sentenceRv'");
    target.sentenceRv = (RecyclerView) finder.castView(view, R.id.alf_sentence_recyclerview, "field 'sentenceRv'");
  }

  /**
   * Clears every field reference set in bind. The listeners attached there stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.logoCt = null;
    target.searchEt = null;
    target.cancelSearchIv = null;
    target.loadingIv = null;
    target.mainInfoCt = null;
    target.infoTv = null;
    target.searchedCt = null;
    target.copyIv = null;
    target.sentenceRv = null;
  }
}
