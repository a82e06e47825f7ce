/*
 * Connects the instructor detail screen's views to the activity's fields and click handlers, and
 * later releases them. bind finds each view by its resource id in the source, casts it to the
 * field's type and stores it on the target. Three of those views also get a click listener that
 * calls the matching method on the target. unbind sets the same eleven fields that bind fills back
 * to null.
 */
package com.wellanex.onthego.me;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * The type parameter lets one binder serve InstructorDetailActivity or any subclass, so the fields
 * and methods it touches must stay visible to this package.
 */
public class InstructorDetailActivity$$ViewBinder<T extends InstructorDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error raised when the id is absent from the inflated
    // layout, so a layout missing any of these ids fails here rather than later with a null field.
    view = finder.findRequiredView(source, R.id.aid_username_textview, "field 'mUsernameTv'");
    target.mUsernameTv = finder.castView(view, R.id.aid_username_textview, "field 'mUsernameTv'");
    view = finder.findRequiredView(source, R.id.aid_bio_textview, "field 'mBioTv'");
    target.mBioTv = finder.castView(view, R.id.aid_bio_textview, "field 'mBioTv'");
    view = finder.findRequiredView(source, R.id.aid_language_textview, "field 'mLanguageTv'");
    target.mLanguageTv = finder.castView(view, R.id.aid_language_textview, "field 'mLanguageTv'");
    view = finder.findRequiredView(source, R.id.aid_location_textview, "field 'mLocationTv'");
    target.mLocationTv = finder.castView(view, R.id.aid_location_textview, "field 'mLocationTv'");
    view = finder.findRequiredView(source, R.id.aid_subscribers_textview, "field 'mSubscriberTv'");
    target.mSubscriberTv = finder.castView(view, R.id.aid_subscribers_textview, "field 'mSubscriberTv'");
    view = finder.findRequiredView(source, R.id.aid_themes_textview, "field 'mInstructorThemesTv'");
    target.mInstructorThemesTv = finder.castView(view, R.id.aid_themes_textview, "field 'mInstructorThemesTv'");
    view = finder.findRequiredView(source, R.id.aid_instructor_button_container, "field 'mInstructorButtonContainer'");
    target.mInstructorButtonContainer = finder.castView(view, R.id.aid_instructor_button_container, "field 'mInstructorButtonContainer'");
    view = finder.findRequiredView(source, R.id.aid_follow_container, "field 'mFollowContainer'");
    target.mFollowContainer = finder.castView(view, R.id.aid_follow_container, "field 'mFollowContainer'");
    // This view is both a field and a click target, which is why its description names the field
    // and the method together.
    view = finder.findRequiredView(source, R.id.aid_instructor_tutorail_textview, "field 'mInstructorTutorialTv' and method 'ShowInstructorTutorial'");
    target.mInstructorTutorialTv = finder.castView(view, R.id.aid_instructor_tutorail_textview, "field 'mInstructorTutorialTv'");
    // ButterKnife's debouncing listener drops rapid repeat taps, so a quick double tap on the
    // tutorial link opens the tutorial screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ShowInstructorTutorial();
      }
    });
    view = finder.findRequiredView(source, R.id.aid_widthraw_textview, "field 'mWidthrawTv' and method 'widthraw'");
    target.mWidthrawTv = finder.castView(view, R.id.aid_widthraw_textview, "field 'mWidthrawTv'");
    // Same debounced wiring for the withdraw link; the confirmation dialog it opens is built in
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.widthraw();
      }
    });
    view = finder.findRequiredView(source, R.id.aid_add_textview, "field 'mAddTv' and method 'follow'");
    target.mAddTv = finder.castView(view, R.id.aid_add_textview, "field 'mAddTv'");
    // Debouncing here keeps a fast double tap on the follow button from sending both a follow
    // request and a second one before isFollowing has changed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.follow();
      }
    });
  }

  /**
   * Clearing every bound field drops the activity's references to its views after teardown; the
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mUsernameTv = null;
    target.mBioTv = null;
    target.mLanguageTv = null;
    target.mLocationTv = null;
    target.mSubscriberTv = null;
    target.mInstructorThemesTv = null;
    target.mInstructorButtonContainer = null;
    target.mFollowContainer = null;
    target.mInstructorTutorialTv = null;
    target.mWidthrawTv = null;
    target.mAddTv = null;
  }
}
