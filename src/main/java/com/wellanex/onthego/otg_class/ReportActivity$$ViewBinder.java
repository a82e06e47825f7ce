/*
 * Connects ReportActivity's layout to its fields. bind looks up each required view by id in
 * source, casts it to the field's type and stores it on target. It also wires the profile image's
 * click to onUserClick through a listener that debounces rapid repeat clicks. unbind clears every
 * bound field so the target no longer holds its views. bind must run after the target's layout is
 * set, because each lookup is required and the quoted string names the field if an id is missing.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ar_profile_imageview, "field 'profileIv' and method 'onUserClick'");
    target.profileIv = finder.castView(view, R.id.ar_profile_imageview, "field 'profileIv'");
    // The same profile view is both stored and made clickable, so one lookup serves the field and
    // the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUserClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ar_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ar_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.ar_attendance_textview, "field 'attendanceTv'");
    target.attendanceTv = finder.castView(view, R.id.ar_attendance_textview, "field 'attendanceTv'");
    view = finder.findRequiredView(source, R.id.ar_posts_textview, "field 'postsTv'");
    target.postsTv = finder.castView(view, R.id.ar_posts_textview, "field 'postsTv'");
    view = finder.findRequiredView(source, R.id.ar_comments_textview, "field 'commentsTv'");
    target.commentsTv = finder.castView(view, R.id.ar_comments_textview, "field 'commentsTv'");
    view = finder.findRequiredView(source, R.id.ar_likes_textview, "field 'likesTv'");
    target.likesTv = finder.castView(view, R.id.ar_likes_textview, "field 'likesTv'");
    view = finder.findRequiredView(source, R.id.ar_received_likes_textview, "field 'receivedLikesTv'");
    target.receivedLikesTv = finder.castView(view, R.id.ar_received_likes_textview, "field 'receivedLikesTv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.attendanceTv = null;
    target.postsTv = null;
    target.commentsTv = null;
    target.likesTv = null;
    target.receivedLikesTv = null;
  }
}
