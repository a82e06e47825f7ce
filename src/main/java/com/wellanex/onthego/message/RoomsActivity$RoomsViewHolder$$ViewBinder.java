/*
 * Wires a RoomsViewHolder to one inflated row: bind fills the five view fields from their ids and
 * attaches click and long-click handlers to the row container, while unbind only nulls the fields.
 * The quoted descriptions name the field or methods in the error raised when a required view is
 * missing.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class RoomsActivity$RoomsViewHolder$$ViewBinder<T extends RoomsActivity.RoomsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cmr_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cmr_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cmr_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cmr_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cmr_message_textview, "field 'messageTv'");
    target.messageTv = finder.castView(view, R.id.cmr_message_textview, "field 'messageTv'");
    view = finder.findRequiredView(source, R.id.cmr_time_textview, "field 'timetv'");
    target.timetv = finder.castView(view, R.id.cmr_time_textview, "field 'timetv'");
    view = finder.findRequiredView(source, R.id.cmr_badge_view, "field 'badgeView'");
    // The badge is kept as a plain View, so it needs no cast.
    target.badgeView = view;
    view = finder.findRequiredView(source, R.id.cmr_container, "method 'showMessages' and method 'promptDelete'");
    // A short click opens the room's messages; the debouncing listener ignores repeated clicks
    // that arrive too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.showMessages();
      }
    });
    // The long-click result comes from promptDelete, which returns true, so the press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(
        android.view.View v
      ) {
        return target.promptDelete();
      }
    });
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.messageTv = null;
    target.timetv = null;
    target.badgeView = null;
  }
}
