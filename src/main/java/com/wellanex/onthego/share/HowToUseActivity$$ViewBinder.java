/*
 * Finds the tutorial pager in the layout and stores it in the activity's viewPager field, cast to
 * that field's type. Unbind nulls the field so the view is no longer referenced.
 */
package com.wellanex.onthego.share;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class HowToUseActivity$$ViewBinder<T extends HowToUseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ahtu_main_imageview_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.ahtu_main_imageview_pager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
