/*
 * Connects LingoTopicActivity's view fields and click handlers to the views in its layout. bind
 * looks up each view by id and casts it into the matching field. For five of the views it also
 * attaches a click listener that calls a method on the activity. unbind later clears the eight
 * fields. bind must run before any of those fields is read, and a required view missing from the
 * layout makes the lookup fail rather than leaving the field null.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoTopicActivity$$ViewBinder<T extends com.wellanex.onthego.lingo.LingoTopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the click method, so the error raised when
    // the id is not found under source says which member needed it.
    view = finder.findRequiredView(source, R.id.alt_bouncer_imageview, "field 'bouncerIv' and method 'lingoInformation'");
    target.bouncerIv = finder.castView(view, R.id.alt_bouncer_imageview, "field 'bouncerIv'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the view's
    // next posted message, so a fast double tap calls lingoInformation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lingoInformation();
      }
    });
    target.bouncerCt = finder.castView(finder.findRequiredView(source, R.id.alt_bouncer_container, "field 'bouncerCt'"), R.id.alt_bouncer_container, "field 'bouncerCt'");
    view = finder.findRequiredView(source, R.id.alt_my_history_imageview, "field 'historyIv' and method 'showMyHistory'");
    target.historyIv = finder.castView(view, R.id.alt_my_history_imageview, "field 'historyIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMyHistory();
      }
    });
    target.searchEt = finder.castView(finder.findRequiredView(source, R.id.cs_search_edittext, "field 'searchEt'"), R.id.cs_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.alt_cancel_search_textview, "field 'cancelSearchTv' and method 'cancelSearch'");
    target.cancelSearchTv = finder.castView(view, R.id.alt_cancel_search_textview, "field 'cancelSearchTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    target.mainLv = finder.castView(finder.findRequiredView(source, R.id.alt_main_list, "field 'mainLv'"), R.id.alt_main_list, "field 'mainLv'");
    target.noInternetWarningTv = finder.castView(finder.findRequiredView(source, R.id.alt_no_internet_warning, "field 'noInternetWarningTv'"), R.id.alt_no_internet_warning, "field 'noInternetWarningTv'");
    target.informationCt = finder.castView(finder.findRequiredView(source, R.id.alt_info_view, "field 'informationCt'"), R.id.alt_info_view, "field 'informationCt'");
    // These two views get only a click handler and no field keeps them, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.alt_add_lingo_bot_imageview, "method 'onAddClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.alt_start_textview, "method 'onStartClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on the views, and each
   * anonymous listener still holds the final target it captured.
   */
  @Override
  public void unbind(T target) {
    target.bouncerIv = null;
    target.bouncerCt = null;
    target.historyIv = null;
    target.searchEt = null;
    target.cancelSearchTv = null;
    target.mainLv = null;
    target.noInternetWarningTv = null;
    target.informationCt = null;
  }
}
