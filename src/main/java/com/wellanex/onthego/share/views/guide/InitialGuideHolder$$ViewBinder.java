/*
 * Connects the role-choice guide holder to its layout. bind looks up each required view by id and
 * stores it in the holder's package-visible field. It attaches a debouncing click listener that
 * forwards teacher, student and admin taps to the holder's handlers, and unbind clears the fields
 * afterwards.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class InitialGuideHolder$$ViewBinder<T extends com.wellanex.onthego.share.views.guide.InitialGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // a layout lacking any of these five views cannot be bound.
    view = finder.findRequiredView(source, R.id.csig_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.csig_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.csig_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.csig_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.csig_teacher_textview, "field 'teacherTv' and method 'onTeacherClick'");
    target.teacherTv = finder.castView(view, R.id.csig_teacher_textview, "field 'teacherTv'");
    // The one local view is reused for every lookup, so each setOnClickListener applies to the
    // view found just before it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTeacherClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csig_student_textview, "field 'studentTv' and method 'onStudentClick'");
    target.studentTv = finder.castView(view, R.id.csig_student_textview, "field 'studentTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStudentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csig_admin_textview, "field 'adminTv' and method 'onAdminClick'");
    target.adminTv = finder.castView(view, R.id.csig_admin_textview, "field 'adminTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAdminClick();
      }
    });
  }

  /**
   * Only the view fields are nulled; the click listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.titleTv = null;
    target.contentTv = null;
    target.teacherTv = null;
    target.studentTv = null;
    target.adminTv = null;
  }
}
