/*
 * Binds the tag EditText of CreateTagActivity into its tagEt field by id, with no listeners, and
 * unbind sets that field back to null.
 */
package com.wellanex.onthego.lingo.create;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class CreateTagActivity$$ViewBinder<T extends CreateTagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.tagEt = finder.castView((View) finder.findRequiredView(source, R.id.act_tag_edittext, "field 'tagEt'"), R.id.act_tag_edittext, "field 'tagEt'");
  }

  @Override public void unbind(T target) {
    target.tagEt = null;
  }
}
