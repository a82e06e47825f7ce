/*
 * Binds the four views that GetAddressActivity marks with @Bind to its fields. bind looks up each
 * id in the given source and casts the view to the field's type. unbind sets the same fields back
 * to null so the activity no longer holds its views.
 */
package com.wellanex.onthego.glass.create;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class GetAddressActivity$$ViewBinder<T extends GetAddressActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks any of the four ids fails here instead of
   * leaving a null field. The quoted text only names that field in the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aga_search_edittext, "field 'searchEt'");
    target.searchEt = finder.castView(view, R.id.aga_search_edittext, "field 'searchEt'");
    view = finder.findRequiredView(source, R.id.aga_main_list, "field 'mainRv'");
    target.mainRv = finder.castView(view, R.id.aga_main_list, "field 'mainRv'");
    view = finder.findRequiredView(source, R.id.aga_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.aga_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.aga_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.aga_progress_imageview, "field 'progressIv'");
  }

  /**
   * Only the four bound fields are cleared. Nothing else on the activity is touched.
   */
  @Override public void unbind(T target) {
    target.searchEt = null;
    target.mainRv = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
