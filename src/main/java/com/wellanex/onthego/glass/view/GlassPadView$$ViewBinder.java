/*
 * Looks up each child view of a GlassPadView by resource id, casts it to the type of the matching
 * field and stores it on the target. It also attaches debounced click listeners that forward taps
 * to the target's handler methods. bind needs the view_glass_pad layout already inflated into the
 * source, because every lookup is required and a missing id makes the finder throw with the given
 * description in its message. unbind clears the same fields bind filled, while the click listeners
 * stay on the views. GlassPadView.initialize reaches this class by calling ButterKnife.bind(this)
 * right after inflating its layout.
 */
package com.wellanex.onthego.glass.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class GlassPadView$$ViewBinder<T extends com.wellanex.onthego.glass.view.GlassPadView> implements ButterKnife.ViewBinder<T> {
  /**
   * Target and source are the same GlassPadView, since initialize calls ButterKnife.bind(this).
   * Target is final because the anonymous listeners below capture it.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for all lookups, so each setOnClickListener must stay directly after its
    // own lookup. Moved later, it would attach the listener to whatever view was looked up last.
    View view;
    view = finder.findRequiredView(source, R.id.vgp_background_imageview, "field 'backgroundIv'");
    target.backgroundIv = finder.castView(view, R.id.vgp_background_imageview, "field 'backgroundIv'");
    view = finder.findRequiredView(source, R.id.vgp_pad_title_textview, "field 'padTitleTv'");
    target.padTitleTv = finder.castView(view, R.id.vgp_pad_title_textview, "field 'padTitleTv'");
    // The description names both the field and onAlertClick. The studyflow alert icon at the end
    // of bind routes to the same onAlertClick, so either icon opens the info dialog.
    view = finder.findRequiredView(source, R.id.vgp_alert_info_imageview, "field 'alertInfoIv' and method 'onAlertClick'");
    target.alertInfoIv = finder.castView(view, R.id.vgp_alert_info_imageview, "field 'alertInfoIv'");
    // DebouncingOnClickListener ignores further taps on any debounced view until the main thread
    // runs its posted reset, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_top_border, "field 'topBorder'");
    // topBorder is declared as a plain View, so the found view is stored without a cast.
    target.topBorder = view;
    view = finder.findRequiredView(source, R.id.vgp_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.vgp_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.vgp_any_notes_indicator_imageview, "field 'anyNotesIndicatorIv'");
    target.anyNotesIndicatorIv = finder.castView(view, R.id.vgp_any_notes_indicator_imageview, "field 'anyNotesIndicatorIv'");
    view = finder.findRequiredView(source, R.id.vgp_notes_recycler_view, "field 'notesRv'");
    target.notesRv = finder.castView(view, R.id.vgp_notes_recycler_view, "field 'notesRv'");
    // Three ids lead to onEditClick: this daily-archive info icon, holdIv and editIv. Each passes
    // the current pad to the edit listener.
    view = finder.findRequiredView(source, R.id.vgp_daily_archive_info_imageview, "field 'dailyArchiveInfoIv' and method 'onEditClick'");
    target.dailyArchiveInfoIv = finder.castView(view, R.id.vgp_daily_archive_info_imageview, "field 'dailyArchiveInfoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_creator_textview, "field 'creatorTv'");
    target.creatorTv = finder.castView(view, R.id.vgp_creator_textview, "field 'creatorTv'");
    // A tap on the like icon runs onLikeClick, which flips the icon at once and then sends the
    // like request.
    view = finder.findRequiredView(source, R.id.vgp_like_imageview, "field 'likeIv' and method 'onLikeClick'");
    target.likeIv = finder.castView(view, R.id.vgp_like_imageview, "field 'likeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeClick();
      }
    });
    // likeCountTv is a tap target too: onLikedClick notifies its listener and opens the list of
    // likes for the pad.
    view = finder.findRequiredView(source, R.id.vgp_liked_textview, "field 'likeCountTv' and method 'onLikedClick'");
    target.likeCountTv = finder.castView(view, R.id.vgp_liked_textview, "field 'likeCountTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikedClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_lock_imageview, "field 'lockIv' and method 'onLockClick'");
    target.lockIv = finder.castView(view, R.id.vgp_lock_imageview, "field 'lockIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockClick();
      }
    });
    // holdIv shares onEditClick with editIv; setGlassPad decides which of them is visible for a
    // given pad.
    view = finder.findRequiredView(source, R.id.vgp_hold_imageview, "field 'holdIv' and method 'onEditClick'");
    target.holdIv = finder.castView(view, R.id.vgp_hold_imageview, "field 'holdIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_collect_imageview, "field 'collectIv' and method 'onCollectClick'");
    target.collectIv = finder.castView(view, R.id.vgp_collect_imageview, "field 'collectIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_bounce_imageview, "field 'bounceIv' and method 'onBounceClick'");
    target.bounceIv = finder.castView(view, R.id.vgp_bounce_imageview, "field 'bounceIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBounceClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_media_container, "field 'mediaCt'");
    target.mediaCt = finder.castView(view, R.id.vgp_media_container, "field 'mediaCt'");
    view = finder.findRequiredView(source, R.id.vgp_glass_pad_container, "field 'glassPadCt'");
    target.glassPadCt = finder.castView(view, R.id.vgp_glass_pad_container, "field 'glassPadCt'");
    view = finder.findRequiredView(source, R.id.vgp_useful_expression_container, "field 'usefulExpressionCt'");
    target.usefulExpressionCt = finder.castView(view, R.id.vgp_useful_expression_container, "field 'usefulExpressionCt'");
    view = finder.findRequiredView(source, R.id.vgp_useful_expression_textview, "field 'usefulExpressionTv' and method 'onUsefulExpressionClick'");
    target.usefulExpressionTv = finder.castView(view, R.id.vgp_useful_expression_textview, "field 'usefulExpressionTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUsefulExpressionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_glass_initial_alert_textview, "field 'glassInitialAlertTv'");
    target.glassInitialAlertTv = finder.castView(view, R.id.vgp_glass_initial_alert_textview, "field 'glassInitialAlertTv'");
    view = finder.findRequiredView(source, R.id.vgp_date_textview, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.vgp_date_textview, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.vgp_studyflow_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.vgp_studyflow_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.vgp_edit_imageview, "field 'editIv' and method 'onEditClick'");
    target.editIv = finder.castView(view, R.id.vgp_edit_imageview, "field 'editIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
    view = finder.findRequiredView(source, R.id.vgp_emoticon_imageview, "field 'emoticonIv'");
    target.emoticonIv = finder.castView(view, R.id.vgp_emoticon_imageview, "field 'emoticonIv'");
    // A tap anywhere on the tutorial overlay hides it through onTutorialClick.
    view = finder.findRequiredView(source, R.id.vgp_tutorial_container, "field 'tutorialCt' and method 'onTutorialClick'");
    target.tutorialCt = finder.castView(view, R.id.vgp_tutorial_container, "field 'tutorialCt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
    // This icon has no field on the target, only a click listener, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.vgp_studyflow_alert_info_imageview, "method 'onAlertClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertClick();
      }
    });
  }

  /**
   * unbind nulls all 25 fields that bind assigned. After it, any GlassPadView method that touches
   * one of them, such as setGlassPad, meets a null field.
   */
  @Override
  public void unbind(T target) {
    target.backgroundIv = null;
    target.padTitleTv = null;
    target.alertInfoIv = null;
    target.topBorder = null;
    target.titleTv = null;
    target.anyNotesIndicatorIv = null;
    target.notesRv = null;
    target.dailyArchiveInfoIv = null;
    target.creatorTv = null;
    target.likeIv = null;
    target.likeCountTv = null;
    target.lockIv = null;
    target.holdIv = null;
    target.collectIv = null;
    target.bounceIv = null;
    target.mediaCt = null;
    target.glassPadCt = null;
    target.usefulExpressionCt = null;
    target.usefulExpressionTv = null;
    target.glassInitialAlertTv = null;
    target.dateTv = null;
    target.infoTv = null;
    target.editIv = null;
    target.emoticonIv = null;
    target.tutorialCt = null;
  }
}
