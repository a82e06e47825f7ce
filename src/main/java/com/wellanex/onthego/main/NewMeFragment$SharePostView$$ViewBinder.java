/*
 * Connects a NewMeFragment.SharePostView holder to the views found in source by id. bind goes
 * through a fixed list of ids and stores each view in a field of the holder. It also attaches
 * debounced click listeners that forward taps to the holder's handler methods. Some ids are bound
 * only for a field, some only for a handler, and some for both. unbind only drops the field
 * references; it does not touch the views or the listeners that bind attached.
 */
package com.wellanex.onthego.main;

import android.opengl.GLSurfaceView;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.wellanex.onthego.R;
import com.wellanex.onthego.share.views.SharePhotoView;
import com.wellanex.onthego.utils.ui.LinkPreview;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

/**
 * The type bound lets one binder serve SharePostView or any subclass, because every assignment
 * targets a field that SharePostView declares.
 */
public class NewMeFragment$SharePostView$$ViewBinder<T extends NewMeFragment.SharePostView> implements ButterKnife.ViewBinder<T> {
  /**
   * Binds the views in the written order. The first id that is missing from source, or whose view
   * does not fit its field's type, stops binding with an exception. The fields bound before that
   * point stay set and the rest stay untouched.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single local holds each looked-up view in turn, so each listener must be attached before
    // the next lookup overwrites it.
    View view;
    // The quoted text names the field or method the view is for. The finder puts it in the
    // exception it raises when the id cannot be found in source.
    view = finder.findRequiredView(source, R.id.csp_play_build_textview, "field 'buildPlayTv'");
    // castView hands the view back as the field's declared type; a layout view of an unrelated
    // class makes this assignment fail.
    target.buildPlayTv = finder.castView(view, R.id.csp_play_build_textview, "field 'buildPlayTv'");
    view = finder.findRequiredView(source, R.id.csp_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.csp_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.csp_name_textview, "field 'usernameTv'");
    target.usernameTv = finder.castView(view, R.id.csp_name_textview, "field 'usernameTv'");
    view = finder.findRequiredView(source, R.id.csp_post_type_textview, "field 'postTypeTv'");
    target.postTypeTv = finder.castView(view, R.id.csp_post_type_textview, "field 'postTypeTv'");
    view = finder.findRequiredView(source, R.id.csp_sound_button_container, "field 'soundButtonContainer'");
    target.soundButtonContainer = finder.castView(view, R.id.csp_sound_button_container, "field 'soundButtonContainer'");
    view = finder.findRequiredView(source, R.id.csp_play_button, "field 'playBt'");
    target.playBt = finder.castView(view, R.id.csp_play_button, "field 'playBt'");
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
    view = finder.findRequiredView(source, R.id.csp_spict_imageview, "field 'spictIv'");
    target.spictIv = finder.castView(view, R.id.csp_spict_imageview, "field 'spictIv'");
    view = finder.findRequiredView(source, R.id.csp_looping_imageview, "field 'loopingIv'");
    target.loopingIv = finder.castView(view, R.id.csp_looping_imageview, "field 'loopingIv'");
    view = finder.findRequiredView(source, R.id.csp_pano_container, "field 'panoCt'");
    target.panoCt = finder.castView(view, R.id.csp_pano_container, "field 'panoCt'");
    view = finder.findRequiredView(source, R.id.csp_pano_imageview, "field 'panoIv'");
    target.panoIv = finder.castView(view, R.id.csp_pano_imageview, "field 'panoIv'");
    view = finder.findRequiredView(source, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
    target.panoVideoPlayerIv = finder.castView(view, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
    // No castView is needed for the overlay: the field accepts the plain View that the finder
    // returns, as does youtubeOverlay further down.
    view = finder.findRequiredView(source, R.id.csp_pano_clickable_overlay, "field 'panoClickOverlay'");
    target.panoClickOverlay = view;
    view = finder.findRequiredView(source, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
    target.panoProgressIv = finder.castView(view, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
    view = finder.findRequiredView(source, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
    target.panoWatermarkIv = finder.castView(view, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
    view = finder.findRequiredView(source, R.id.csp_video_view, "field 'videoV'");
    target.videoV = finder.castView(view, R.id.csp_video_view, "field 'videoV'");
    view = finder.findRequiredView(source, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
    target.videoPlayIv = finder.castView(view, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
    view = finder.findRequiredView(source, R.id.csp_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.csp_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.csp_date_textview, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.csp_date_textview, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.csp_hashtag_textview, "field 'hashtagTv'");
    target.hashtagTv = finder.castView(view, R.id.csp_hashtag_textview, "field 'hashtagTv'");
    view = finder.findRequiredView(source, R.id.csp_description_textview, "field 'commentTv'");
    target.commentTv = finder.castView(view, R.id.csp_description_textview, "field 'commentTv'");
    view = finder.findRequiredView(source, R.id.csp_read_more_textview, "field 'readMoreTv'");
    target.readMoreTv = finder.castView(view, R.id.csp_read_more_textview, "field 'readMoreTv'");
    // The post type text, already stored in postTypeTv above, is looked up a second time only to
    // get a listener. Tapping it calls onCommentClick, the same handler the comment button uses
    // below.
    view = finder.findRequiredView(source, R.id.csp_post_type_textview, "method 'onCommentClick'");
    // The anonymous listener captures the final target, so a tap always reaches the holder passed
    // to this bind call. As a DebouncingOnClickListener, it runs doClick only while a flag shared
    // by all such listeners is set. It clears the flag and posts its reset to the main thread, so
    // a second quick tap on any debounced view is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csp_youtube_container, "field 'youtubeCt'");
    target.youtubeCt = finder.castView(view, R.id.csp_youtube_container, "field 'youtubeCt'");
    view = finder.findRequiredView(source, R.id.csp_youtube_player, "field 'youTubePlayerView'");
    target.youTubePlayerView = finder.castView(view, R.id.csp_youtube_player, "field 'youTubePlayerView'");
    // This one lookup serves both a field and a handler, so the combined text is what an error for
    // a missing id would show.
    view = finder.findRequiredView(source, R.id.csp_youtube_overlay, "field 'youtubeOverlay' and method 'onYoutubeOverlayClick'");
    target.youtubeOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onYoutubeOverlayClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csp_link_preview, "field 'linkPreview'");
    target.linkPreview = finder.castView(view, R.id.csp_link_preview, "field 'linkPreview'");
    view = finder.findRequiredView(source, R.id.csp_main_imageview_container, "field 'mainIvCt'");
    target.mainIvCt = finder.castView(view, R.id.csp_main_imageview_container, "field 'mainIvCt'");
    view = finder.findRequiredView(source, R.id.csp_main_imageview, "field 'mainIv'");
    target.mainIv = finder.castView(view, R.id.csp_main_imageview, "field 'mainIv'");
    // Pattern for a view that is both stored and clickable: cast and store it first, then set the
    // listener on the same local before the next lookup reuses it.
    view = finder.findRequiredView(source, R.id.csp_like_button, "field 'likeBt' and method 'onLikeClick'");
    target.likeBt = finder.castView(view, R.id.csp_like_button, "field 'likeBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikeClick();
      }
    });
    // The liked button has its own handler, separate from onLikeClick, so the holder can tell
    // which of the two buttons was tapped.
    view = finder.findRequiredView(source, R.id.csp_liked_button, "field 'likedBt' and method 'onLikedClick'");
    target.likedBt = finder.castView(view, R.id.csp_liked_button, "field 'likedBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLikedClick();
      }
    });
    // The comment button and the post type text both lead to onCommentClick, so both taps reach
    // the same code path in the holder.
    view = finder.findRequiredView(source, R.id.csp_comment_button, "field 'commentBt' and method 'onCommentClick'");
    target.commentBt = finder.castView(view, R.id.csp_comment_button, "field 'commentBt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentClick();
      }
    });
    // The four upload views are only stored; none of them gets a listener here.
    view = finder.findRequiredView(source, R.id.csp_uploading_cover, "field 'uploadingCover'");
    target.uploadingCover = finder.castView(view, R.id.csp_uploading_cover, "field 'uploadingCover'");
    view = finder.findRequiredView(source, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
    target.uploadingProgressbar = finder.castView(view, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
    view = finder.findRequiredView(source, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
    target.uploadingProgressSpinner = finder.castView(view, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
    view = finder.findRequiredView(source, R.id.csp_uploading_container, "field 'uploadingCt'");
    target.uploadingCt = finder.castView(view, R.id.csp_uploading_container, "field 'uploadingCt'");
    // The more button is not kept on target. Its only binding is this listener, so code in the
    // holder cannot reach the button through a field.
    view = finder.findRequiredView(source, R.id.csp_more_button, "method 'onMoreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreClick();
      }
    });
    // The overflow button id maps to onAddMySentenceClick. As with the more button, no field keeps
    // a reference to it.
    view = finder.findRequiredView(source, R.id.csp_overflow_button, "method 'onAddMySentenceClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddMySentenceClick();
      }
    });
  }

  /**
   * Sets every field from bind back to null, in the same order. The listeners from bind are not
   * removed, so they keep referencing target for as long as their views exist.
   */
  @Override
  public void unbind(T target) {
    target.buildPlayTv = null;
    target.profileIv = null;
    target.usernameTv = null;
    target.postTypeTv = null;
    target.soundButtonContainer = null;
    target.playBt = null;
    target.currentTimeTv = null;
    target.progressBar = null;
    target.totalTimeTv = null;
    target.loopingBt = null;
    target.seekBarProgressBar = null;
    target.spictIv = null;
    target.loopingIv = null;
    target.panoCt = null;
    target.panoIv = null;
    target.panoVideoPlayerIv = null;
    target.panoClickOverlay = null;
    target.panoProgressIv = null;
    target.panoWatermarkIv = null;
    target.videoV = null;
    target.videoPlayIv = null;
    target.titleTv = null;
    target.dateTv = null;
    target.hashtagTv = null;
    target.commentTv = null;
    target.readMoreTv = null;
    target.youtubeCt = null;
    target.youTubePlayerView = null;
    target.youtubeOverlay = null;
    target.linkPreview = null;
    target.mainIvCt = null;
    target.mainIv = null;
    target.likeBt = null;
    target.likedBt = null;
    target.commentBt = null;
    target.uploadingCover = null;
    target.uploadingProgressbar = null;
    target.uploadingProgressSpinner = null;
    target.uploadingCt = null;
  }
}
