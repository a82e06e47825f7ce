/*
 * Attaches a NewMeFragment.ClassHolder to its views: bind finds the profile image and name text in
 * source by id and stores them on the holder, then sends taps on the container to onClassChoose.
 * unbind clears the two view fields.
 */
package com.wellanex.onthego.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NewMeFragment$ClassHolder$$ViewBinder<T extends NewMeFragment.ClassHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ccl_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ccl_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ccl_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.ccl_name_textview, "field 'nameTv'");
    // The container is looked up only to get a listener and is never stored. Its debounced
    // listener drops a tap that comes before the main thread has re-enabled clicks after the
    // previous one.
    view = finder.findRequiredView(source, R.id.ccl_container, "method 'onClassChoose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClassChoose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
  }
}
