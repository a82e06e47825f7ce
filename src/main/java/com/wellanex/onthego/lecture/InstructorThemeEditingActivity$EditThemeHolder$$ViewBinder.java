/*
 * Fills one theme row's holder from its inflated row view. It looks up and casts four text views
 * into the holder's fields. The delete and make-default views also get debouncing listeners that
 * call deleteTheme and makeDefault on the holder. unbind clears the four fields.
 */
package com.wellanex.onthego.lecture;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class InstructorThemeEditingActivity$EditThemeHolder$$ViewBinder<T extends com.wellanex.onthego.lecture.InstructorThemeEditingActivity.EditThemeHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every row layout must contain all four ids, because findRequiredView fails on any one that
    // is missing.
    view = finder.findRequiredView(source, R.id.cit_theme_textview, "field 'themeTv'");
    target.themeTv = finder.castView(view, R.id.cit_theme_textview, "field 'themeTv'");
    view = finder.findRequiredView(source, R.id.cit_add_theme_textview, "field 'addThemeTv'");
    target.addThemeTv = finder.castView(view, R.id.cit_add_theme_textview, "field 'addThemeTv'");
    // The same view is stored as deleteTv and also receives the listener, so deleteTheme can read
    // the Theme that the adapter stored in this view's tag.
    view = finder.findRequiredView(source, R.id.cit_delete_theme_textview, "field 'deleteTv' and method 'deleteTheme'");
    target.deleteTv = finder.castView(view, R.id.cit_delete_theme_textview, "field 'deleteTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.deleteTheme();
      }
    });
    view = finder.findRequiredView(source, R.id.cit_make_default_textview, "field 'makeDefaultTv' and method 'makeDefault'");
    target.makeDefaultTv = finder.castView(view, R.id.cit_make_default_textview, "field 'makeDefaultTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.makeDefault();
      }
    });
  }

  /**
   * The listeners attached in bind remain on the row views after this.
   */
  @Override public void unbind(T target) {
    target.themeTv = null;
    target.addThemeTv = null;
    target.deleteTv = null;
    target.makeDefaultTv = null;
  }
}
