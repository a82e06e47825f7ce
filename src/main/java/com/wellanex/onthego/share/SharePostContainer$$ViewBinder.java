/*
 * Fills the view fields of a SharePostContainer from an inflated layout and clears them again.
 * ButterKnife.bind(this, view) in the container's constructor leads to bind, which looks up each
 * resource id in the source view, casts the result to the field's declared type and stores it on
 * the target; unbind later nulls the same fields. The ids, field names and types used here have to
 * match the @Bind annotations on SharePostContainer, because a field annotated there but not
 * assigned here would stay null and fail at its first use.
 */
package com.wellanex.onthego.share;

import android.view.View;

import com.wellanex.onthego.R;

/**
 * The type parameter lets one binder serve SharePostContainer and any subclass, since every
 * assignment goes through the fields declared on that class and nothing here depends on the
 * concrete subtype.
 */
public class SharePostContainer$$ViewBinder<T extends com.wellanex.onthego.share.SharePostContainer> implements butterknife.ButterKnife.ViewBinder<T> {

    /**
     * Runs once per container, from its constructor, before any other container code touches the
     * views. The source is the row view passed to ButterKnife.bind, and the finder resolves ids
     * inside it. Every lookup is required, so the first missing id stops binding, and fields after
     * that point are not assigned.
     */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each pair of lines overwrites it before the next
        // field is stored, so no value carries over from one field to the next.
        View view;
        // findRequiredView throws when the id is absent from the source layout, and the quoted
        // description names the field in that error. castView then converts the found view to the
        // field's type and reports the same description if the view has a different class, so a
        // layout change surfaces as a named failure rather than a null field.
        view = finder.findRequiredView(source, R.id.csp_profile_imageview, "field 'profileIv'");
        target.profileIv = finder.castView(view, R.id.csp_profile_imageview, "field 'profileIv'");
        view = finder.findRequiredView(source, R.id.csp_name_textview, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.csp_name_textview, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.csp_play_build_textview, "field 'buildSpeakTv'");
        target.buildSpeakTv = finder.castView(view, R.id.csp_play_build_textview, "field 'buildSpeakTv'");
        view = finder.findRequiredView(source, R.id.csp_post_type_textview, "field 'typeTv'");
        target.typeTv = finder.castView(view, R.id.csp_post_type_textview, "field 'typeTv'");
        view = finder.findRequiredView(source, R.id.csp_title_textview, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.csp_title_textview, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.csp_date_textview, "field 'dateTv'");
        target.dateTv = finder.castView(view, R.id.csp_date_textview, "field 'dateTv'");
        view = finder.findRequiredView(source, R.id.csp_hashtag_textview, "field 'tagTv'");
        target.tagTv = finder.castView(view, R.id.csp_hashtag_textview, "field 'tagTv'");
        view = finder.findRequiredView(source, R.id.csp_description_textview, "field 'descriptionTv'");
        target.descriptionTv = finder.castView(view, R.id.csp_description_textview, "field 'descriptionTv'");
        view = finder.findRequiredView(source, R.id.csp_read_more_textview, "field 'readMoreTv'");
        target.readMoreTv = finder.castView(view, R.id.csp_read_more_textview, "field 'readMoreTv'");
        view = finder.findRequiredView(source, R.id.csp_youtube_container, "field 'youtubeCt'");
        target.youtubeCt = finder.castView(view, R.id.csp_youtube_container, "field 'youtubeCt'");
        // The player view is assigned here, and the container's constructor calls initialize on it
        // straight after binding, so this lookup must succeed before any player setup can run.
        view = finder.findRequiredView(source, R.id.csp_youtube_player, "field 'youTubePlayerView'");
        target.youTubePlayerView = finder.castView(view, R.id.csp_youtube_player, "field 'youTubePlayerView'");
        // The overlay field is declared as a plain View, so the found view is stored directly with
        // no castView step; any widget class in the layout is accepted for this id.
        view = finder.findRequiredView(source, R.id.csp_youtube_overlay, "field 'youtubeOverlay'");
        target.youtubeOverlay = view;
        view = finder.findRequiredView(source, R.id.csp_sound_button_container, "field 'soundLayout'");
        target.soundLayout = finder.castView(view, R.id.csp_sound_button_container, "field 'soundLayout'");
        view = finder.findRequiredView(source, R.id.csp_play_button, "field 'playButon'");
        target.playButon = finder.castView(view, R.id.csp_play_button, "field 'playButon'");
        view = finder.findRequiredView(source, R.id.csp_current_time_textview, "field 'currentTimeTv'");
        target.currentTimeTv = finder.castView(view, R.id.csp_current_time_textview, "field 'currentTimeTv'");
        view = finder.findRequiredView(source, R.id.csp_sound_progressview, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.csp_sound_progressview, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.csp_seekbar_progressbar, "field 'seekBarProgressBar'");
        target.seekBarProgressBar = finder.castView(view, R.id.csp_seekbar_progressbar, "field 'seekBarProgressBar'");
        view = finder.findRequiredView(source, R.id.csp_total_time_textview, "field 'totalTimeTv'");
        target.totalTimeTv = finder.castView(view, R.id.csp_total_time_textview, "field 'totalTimeTv'");
        view = finder.findRequiredView(source, R.id.csp_looping_button, "field 'loopingBt'");
        target.loopingBt = finder.castView(view, R.id.csp_looping_button, "field 'loopingBt'");
        view = finder.findRequiredView(source, R.id.csp_spict_imageview, "field 'spictIv'");
        target.spictIv = finder.castView(view, R.id.csp_spict_imageview, "field 'spictIv'");
        view = finder.findRequiredView(source, R.id.csp_video_view, "field 'videoV'");
        target.videoV = finder.castView(view, R.id.csp_video_view, "field 'videoV'");
        view = finder.findRequiredView(source, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
        target.videoPlayIv = finder.castView(view, R.id.csp_video_play_imageview, "field 'videoPlayIv'");
        view = finder.findRequiredView(source, R.id.csp_pano_container, "field 'panoCt'");
        target.panoCt = finder.castView(view, R.id.csp_pano_container, "field 'panoCt'");
        view = finder.findRequiredView(source, R.id.csp_pano_imageview, "field 'panoIv'");
        target.panoIv = finder.castView(view, R.id.csp_pano_imageview, "field 'panoIv'");
        view = finder.findRequiredView(source, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
        target.panoVideoPlayerIv = finder.castView(view, R.id.csp_pano_video_play_imageview, "field 'panoVideoPlayerIv'");
        // Same as the YouTube overlay: the pano click overlay is typed as View, so whatever view
        // the layout puts at this id is stored without a cast.
        view = finder.findRequiredView(source, R.id.csp_pano_clickable_overlay, "field 'panoClickOverlay'");
        target.panoClickOverlay = view;
        view = finder.findRequiredView(source, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
        target.panoProgressIv = finder.castView(view, R.id.csp_pano_progress_imageview, "field 'panoProgressIv'");
        view = finder.findRequiredView(source, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
        target.panoWatermarkIv = finder.castView(view, R.id.csp_pano_watermark_imageview, "field 'panoWatermarkIv'");
        view = finder.findRequiredView(source, R.id.csp_main_imageview_container, "field 'mainIvCt'");
        target.mainIvCt = finder.castView(view, R.id.csp_main_imageview_container, "field 'mainIvCt'");
        view = finder.findRequiredView(source, R.id.csp_main_imageview, "field 'mainIv'");
        target.mainIv = finder.castView(view, R.id.csp_main_imageview, "field 'mainIv'");
        view = finder.findRequiredView(source, R.id.csp_looping_imageview, "field 'loopingIv'");
        target.loopingIv = finder.castView(view, R.id.csp_looping_imageview, "field 'loopingIv'");
        view = finder.findRequiredView(source, R.id.csp_link_preview, "field 'linkPreview'");
        target.linkPreview = finder.castView(view, R.id.csp_link_preview, "field 'linkPreview'");
        view = finder.findRequiredView(source, R.id.csp_like_button, "field 'likeBt'");
        target.likeBt = finder.castView(view, R.id.csp_like_button, "field 'likeBt'");
        view = finder.findRequiredView(source, R.id.csp_liked_button, "field 'likedBt'");
        target.likedBt = finder.castView(view, R.id.csp_liked_button, "field 'likedBt'");
        view = finder.findRequiredView(source, R.id.csp_comment_button, "field 'commentBt'");
        target.commentBt = finder.castView(view, R.id.csp_comment_button, "field 'commentBt'");
        view = finder.findRequiredView(source, R.id.csp_overflow_button, "field 'menuBt'");
        target.menuBt = finder.castView(view, R.id.csp_overflow_button, "field 'menuBt'");
        view = finder.findRequiredView(source, R.id.csp_top_more, "field 'topMore'");
        target.topMore = finder.castView(view, R.id.csp_top_more, "field 'topMore'");
        view = finder.findRequiredView(source, R.id.csp_uploading_cover, "field 'uploadingCover'");
        target.uploadingCover = finder.castView(view, R.id.csp_uploading_cover, "field 'uploadingCover'");
        view = finder.findRequiredView(source, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
        target.uploadingProgressbar = finder.castView(view, R.id.csp_uploading_progressbar, "field 'uploadingProgressbar'");
        view = finder.findRequiredView(source, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
        target.uploadingProgressSpinner = finder.castView(view, R.id.csp_uploading_spinner, "field 'uploadingProgressSpinner'");
        view = finder.findRequiredView(source, R.id.csp_uploading_container, "field 'uploadingCt'");
        target.uploadingCt = finder.castView(view, R.id.csp_uploading_container, "field 'uploadingCt'");
        view = finder.findRequiredView(source, R.id.csp_uploading_textview, "field 'uploadingTv'");
        target.uploadingTv = finder.castView(view, R.id.csp_uploading_textview, "field 'uploadingTv'");
        view = finder.findRequiredView(source, R.id.csp_reupload_container, "field 'reuploadCt'");
        target.reuploadCt = finder.castView(view, R.id.csp_reupload_container, "field 'reuploadCt'");
        view = finder.findRequiredView(source, R.id.csp_reupload_textview, "field 'reuploadTv'");
        target.reuploadTv = finder.castView(view, R.id.csp_reupload_textview, "field 'reuploadTv'");
        // Last lookup; reaching the end means every id listed above was present in the layout and
        // of a compatible type.
        view = finder.findRequiredView(source, R.id.csp_cancel_reupload_imageview, "field 'cancelReuploadIv'");
        target.cancelReuploadIv = finder.castView(view, R.id.csp_cancel_reupload_imageview, "field 'cancelReuploadIv'");
    }

    /**
     * Reverses bind by dropping each view reference from the target, so the container no longer
     * holds the row's views after it is called. It does not touch the non-view fields such as
     * share, mVrLibrary or the YouTube player.
     */
    @Override
    public void unbind(T target) {
        // Fields are cleared in the same order they were bound; order does not matter here because
        // each line only writes null.
        target.profileIv = null;
        target.nameTv = null;
        target.buildSpeakTv = null;
        target.typeTv = null;
        target.titleTv = null;
        target.dateTv = null;
        target.tagTv = null;
        target.descriptionTv = null;
        target.readMoreTv = null;
        target.youtubeCt = null;
        target.youTubePlayerView = null;
        target.youtubeOverlay = null;
        target.soundLayout = null;
        target.playButon = null;
        target.currentTimeTv = null;
        target.progressBar = null;
        target.seekBarProgressBar = null;
        target.totalTimeTv = null;
        target.loopingBt = null;
        target.spictIv = null;
        target.videoV = null;
        target.videoPlayIv = null;
        target.panoCt = null;
        target.panoIv = null;
        target.panoVideoPlayerIv = null;
        target.panoClickOverlay = null;
        target.panoProgressIv = null;
        target.panoWatermarkIv = null;
        target.mainIvCt = null;
        target.mainIv = null;
        target.loopingIv = null;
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
        target.uploadingTv = null;
        target.reuploadCt = null;
        target.reuploadTv = null;
        target.cancelReuploadIv = null;
    }
}
