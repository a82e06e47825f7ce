/*
 * Wires a NotificationHolder to its row views: bind looks up four required views in source by id,
 * casts each into the holder's fields and gives the follow view a debounced click listener that
 * calls onFollowClick; unbind nulls the same four fields.
 */
package com.wellanex.onthego.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class NotificationFragment$NotificationHolder$$ViewBinder<T extends NotificationFragment.NotificationHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cn_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cn_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cn_content_textview, "field 'contentTv'");
    target.contentTv = finder.castView(view, R.id.cn_content_textview, "field 'contentTv'");
    view = finder.findRequiredView(source, R.id.cn_date_textview, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.cn_date_textview, "field 'dateTv'");
    // One lookup serves both the followTv field and the click handler, so its description names
    // both uses.
    view = finder.findRequiredView(source, R.id.cn_follow_textview, "field 'followTv' and method 'onFollowClick'");
    target.followTv = finder.castView(view, R.id.cn_follow_textview, "field 'followTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listener set in bind stays on the view.
    target.profileIv = null;
    target.contentTv = null;
    target.dateTv = null;
    target.followTv = null;
  }
}
