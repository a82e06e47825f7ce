/*
 * Connects the notebook screen's views to a NotebookFragment. bind looks up each required view in
 * source by its resource id and casts it into the matching field of target. Some views also get a
 * debounced click listener that forwards the tap to one of the fragment's handler methods. unbind
 * sets the same thirteen fields back to null. bind must run before the fragment touches any of
 * these fields. Every lookup is required, so a layout without one of these ids fails inside bind
 * instead of leaving a null field behind.
 */
package com.wellanex.onthego.studyflow.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NotebookFragment$$ViewBinder<T extends NotebookFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string only names the member in the exception raised when the view is missing or cannot
    // be cast to the field's type.
    view = finder.findRequiredView(source, R.id.fsn_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.fsn_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.fsn_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.fsn_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.fsn_username_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.fsn_username_textview, "field 'usernameTv'");
    // This view both fills a field and gets a click listener, so the listener goes on view before
    // the variable is reused for the next id.
    view = finder.findRequiredView(source, R.id.fsn_info_alert_imageview, "field 'alertIv' and method 'onAlertClick'");
    target.alertIv = finder.castView(view, R.id.fsn_info_alert_imageview, "field 'alertIv'");
    // DebouncingOnClickListener suppresses clicks that arrive together, so a quick burst of taps
    // reaches onAlertClick once. The listeners below behave the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fsn_main_list, "field 'mainLv'");
    target.mainLv = finder.castView(view, R.id.fsn_main_list, "field 'mainLv'");
    view = finder.findRequiredView(source, R.id.fsn_add_imageview, "field 'addIv' and method 'onAddClick'");
    target.addIv = finder.castView(view, R.id.fsn_add_imageview, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fsn_play_imageview, "field 'playIv' and method 'playAll'");
    target.playIv = finder.castView(view, R.id.fsn_play_imageview, "field 'playIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playAll();
      }
    });
    view = finder.findRequiredView(source, R.id.fsn_test_imageview, "field 'testIv' and method 'test'");
    target.testIv = finder.castView(view, R.id.fsn_test_imageview, "field 'testIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.test();
      }
    });
    view = finder.findRequiredView(source, R.id.fsn_repeat_imageview, "field 'repeatIv' and method 'onRepeatClick'");
    target.repeatIv = finder.castView(view, R.id.fsn_repeat_imageview, "field 'repeatIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fsn_repeat_count_textview, "field 'repeatCountTv'");
    target.repeatCountTv = finder.castView(view, R.id.fsn_repeat_count_textview, "field 'repeatCountTv'");
    view = finder.findRequiredView(source, R.id.fsn_initial_info_imageview, "field 'initialInfoIv'");
    target.initialInfoIv = finder.castView(view, R.id.fsn_initial_info_imageview, "field 'initialInfoIv'");
    view = finder.findRequiredView(source, R.id.fsn_notebook_initial_alert_textview, "field 'initialAlertTv'");
    target.initialAlertTv = finder.castView(view, R.id.fsn_notebook_initial_alert_textview, "field 'initialAlertTv'");
    // The whole tutorial container is the click target, so a tap anywhere on the overlay reaches
    // onTutorialClick.
    view = finder.findRequiredView(source, R.id.fsn_tutorial_container, "field 'tutorialCt' and method 'onTutorialClick'");
    target.tutorialCt = finder.castView(view, R.id.fsn_tutorial_container, "field 'tutorialCt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
  }

  /**
   * Only the fields are cleared. The anonymous listeners stay on the views and still hold target,
   * so target remains reachable through them until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.backgroundIv = null;
    target.titleTv = null;
    target.usernameTv = null;
    target.alertIv = null;
    target.mainLv = null;
    target.addIv = null;
    target.playIv = null;
    target.testIv = null;
    target.repeatIv = null;
    target.repeatCountTv = null;
    target.initialInfoIv = null;
    target.initialAlertTv = null;
    target.tutorialCt = null;
  }
}
