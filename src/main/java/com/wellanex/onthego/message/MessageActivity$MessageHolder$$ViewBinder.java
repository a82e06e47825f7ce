/*
 * Binds the views that every chat message row shares: ten single fields, debounced click handlers
 * for the photo, the link preview and the sound-play area, and a six-element containers array. The
 * sent and received binders extend this class and call this bind before their own lookups, so
 * these fields are set first.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MessageActivity$MessageHolder$$ViewBinder<T extends com.wellanex.onthego.message.MessageActivity.MessageHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each content view is looked up once here for its field and again below for containers, so
    // both references point at the same view.
    view = finder.findRequiredView(source, R.id.cm_emoticon_imageview, "field 'emoticonIv'");
    target.emoticonIv = finder.castView(view, R.id.cm_emoticon_imageview, "field 'emoticonIv'");
    view = finder.findRequiredView(source, R.id.cm_sound_container, "field 'soundCt'");
    target.soundCt = finder.castView(view, R.id.cm_sound_container, "field 'soundCt'");
    view = finder.findRequiredView(source, R.id.cm_sound_play_imageview, "field 'playSoundIv'");
    target.playSoundIv = finder.castView(view, R.id.cm_sound_play_imageview, "field 'playSoundIv'");
    view = finder.findRequiredView(source, R.id.cm_sound_time_textview, "field 'soundTimeTv'");
    target.soundTimeTv = finder.castView(view, R.id.cm_sound_time_textview, "field 'soundTimeTv'");
    view = finder.findRequiredView(source, R.id.cm_transcribed_container, "field 'transcribedCt'");
    target.transcribedCt = finder.castView(view, R.id.cm_transcribed_container, "field 'transcribedCt'");
    view = finder.findRequiredView(source, R.id.cm_transcribed_textview, "field 'transcribedTv'");
    target.transcribedTv = finder.castView(view, R.id.cm_transcribed_textview, "field 'transcribedTv'");
    // The photo view is stored and clickable from one lookup, so the field and the tap target are
    // always the same view.
    view = finder.findRequiredView(source, R.id.cm_photo_imageview, "field 'photoIv' and method 'onPhotoClick'");
    target.photoIv = finder.castView(view, R.id.cm_photo_imageview, "field 'photoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cm_link_preview, "field 'linkPreview' and method 'onLinkClick'");
    target.linkPreview = finder.castView(view, R.id.cm_link_preview, "field 'linkPreview'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLinkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cm_message_container, "field 'messageCt'");
    target.messageCt = finder.castView(view, R.id.cm_message_container, "field 'messageCt'");
    view = finder.findRequiredView(source, R.id.cm_message_textview, "field 'messageTv'");
    target.messageTv = finder.castView(view, R.id.cm_message_textview, "field 'messageTv'");
    // The sound-play container has no field. It is looked up only to route taps to onSoundClick.
    view = finder.findRequiredView(source, R.id.cm_sound_play_container, "method 'onSoundClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSoundClick();
      }
    });
    // containers lists the six top-level content views in a fixed order. The holder hides all of
    // them before showing what a message carries, so a new content view has to be added both here
    // and to the holder's Bind annotation.
    target.containers = ButterKnife.Finder.arrayOf(new View[]{
        (View) finder.findRequiredView(source, R.id.cm_emoticon_imageview, "field 'containers'"),
        (View) finder.findRequiredView(source, R.id.cm_sound_container, "field 'containers'"),
        (View) finder.findRequiredView(source, R.id.cm_transcribed_container, "field 'containers'"),
        (View) finder.findRequiredView(source, R.id.cm_photo_imageview, "field 'containers'"),
        (View) finder.findRequiredView(source, R.id.cm_link_preview, "field 'containers'"),
        (View) finder.findRequiredView(source, R.id.cm_message_container, "field 'containers'")});
  }

  /**
   * Clears every field, including the array. The listeners installed by bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.emoticonIv = null;
    target.soundCt = null;
    target.playSoundIv = null;
    target.soundTimeTv = null;
    target.transcribedCt = null;
    target.transcribedTv = null;
    target.photoIv = null;
    target.linkPreview = null;
    target.messageCt = null;
    target.messageTv = null;
    target.containers = null;
  }
}
