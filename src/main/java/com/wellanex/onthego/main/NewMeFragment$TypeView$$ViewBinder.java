/*
 * Binds a NewMeFragment.TypeView holder to three groups of views: lecture, share and saved. Each
 * group has a clickable container, a text view and a bottom bar view. Taps on the containers go
 * through debounced listeners to showLecture, showShare and showSaved. The text and bar views are
 * only stored, and unbind clears all nine fields.
 */
package com.wellanex.onthego.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NewMeFragment$TypeView$$ViewBinder<T extends NewMeFragment.TypeView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each container is stored and also made clickable. Its listener must be set on this same
    // local before the next lookup reassigns it.
    view = finder.findRequiredView(source, R.id.cmts_lecture_container, "field 'lectureContainer' and method 'showLecture'");
    target.lectureContainer = finder.castView(view, R.id.cmts_lecture_container, "field 'lectureContainer'");
    // Android passes a tap on a child view that does not handle clicks on to this container, so
    // such a tap also reaches showLecture, subject to the shared debounce.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLecture();
      }
    });
    view = finder.findRequiredView(source, R.id.cmts_share_container, "field 'shareContainer' and method 'showShare'");
    target.shareContainer = finder.castView(view, R.id.cmts_share_container, "field 'shareContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showShare();
      }
    });
    view = finder.findRequiredView(source, R.id.cmts_saved_container, "field 'savedContainer' and method 'showSaved'");
    target.savedContainer = finder.castView(view, R.id.cmts_saved_container, "field 'savedContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSaved();
      }
    });
    view = finder.findRequiredView(source, R.id.cmts_lecture_textview, "field 'lectureTv'");
    target.lectureTv = finder.castView(view, R.id.cmts_lecture_textview, "field 'lectureTv'");
    // The bottom bar fields take a plain View, so none of the three bars goes through castView.
    view = finder.findRequiredView(source, R.id.cmts_lecture_bottom_bar, "field 'lectureBottomBar'");
    target.lectureBottomBar = view;
    view = finder.findRequiredView(source, R.id.cmts_share_textview, "field 'shareTv'");
    target.shareTv = finder.castView(view, R.id.cmts_share_textview, "field 'shareTv'");
    view = finder.findRequiredView(source, R.id.cmts_share_bottom_bar, "field 'shareBottomBar'");
    target.shareBottomBar = view;
    view = finder.findRequiredView(source, R.id.cmts_saved_textview, "field 'savedTv'");
    target.savedTv = finder.castView(view, R.id.cmts_saved_textview, "field 'savedTv'");
    view = finder.findRequiredView(source, R.id.cmts_saved_bottom_bar, "field 'savedBottomBar'");
    target.savedBottomBar = view;
  }

  /**
   * Only the fields are cleared. The three container listeners set in bind stay in place and keep
   * a reference to target.
   */
  @Override
  public void unbind(T target) {
    target.lectureContainer = null;
    target.shareContainer = null;
    target.savedContainer = null;
    target.lectureTv = null;
    target.lectureBottomBar = null;
    target.shareTv = null;
    target.shareBottomBar = null;
    target.savedTv = null;
    target.savedBottomBar = null;
  }
}
