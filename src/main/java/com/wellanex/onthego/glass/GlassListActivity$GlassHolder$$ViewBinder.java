/*
 * Fills a pad row holder: for each of three ids it looks up the required view and casts it into
 * profileIv, titleTv or shareIndicatorIv. It also attaches a click listener on the share icon that
 * calls onShareClick. unbind nulls the three fields but leaves that listener on the view.
 */
package com.wellanex.onthego.glass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassListActivity$GlassHolder$$ViewBinder<T extends GlassListActivity.GlassHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
      view = finder.findRequiredView(source, R.id.cg_profile_imageview, "field 'profileIv'");
      target.profileIv = finder.castView(view, R.id.cg_profile_imageview, "field 'profileIv'");

      view = finder.findRequiredView(source, R.id.cg_title_textview, "field 'titleTv'");
      target.titleTv = finder.castView(view, R.id.cg_title_textview, "field 'titleTv'");

      view = finder.findRequiredView(source, R.id.cg_share_indicator_imageview, "field 'shareIndicatorIv' and method 'onShareClick'");
      target.shareIndicatorIv = finder.castView(view, R.id.cg_share_indicator_imageview, "field 'shareIndicatorIv'");
      // The debouncing listener drops rapid repeat taps, so one quick double tap on the icon does
      // not open the dialog twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
              target.onShareClick();
        }
      });

  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.titleTv = null;
    target.shareIndicatorIv = null;
  }

}
