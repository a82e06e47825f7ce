/*
 * Wires the views of one review layout into the fields of a ContainerReview and clears them again.
 * bind looks up sixteen view ids in the source through the ButterKnife finder and assigns each
 * result to the field of the same name. unbind sets those same sixteen fields to null. The quoted
 * field names are used in the finder's error messages.
 */
package com.wellanex.onthego.general;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ContainerReview$$ViewBinder<T extends com.wellanex.onthego.general.ContainerReview> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception naming the field when an id is not found in source, so
   * every one of these views must exist in the layout. castView then converts the found View to
   * the field's declared type, for example ImageView for profileIv.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.profileIv = finder.castView((View) finder.findRequiredView(source, R.id.cr_profile_imageview, "field 'profileIv'"), R.id.cr_profile_imageview, "field 'profileIv'");
    target.contentTv = finder.castView((View) finder.findRequiredView(source, R.id.cr_content_textview, "field 'contentTv'"), R.id.cr_content_textview, "field 'contentTv'");
    target.photoIv = finder.castView((View) finder.findRequiredView(source, R.id.cr_photo_imageview, "field 'photoIv'"), R.id.cr_photo_imageview, "field 'photoIv'");
    target.emoticonCt = finder.castView((View) finder.findRequiredView(source, R.id.cr_emoticon_container, "field 'emoticonCt'"), R.id.cr_emoticon_container, "field 'emoticonCt'");
    target.emoticonIv = finder.castView((View) finder.findRequiredView(source, R.id.cr_emoticon_imageview, "field 'emoticonIv'"), R.id.cr_emoticon_imageview, "field 'emoticonIv'");
    target.mediaContainer = finder.castView((View) finder.findRequiredView(source, R.id.cr_media_layout, "field 'mediaContainer'"), R.id.cr_media_layout, "field 'mediaContainer'");
    target.playBt = finder.castView((View) finder.findRequiredView(source, R.id.cr_play_button, "field 'playBt'"), R.id.cr_play_button, "field 'playBt'");
    target.seekBar = finder.castView((View) finder.findRequiredView(source, R.id.cr_seekbar, "field 'seekBar'"), R.id.cr_seekbar, "field 'seekBar'");
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.cr_seekbar_progressbar, "field 'progressBar'"), R.id.cr_seekbar_progressbar, "field 'progressBar'");
    target.stopBt = finder.castView((View) finder.findRequiredView(source, R.id.cr_stop_button, "field 'stopBt'"), R.id.cr_stop_button, "field 'stopBt'");
    target.linkPreview = finder.castView((View) finder.findRequiredView(source, R.id.cr_link_preview, "field 'linkPreview'"), R.id.cr_link_preview, "field 'linkPreview'");
    target.dateTv = finder.castView((View) finder.findRequiredView(source, R.id.cr_date_textview, "field 'dateTv'"), R.id.cr_date_textview, "field 'dateTv'");
    target.likeIv = finder.castView((View) finder.findRequiredView(source, R.id.cr_like_imageview, "field 'likeIv'"), R.id.cr_like_imageview, "field 'likeIv'");
    target.likedTv = finder.castView((View) finder.findRequiredView(source, R.id.cr_liked_textview, "field 'likedTv'"), R.id.cr_liked_textview, "field 'likedTv'");
    target.replyTv = finder.castView((View) finder.findRequiredView(source, R.id.cr_reply_textview, "field 'replyTv'"), R.id.cr_reply_textview, "field 'replyTv'");
    // bottomBorder is declared as a plain View, so the found view is assigned without a castView
    // step.
    target.bottomBorder = (View) finder.findRequiredView(source, R.id.cr_bottom_border, "field 'bottomBorder'");
  }

  /**
   * Nulls every field that bind set, so the target no longer refers to the views. The views
   * themselves are left unchanged.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.contentTv = null;
    target.photoIv = null;
    target.emoticonCt = null;
    target.emoticonIv = null;
    target.mediaContainer = null;
    target.playBt = null;
    target.seekBar = null;
    target.progressBar = null;
    target.stopBt = null;
    target.linkPreview = null;
    target.dateTv = null;
    target.likeIv = null;
    target.likedTv = null;
    target.replyTv = null;
    target.bottomBorder = null;
  }
}
