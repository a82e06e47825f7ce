/*
 * Connects the activity to its layout: bind finds the required lecture ListView by id and casts it
 * into instructorLectureLv, and unbind sets that field back to null.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class InstructorInfoActivity$$ViewBinder<T extends InstructorInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout has no view with this id, findRequiredView fails and names the quoted field in
    // its error.
    view = finder.findRequiredView(source, R.id.aii_instructor_lecture_list, "field 'instructorLectureLv'");
    target.instructorLectureLv = finder.castView(view, R.id.aii_instructor_lecture_list, "field 'instructorLectureLv'");
  }

  @Override
  public void unbind(T target) {
    target.instructorLectureLv = null;
  }
}
