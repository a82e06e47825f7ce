/*
 * Connects a LingoBotSelectionActivity to its inflated layout. bind looks up each view by resource
 * id and stores it in the matching field of the target. It also attaches click listeners that
 * forward to the activity's handler methods. A view that has both a field and a handler is looked
 * up once into the shared local view, cast into the field, and then given a listener. unbind later
 * clears the nineteen view fields so the activity no longer holds them. bind must run before any
 * field is read, and the activity calls it right after setContentView.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

/**
 * Typed on T so the same code can bind subclasses of the activity. The target's fields are
 * assigned directly from this class, so in the activity they must stay accessible from this
 * package rather than private.
 */
public class LingoBotSelectionActivity$$ViewBinder<T extends LingoBotSelectionActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the id is not found in source, so every id listed here must exist in
   * the layout. The quoted text only names the field or method in that failure message. castView
   * converts the view to the field's declared type, for example lingoIv must be a GifImageView,
   * and reports the same description on a mismatch.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Holds each view that needs both a field and a listener. It is overwritten by the next
    // lookup, so each listener is attached before that lookup happens.
    View view;
    view = finder.findRequiredView(source, R.id.albs_lingo_profile_imageview, "field 'botProfileIv' and method 'onLingoInfoClick'");
    target.botProfileIv = finder.castView(view, R.id.albs_lingo_profile_imageview, "field 'botProfileIv'");
    // DebouncingOnClickListener is ButterKnife's click wrapper that filters out rapid repeat taps
    // before calling doClick. doClick calls the activity handler with no arguments, so the clicked
    // view p0 is not used.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLingoInfoClick();
        }
      });
    // Bound as a field only. The share indicator gets no listener here, so it is for display only.
    target.shareIndicatorIv = finder.castView((View) finder.findRequiredView(source, R.id.albs_share_indicator_imageview, "field 'shareIndicatorIv'"), R.id.albs_share_indicator_imageview, "field 'shareIndicatorIv'");
    view = finder.findRequiredView(source, R.id.albs_info_textview, "field 'botInfoTv' and method 'onProvidorClick'");
    target.botInfoTv = finder.castView(view, R.id.albs_info_textview, "field 'botInfoTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onProvidorClick();
        }
      });
    // Tapping the user's own avatar opens the user-ask flow; there is no separate button for it.
    view = finder.findRequiredView(source, R.id.albs_profile_imageview, "field 'profileIv' and method 'onUserAskClick'");
    target.profileIv = finder.castView(view, R.id.albs_profile_imageview, "field 'profileIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onUserAskClick();
        }
      });
    target.drillTv = finder.castView((View) finder.findRequiredView(source, R.id.albs_drill_textview, "field 'drillTv'"), R.id.albs_drill_textview, "field 'drillTv'");
    target.lingoAskCt = finder.castView((View) finder.findRequiredView(source, R.id.albs_lingo_ask_container, "field 'lingoAskCt'"), R.id.albs_lingo_ask_container, "field 'lingoAskCt'");
    target.lingoAskTv = finder.castView((View) finder.findRequiredView(source, R.id.albs_lingo_ask_textview, "field 'lingoAskTv'"), R.id.albs_lingo_ask_textview, "field 'lingoAskTv'");
    view = finder.findRequiredView(source, R.id.albs_lingo_ask_imageview, "field 'lingoIv' and method 'onLingoAskClick'");
    target.lingoIv = finder.castView(view, R.id.albs_lingo_ask_imageview, "field 'lingoIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLingoAskClick();
        }
      });
    target.repeatCt = finder.castView((View) finder.findRequiredView(source, R.id.albs_lingo_repeatition_container, "field 'repeatCt'"), R.id.albs_lingo_repeatition_container, "field 'repeatCt'");
    view = finder.findRequiredView(source, R.id.albs_lingo_repeat_imageview, "field 'repeatIv' and method 'onRepeatClick'");
    target.repeatIv = finder.castView(view, R.id.albs_lingo_repeat_imageview, "field 'repeatIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRepeatClick();
        }
      });
    target.userAskCt = finder.castView((View) finder.findRequiredView(source, R.id.albs_user_ask_container, "field 'userAskCt'"), R.id.albs_user_ask_container, "field 'userAskCt'");
    target.userAskTv = finder.castView((View) finder.findRequiredView(source, R.id.albs_user_ask_textview, "field 'userAskTv'"), R.id.albs_user_ask_textview, "field 'userAskTv'");
    view = finder.findRequiredView(source, R.id.albs_favorite_imageview, "field 'favoriteIv' and method 'onFavoriteClick'");
    target.favoriteIv = finder.castView(view, R.id.albs_favorite_imageview, "field 'favoriteIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFavoriteClick();
        }
      });
    target.reviewCountTv = finder.castView((View) finder.findRequiredView(source, R.id.albs_review_count_textview, "field 'reviewCountTv'"), R.id.albs_review_count_textview, "field 'reviewCountTv'");
    view = finder.findRequiredView(source, R.id.albs_random_imageview, "field 'randomIv' and method 'onRandomClick'");
    target.randomIv = finder.castView(view, R.id.albs_random_imageview, "field 'randomIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRandomClick();
        }
      });
    view = finder.findRequiredView(source, R.id.albs_in_order_imageview, "field 'inOrderIv' and method 'onInOrderClick'");
    target.inOrderIv = finder.castView(view, R.id.albs_in_order_imageview, "field 'inOrderIv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onInOrderClick();
        }
      });
    // The whole overlay is the tap target for editing the archive. Its text and icon below are
    // bound only so the activity can style them.
    view = finder.findRequiredView(source, R.id.albs_archive_overlay, "field 'archiveOverlay' and method 'onEditArchive'");
    target.archiveOverlay = finder.castView(view, R.id.albs_archive_overlay, "field 'archiveOverlay'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditArchive();
        }
      });
    target.editArchiveTv = finder.castView((View) finder.findRequiredView(source, R.id.albs_edit_archive_textview, "field 'editArchiveTv'"), R.id.albs_edit_archive_textview, "field 'editArchiveTv'");
    target.editArchiveIv = finder.castView((View) finder.findRequiredView(source, R.id.albs_edit_archive_imageview, "field 'editArchiveIv'"), R.id.albs_edit_archive_imageview, "field 'editArchiveIv'");
    // The review and share buttons are bound for clicks only and have no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.albs_review_imageview, "method 'onReviewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onReviewClick();
        }
      });
    view = finder.findRequiredView(source, R.id.albs_share_imageview, "method 'onShareClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShareClick();
        }
      });
  }

  /**
   * Nulls exactly the nineteen fields that bind assigned. The click listeners stay attached to
   * their views and keep a reference to target through the captured final parameter.
   */
  @Override public void unbind(T target) {
    target.botProfileIv = null;
    target.shareIndicatorIv = null;
    target.botInfoTv = null;
    target.profileIv = null;
    target.drillTv = null;
    target.lingoAskCt = null;
    target.lingoAskTv = null;
    target.lingoIv = null;
    target.repeatCt = null;
    target.repeatIv = null;
    target.userAskCt = null;
    target.userAskTv = null;
    target.favoriteIv = null;
    target.reviewCountTv = null;
    target.randomIv = null;
    target.inOrderIv = null;
    target.archiveOverlay = null;
    target.editArchiveTv = null;
    target.editArchiveIv = null;
  }
}
