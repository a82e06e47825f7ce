/*
 * Binds eight views of InstructorEditProfileActivity to its fields by resource id and wires the
 * start-tutorial text view to call startTutorial when clicked. Each view is looked up with
 * findRequiredView, which throws when the id is missing. Each is then cast to the type of its
 * field.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class InstructorEditProfileActivity$$ViewBinder<T extends com.wellanex.onthego.lecture.InstructorEditProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted string with each id names the field or method in the error raised when the view is
   * missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aiep_location_edittext, "field 'locationEt'");
    target.locationEt = finder.castView(view, R.id.aiep_location_edittext, "field 'locationEt'");
    view = finder.findRequiredView(source, R.id.aiep_organization_edittext, "field 'organizationEt'");
    target.organizationEt = finder.castView(view, R.id.aiep_organization_edittext, "field 'organizationEt'");
    view = finder.findRequiredView(source, R.id.aiep_blog_edittext, "field 'blogEt'");
    target.blogEt = finder.castView(view, R.id.aiep_blog_edittext, "field 'blogEt'");
    view = finder.findRequiredView(source, R.id.aiep_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.aiep_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.aiep_email_textview, "field 'emailTv'");
    target.emailTv = finder.castView(view, R.id.aiep_email_textview, "field 'emailTv'");
    view = finder.findRequiredView(source, R.id.aiep_email_switch, "field 'emailSw'");
    target.emailSw = finder.castView(view, R.id.aiep_email_switch, "field 'emailSw'");
    view = finder.findRequiredView(source, R.id.aiep_main_layout, "field 'mainLo'");
    target.mainLo = finder.castView(view, R.id.aiep_main_layout, "field 'mainLo'");
    view = finder.findRequiredView(source, R.id.aiep_tutorial_layout, "field 'tutorialLo'");
    target.tutorialLo = finder.castView(view, R.id.aiep_tutorial_layout, "field 'tutorialLo'");
    // The tutorial text view is not kept in a field; only a DebouncingOnClickListener is attached,
    // which ignores clicks in quick succession so a double tap does not run startTutorial twice.
    view = finder.findRequiredView(source, R.id.aiep_start_tutorial_textview, "method 'startTutorial'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.startTutorial();
      }
    });
  }

  /**
   * Only the eight fields are cleared; the click listener set in bind stays on its view.
   */
  @Override public void unbind(T target) {
    target.locationEt = null;
    target.organizationEt = null;
    target.blogEt = null;
    target.nameTv = null;
    target.emailTv = null;
    target.emailSw = null;
    target.mainLo = null;
    target.tutorialLo = null;
  }
}
