/*
 * Connects a UserPromptContainer to the views under a given source view. bind fills the five view
 * fields and gives the select-level text view a debounced listener that calls onSelectClick.
 * unbind clears all five fields but leaves that listener attached to its view, and
 * findRequiredView fails if any id is missing from source.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UserPromptContainer$$ViewBinder<T extends com.wellanex.onthego.useful_expression.UserPromptContainer> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cupsl_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cupsl_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cupsl_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cupsl_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cupsl_level_textview, "field 'levelTv'");
    target.levelTv = finder.castView(view, R.id.cupsl_level_textview, "field 'levelTv'");
    view = finder.findRequiredView(source, R.id.cupsl_message_textview, "field 'messageTv'");
    target.messageTv = finder.castView(view, R.id.cupsl_message_textview, "field 'messageTv'");
    // This view is both a field and a click target, so it is looked up once and the same reference
    // is used for the cast and for the listener.
    view = finder.findRequiredView(source, R.id.cupsl_select_level_textview, "field 'selectLevelTv' and method 'onSelectClick'");
    target.selectLevelTv = finder.castView(view, R.id.cupsl_select_level_textview, "field 'selectLevelTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the container's references to its views. The click listener set in
    // bind is not removed here.
    target.profileIv = null;
    target.nameTv = null;
    target.levelTv = null;
    target.messageTv = null;
    target.selectLevelTv = null;
  }
}
