/*
 * Binds the five views of one favorite-bot row into a LingoBotHolder and attaches the action
 * icon's click handler. bind looks up each view by id inside the row's view, casts it to the
 * field's type and stores it. unbind nulls every field, so the holder no longer references those
 * views.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class FavoriteBotsActivity$LingoBotHolder$$ViewBinder<T extends com.wellanex.onthego.lingo.FavoriteBotsActivity.LingoBotHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cflb_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.cflb_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.cflb_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.cflb_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.cflb_owner_textview, "field 'ownerTv'");
    target.ownerTv = finder.castView(view, R.id.cflb_owner_textview, "field 'ownerTv'");
    // The description names both the field and the onActionClick method because this one view
    // serves both; if the view is missing, the failure carries that text.
    view = finder.findRequiredView(source, R.id.cflb_action_imageview, "field 'actionIv' and method 'onActionClick'");
    target.actionIv = finder.castView(view, R.id.cflb_action_imageview, "field 'actionIv'");
    // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so a fast
    // double tap calls onActionClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onActionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cflb_share_indicator_imageview, "field 'shareIndicatorIv'");
    target.shareIndicatorIv = finder.castView(view, R.id.cflb_share_indicator_imageview, "field 'shareIndicatorIv'");
  }

  /**
   * The click listener set in bind stays on the view; only the holder's field references are
   * cleared.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.ownerTv = null;
    target.actionIv = null;
    target.shareIndicatorIv = null;
  }
}
