/*
 * Wires the views of a LingoFragment layout into the fragment's fields and routes their clicks to
 * its handler methods. bind() runs once per inflated view tree: it finds each view by id, casts it
 * into the matching field and, for clickable views, attaches a listener that calls the fragment
 * method. unbind() then clears every field bind() filled, so bind must run before the fragment
 * touches its views, and unbind after the view tree is discarded.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The type bound T lets the click callbacks call LingoFragment's package-private handlers directly
 * on the typed target.
 */
public class LingoFragment$$ViewBinder<T extends LingoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Handles 22 view ids: 21 are stored in fields and 9 get click listeners, the archive overlay
   * being the one clickable view with no field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each view that needs both a field and a listener, so the listener lands on the
    // same instance that was just cast into the field.
    View view;
    // findRequiredView fails if the id is absent from source; the description string names both
    // the field and the handler so that failure says what could not be bound.
    view = finder.findRequiredView(source, R.id.albs_lingo_profile_imageview, "field 'botProfileIv' and method 'onLingoInfoClick'");
    target.botProfileIv = finder.castView(view, R.id.albs_lingo_profile_imageview, "field 'botProfileIv'");
    // The anonymous listener captures the final target, so the fragment instance seen at bind time
    // receives the call; ButterKnife's debouncing listener drops rapid repeat clicks so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLingoInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.albs_info_textview, "field 'botInfoTv' and method 'onProvidorClick'");
    target.botInfoTv = finder.castView(view, R.id.albs_info_textview, "field 'botInfoTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProvidorClick();
      }
    });
    // Views with no handler are found and cast in a single expression, with no need for the shared
    // view variable.
    target.studyflowLingoIndicatorIv = finder.castView(finder.findRequiredView(source, R.id.albs_studyflow_lingo_indicator, "field 'studyflowLingoIndicatorIv'"), R.id.albs_studyflow_lingo_indicator, "field 'studyflowLingoIndicatorIv'");
    view = finder.findRequiredView(source, R.id.albs_info_alert_imageview, "field 'infoAlertIv' and method 'onAlertClick'");
    target.infoAlertIv = finder.castView(view, R.id.albs_info_alert_imageview, "field 'infoAlertIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertClick();
      }
    });
    view = finder.findRequiredView(source, R.id.albs_profile_imageview, "field 'profileIv' and method 'onUserAskClick'");
    target.profileIv = finder.castView(view, R.id.albs_profile_imageview, "field 'profileIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAskClick();
      }
    });
    target.drillTv = finder.castView(finder.findRequiredView(source, R.id.albs_drill_textview, "field 'drillTv'"), R.id.albs_drill_textview, "field 'drillTv'");
    target.centerCt = finder.castView(finder.findRequiredView(source, R.id.albs_center_container, "field 'centerCt'"), R.id.albs_center_container, "field 'centerCt'");
    target.lingoAskCt = finder.castView(finder.findRequiredView(source, R.id.albs_lingo_ask_container, "field 'lingoAskCt'"), R.id.albs_lingo_ask_container, "field 'lingoAskCt'");
    target.lingoAskTv = finder.castView(finder.findRequiredView(source, R.id.albs_lingo_ask_textview, "field 'lingoAskTv'"), R.id.albs_lingo_ask_textview, "field 'lingoAskTv'");
    view = finder.findRequiredView(source, R.id.albs_lingo_ask_imageview, "field 'lingoIv' and method 'onLingoAskClick'");
    target.lingoIv = finder.castView(view, R.id.albs_lingo_ask_imageview, "field 'lingoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLingoAskClick();
      }
    });
    // The id keeps its spelling as declared in the layout resources; renaming it here alone would
    // fail to compile.
    target.repeatCt = finder.castView(finder.findRequiredView(source, R.id.albs_lingo_repeatition_container, "field 'repeatCt'"), R.id.albs_lingo_repeatition_container, "field 'repeatCt'");
    view = finder.findRequiredView(source, R.id.albs_lingo_repeat_imageview, "field 'repeatIv' and method 'onRepeatClick'");
    target.repeatIv = finder.castView(view, R.id.albs_lingo_repeat_imageview, "field 'repeatIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClick();
      }
    });
    target.userAskCt = finder.castView(finder.findRequiredView(source, R.id.albs_user_ask_container, "field 'userAskCt'"), R.id.albs_user_ask_container, "field 'userAskCt'");
    target.userAskTv = finder.castView(finder.findRequiredView(source, R.id.albs_user_ask_textview, "field 'userAskTv'"), R.id.albs_user_ask_textview, "field 'userAskTv'");
    target.randomnessCt = finder.castView(finder.findRequiredView(source, R.id.albs_randomness_container, "field 'randomnessCt'"), R.id.albs_randomness_container, "field 'randomnessCt'");
    view = finder.findRequiredView(source, R.id.albs_random_imageview, "field 'randomIv' and method 'onRandomClick'");
    target.randomIv = finder.castView(view, R.id.albs_random_imageview, "field 'randomIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRandomClick();
      }
    });
    view = finder.findRequiredView(source, R.id.albs_in_order_imageview, "field 'inOrderIv' and method 'onInOrderClick'");
    target.inOrderIv = finder.castView(view, R.id.albs_in_order_imageview, "field 'inOrderIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInOrderClick();
      }
    });
    target.mediaCt = finder.castView(finder.findRequiredView(source, R.id.albs_media_container, "field 'mediaCt'"), R.id.albs_media_container, "field 'mediaCt'");
    target.languageTv = finder.castView(finder.findRequiredView(source, R.id.albs_language_textview, "field 'languageTv'"), R.id.albs_language_textview, "field 'languageTv'");
    target.lingoTitleAlertTv = finder.castView(finder.findRequiredView(source, R.id.albs_lingo_initial_alert_textview, "field 'lingoTitleAlertTv'"), R.id.albs_lingo_initial_alert_textview, "field 'lingoTitleAlertTv'");
    target.tutorialCt = finder.castView(finder.findRequiredView(source, R.id.albs_lingo_tutorial_container, "field 'tutorialCt'"), R.id.albs_lingo_tutorial_container, "field 'tutorialCt'");
    // Only a handler is attached here; the fragment keeps no field for this overlay, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.albs_archive_overlay, "method 'onEditArchive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditArchive();
      }
    });
  }

  /**
   * Nulls the same 21 fields bind() set, so a fragment that outlives its views holds no references
   * to them; listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.botProfileIv = null;
    target.botInfoTv = null;
    target.studyflowLingoIndicatorIv = null;
    target.infoAlertIv = null;
    target.profileIv = null;
    target.drillTv = null;
    target.centerCt = null;
    target.lingoAskCt = null;
    target.lingoAskTv = null;
    target.lingoIv = null;
    target.repeatCt = null;
    target.repeatIv = null;
    target.userAskCt = null;
    target.userAskTv = null;
    target.randomnessCt = null;
    target.randomIv = null;
    target.inOrderIv = null;
    target.mediaCt = null;
    target.languageTv = null;
    target.lingoTitleAlertTv = null;
    target.tutorialCt = null;
  }
}
