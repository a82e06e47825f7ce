/*
 * Binds each view of one shared-post row and routes its taps to the post container. Every lookup
 * is required, so each id must exist in the row layout, or bind throws naming the field. The views
 * cover the author header, the text body, several media areas, the like, comment and menu buttons,
 * and an upload progress overlay. Click handlers are debounced, and several of them pass the
 * tapped view on to the handler. Unbind nulls every field and leaves the listeners in place.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassDetailActivity$SharePostContainer$$ViewBinder<T extends ClassDetailActivity.SharePostContainer> implements ButterKnife.ViewBinder<T> {
  /**
   * The first id missing from the row aborts bind with an exception, so every field assigned after
   * it in this method stays unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup supplies both the profileIv field and the onProfileClick listener, which receives
    // the tapped view.
    view = finder.findRequiredView(source, R.id.csp_profile_imageview, "field 'profileIv' and method 'onProfileClick'");
    target.profileIv = finder.castView(view, R.id.csp_profile_imageview, "field 'profileIv'");
    // A second tap that lands before the previous tap's re-enable step has run is dropped, so a
    // quick double tap runs onProfileClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProfileClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.csp_name_textview, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.csp_name_textview, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.csp_date_textview, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.csp_date_textview, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.csp_hashtag_textview, "field 'tagTv'");
    target.tagTv = finder.castView(view, R.id.csp_hashtag_textview, "field 'tagTv'");
    // The pin image is both a field and a tap target, but unlike the profile handler, onPinClick
    // takes no view argument.
    view = finder.findRequiredView(source, R.id.csp_pin_imageview, "field 'pinIv' and method 'onPinClick'");
    target.pinIv = finder.castView(view, R.id.csp_pin_imageview, "field 'pinIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPinClick();
      }
    });
    // The description and read-more texts are separate views, and only the read-more one is
    // clickable.
    view = finder.findRequiredView(source, R.id.csp_description_textview, "field 'descriptionTv'");
    target.descriptionTv = finder.castView(view, R.id.csp_description_textview, "field 'descriptionTv'");
    // The read-more text and the comment button further down both call onCommentClick, so either
    // tap takes the same path, and the handler gets whichever view was tapped.
    view = finder.findRequiredView(source, R.id.csp_read_more_textview, "field 'readMoreTv' and method 'onCommentClick'");
    target.readMoreTv = finder.castView(view, R.id.csp_read_more_textview, "field 'readMoreTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommentClick(p0);
      }
    });
    // The YouTube container, player and overlay are three separate ids, and all of them must exist
    // for bind to finish.
    view = finder.findRequiredView(source, R.id.csp_youtube_container, "field 'youtubeCt'");
    target.youtubeCt = finder.castView(view, R.id.csp_youtube_container, "field 'youtubeCt'");
    view = finder.findRequiredView(source, R.id.csp_youtube_player, "field 'youTubePlayerView'");
    target.youTubePlayerView = finder.castView(view, R.id.csp_youtube_player, "field 'youTubePlayerView'");
    // The overlay is kept as a plain View, so no cast check runs; its taps go to
    // onYoutubeOverlayClick.
    view = finder.findRequiredView(source, R.id.csp_youtube_overlay, "field 'youtubeOverlay' and method 'onYoutubeOverlayClick'");
    target.youtubeOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onYoutubeOverlayClick();
      }
    });
    // The sound layout, play button, time labels, progress bar and looping button are bound only
    // as fields, with no click handlers set in this binder.
    view = finder.findRequiredView(source, R.id.csp_sound_button_container, "field 'soundLayout'");
    target.soundLayout = finder.castView(view, R.id.csp_sound_button_container, "field 'soundLayout'");
    // The binder writes to target.playButon, so renaming that field on the container means
    // changing this line too.
    view = finder.findRequiredView(source, R.id.csp_play_button, "field 'playButon'");
    target.playButon = finder.castView(view, R.id.csp_play_button, "field 'playButon'");
    view = finder.findRequiredView(source, R.id.csp_current_time_textview, "field 'currentTimeTv'");
    target.currentTimeTv = finder.castView(view, R.id.csp_current_time_textview, "field 'currentTimeTv'");
    view = finder.findRequiredView(source, R.id.csp_sound_progressview, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.csp_sound_progressview, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.csp_total_time_textview, "field 'totalTimeTv'");
    target.totalTimeTv = finder.castView(view, R.id.csp_total_time_textview, "field 'totalTimeTv'");
    view = finder.findRequiredView(source, R.id.csp_looping_button, "field 'loopingBt'");
    target.loopingBt = finder.castView(view, R.id.csp_looping_button, "field 'loopingBt'");
    view = finder.findRequiredView(source, R.id.csp_seekbar_progressbar, "field 'seekBarProgressBar'");
    target.seekBarProgressBar = finder.castView(view, R.id.csp_seekbar_progressbar, "field 'seekBarProgressBar'");
    // spictIv, the video view with its play icon, and the main image with its container are plain
    // fields with no listeners here.
    view = finder.findRequiredView(source, R.id.csp_spict_imageview, "field 'spictIv'");
    target.spictIv = finder.castView(view, R.id.csp_spict_imageview, "field 'spictIv'");
    view = finder.findRequiredView(source, R.id.csp_video_view, "field 'videoV'");
    target.videoV = finder.castView(view, R.id.csp_video_view, "field 'videoV'");
    view = finder.findRequiredView(source, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
    target.videoPlayIv = finder.castView(view, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
    view = finder.findRequiredView(source, R.id.csp_main_imageview_container, "field 'mainIvCt'");
    target.mainIvCt = finder.castView(view, R.id.csp_main_imageview_container, "field 'mainIvCt'");
    view = finder.findRequiredView(source, R.id.csp_main_imageview, "field 'mainIv'");
    target.mainIv = finder.castView(view, R.id.csp_main_imageview, "field 'mainIv'");
    view = finder.findRequiredView(source, R.id.csp_looping_imageview, "field 'loopingIv'");
    target.loopingIv = finder.castView(view, R.id.csp_looping_imageview, "field 'loopingIv'");
    // The panorama container, image, video play icon, overlay, progress and watermark views are
    // all required.
    view = finder.findRequiredView(source, R.id.csp_pano_container, "field 'panoCt'");
    target.panoCt = finder.castView(view, R.id.csp_pano_container, "field 'panoCt'");
    view = finder.findRequiredView(source, R.id.csp_pano_imageview, "field 'panoIv'");
    target.panoIv = finder.castView(view, R.id.csp_pano_imageview, "field 'panoIv'");
    view = finder.findRequiredView(source, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
    target.panoVideoPlayerIv = finder.castView(view, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
    // panoClickOverlay is stored uncast and, unlike the YouTube overlay, gets no listener in this
    // binder.
    view = finder.findRequiredView(source, R.id.csp_pano_clickable_overlay, "field 'panoClickOverlay'");
    target.panoClickOverlay = view;
    view = finder.findRequiredView(source, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
    target.panoProgressIv = finder.castView(view, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
    view = finder.findRequiredView(source, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
    target.panoWatermarkIv = finder.castView(view, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
    // linkPreview is cast to the type the container declares, so a view of another type under this
    // id makes castView throw.
    view = finder.findRequiredView(source, R.id.csp_link_preview, "field 'linkPreview'");
    target.linkPreview = finder.castView(view, R.id.csp_link_preview, "field 'linkPreview'");
    // The like and liked buttons are bound separately, and each has its own handler that receives
    // the tapped view.
    view = finder.findRequiredView(source, R.id.csp_like_button, "field 'likeBt' and method 'onLikeClick'");
    target.likeBt = finder.castView(view, R.id.csp_like_button, "field 'likeBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLikeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.csp_liked_button, "field 'likedBt' and method 'onLikedClick'");
    target.likedBt = finder.castView(view, R.id.csp_liked_button, "field 'likedBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLikedClick(p0);
      }
    });
    // This is the second route to onCommentClick, next to the read-more text above.
    view = finder.findRequiredView(source, R.id.csp_comment_button, "field 'commentBt' and method 'onCommentClick'");
    target.commentBt = finder.castView(view, R.id.csp_comment_button, "field 'commentBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommentClick(p0);
      }
    });
    // The button is stored as menuBt, while its taps go to onSentenceClick with the tapped view.
    view = finder.findRequiredView(source, R.id.csp_overflow_button, "field 'menuBt' and method 'onSentenceClick'");
    target.menuBt = finder.castView(view, R.id.csp_overflow_button, "field 'menuBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSentenceClick(p0);
      }
    });
    // topMore passes its view to onMoreClick, a separate handler from the overflow button's.
    view = finder.findRequiredView(source, R.id.csp_top_more, "field 'topMore' and method 'onMoreClick'");
    target.topMore = finder.castView(view, R.id.csp_top_more, "field 'topMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
    // The upload cover, bar, spinner and container are bound last and have no click handlers.
    view = finder.findRequiredView(source, R.id.csp_uploading_cover, "field 'uploadingCover'");
    target.uploadingCover = finder.castView(view, R.id.csp_uploading_cover, "field 'uploadingCover'");
    view = finder.findRequiredView(source, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
    target.uploadingProgressbar = finder.castView(view, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
    view = finder.findRequiredView(source, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
    target.uploadingProgressSpinner = finder.castView(view, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
    view = finder.findRequiredView(source, R.id.csp_uploading_container, "field 'uploadingCt'");
    target.uploadingCt = finder.castView(view, R.id.csp_uploading_container, "field 'uploadingCt'");
  }

  /**
   * All 39 fields are cleared, but the views keep their click listeners, which still hold a
   * reference to target.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameTv = null;
    target.dateTv = null;
    target.tagTv = null;
    target.pinIv = null;
    target.descriptionTv = null;
    target.readMoreTv = null;
    target.youtubeCt = null;
    target.youTubePlayerView = null;
    target.youtubeOverlay = null;
    target.soundLayout = null;
    target.playButon = null;
    target.currentTimeTv = null;
    target.progressBar = null;
    target.totalTimeTv = null;
    target.loopingBt = null;
    target.seekBarProgressBar = null;
    target.spictIv = null;
    target.videoV = null;
    target.videoPlayIv = null;
    target.mainIvCt = null;
    target.mainIv = null;
    target.loopingIv = null;
    target.panoCt = null;
    target.panoIv = null;
    target.panoVideoPlayerIv = null;
    target.panoClickOverlay = null;
    target.panoProgressIv = null;
    target.panoWatermarkIv = null;
    target.linkPreview = null;
    target.likeBt = null;
    target.likedBt = null;
    target.commentBt = null;
    target.menuBt = null;
    target.topMore = null;
    target.uploadingCover = null;
    target.uploadingProgressbar = null;
    target.uploadingProgressSpinner = null;
    target.uploadingCt = null;
  }
}
