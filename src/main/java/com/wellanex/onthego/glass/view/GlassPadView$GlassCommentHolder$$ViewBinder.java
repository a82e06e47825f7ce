/*
 * Binds the one comment text view of a GlassCommentHolder row to commentTv and clears it on
 * unbind. The holder's constructor calls bind with its item view as the source, before it sets the
 * typeface.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassPadView$GlassCommentHolder$$ViewBinder<T extends com.wellanex.onthego.glass.view.GlassPadView.GlassCommentHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cgpc_comment_textview, "field 'commentTv'");
    target.commentTv = finder.castView(view, R.id.cgpc_comment_textview, "field 'commentTv'");
  }

  @Override
  public void unbind(T target) {
    target.commentTv = null;
  }
}
