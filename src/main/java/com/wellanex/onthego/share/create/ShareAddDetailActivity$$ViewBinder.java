/*
 * Connects a ShareAddDetailActivity instance to the widgets of its view tree by id and routes
 * their taps to the activity's handler methods. bind looks up each id under the given source and
 * casts the view into the matching field of the target. Where a handler is named, bind also
 * attaches a debouncing click listener; unbind later clears the same fields. bind has to run
 * before the activity reads any of these fields, and unbind only after it stops using them.
 * Several handlers are shared by more than one view, so a handler cannot tell which widget fired
 * unless it is passed the view.
 */
package com.wellanex.onthego.share.create;

import android.opengl.GLSurfaceView;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.wellanex.onthego.lecture.LectureAddLinkPreview;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

/**
 * The type bound T lets the same binder serve ShareAddDetailActivity or any subclass, because
 * every assignment goes through fields declared on the base activity.
 */
public class ShareAddDetailActivity$$ViewBinder<T extends ShareAddDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws instead of returning null when the id is
   * absent under source. A layout missing any of these ids therefore fails here, not later with a
   * null field. The quoted string names the field or method and is used only in that error
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each click listener is attached right after its own
    // lookup and before the next reassignment, so moving a setOnClickListener below a later
    // findRequiredView would wire the handler to the wrong widget.
    View view;
    view = finder.findRequiredView(source, R.id.asad_profile_imageview, "field 'profileIv'");
    // castView checks the found view against the field's declared type. Changing the layout
    // element's type without changing the field makes bind fail with the given description.
    target.profileIv = finder.castView(view, R.id.asad_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.asad_class_imageview, "field 'classIv' and method 'onClassSelectionClick'");
    target.classIv = finder.castView(view, R.id.asad_class_imageview, "field 'classIv'");
    // DebouncingOnClickListener drops further clicks that arrive while a click is still being
    // handled, so a quick double tap calls onClassSelectionClick once. The listener captures the
    // final target, so it keeps calling this activity instance even after unbind nulls the fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClassSelectionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_lingo_finder_imageview, "field 'finderIv'");
    target.finderIv = finder.castView(view, R.id.asad_lingo_finder_imageview, "field 'finderIv'");
    // This icon only leads to onAddPhotoClick. The camera and library choices are wired separately
    // below to startCamera and startGallery.
    view = finder.findRequiredView(source, R.id.asad_add_photo_imageview, "field 'choosePhotoIv' and method 'onAddPhotoClick'");
    target.choosePhotoIv = finder.castView(view, R.id.asad_add_photo_imageview, "field 'choosePhotoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_add_pano_imageview, "field 'choosePanoIv' and method 'startPanoGallery'");
    target.choosePanoIv = finder.castView(view, R.id.asad_add_pano_imageview, "field 'choosePanoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startPanoGallery();
      }
    });
    // showRecordingView is also bound to the edit-sound icon below, so the same recording panel
    // opens whether a sound is being added or edited.
    view = finder.findRequiredView(source, R.id.asad_add_sound_imageview, "field 'addSoundIv' and method 'showRecordingView'");
    target.addSoundIv = finder.castView(view, R.id.asad_add_sound_imageview, "field 'addSoundIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showRecordingView();
      }
    });
    // onAddVideoClick is the entry point, while the take-video, library and cancel buttons of the
    // video menu are bound further down to their own handlers.
    view = finder.findRequiredView(source, R.id.asad_add_video_imageview, "field 'addVideoIv' and method 'onAddVideoClick'");
    target.addVideoIv = finder.castView(view, R.id.asad_add_video_imageview, "field 'addVideoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddVideoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_add_youtube_imageview, "field 'addYoutubeIv' and method 'onAddYoutubeClick'");
    target.addYoutubeIv = finder.castView(view, R.id.asad_add_youtube_imageview, "field 'addYoutubeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddYoutubeClick();
      }
    });
    // chooseTheme is reachable from three views: this notebook icon, the added-sentence icon and
    // the add-theme icon.
    view = finder.findRequiredView(source, R.id.asad_share_add_notebook_imageview, "field 'shareAddNotebookIv' and method 'chooseTheme'");
    target.shareAddNotebookIv = finder.castView(view, R.id.asad_share_add_notebook_imageview, "field 'shareAddNotebookIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chooseTheme();
      }
    });
    // Assigned without castView because the field takes the view as a plain View, so no type check
    // is done for this id.
    view = finder.findRequiredView(source, R.id.asad_title_border, "field 'mTitleBorder'");
    target.mTitleBorder = view;
    view = finder.findRequiredView(source, R.id.asad_title_edittext, "field 'mTitleEt'");
    target.mTitleEt = finder.castView(view, R.id.asad_title_edittext, "field 'mTitleEt'");
    view = finder.findRequiredView(source, R.id.asad_notebook_information_imageview, "field 'notebookInfoIv' and method 'onNotebookInfoClick'");
    target.notebookInfoIv = finder.castView(view, R.id.asad_notebook_information_imageview, "field 'notebookInfoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onNotebookInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_description_edittext, "field 'mDescriptionEt'");
    target.mDescriptionEt = finder.castView(view, R.id.asad_description_edittext, "field 'mDescriptionEt'");
    // shareSentenceCt is kept as a field so the activity can show or hide the added-sentence
    // block; its child icons are bound on their own just below.
    view = finder.findRequiredView(source, R.id.asad_share_sentence_container, "field 'shareSentenceCt'");
    target.shareSentenceCt = finder.castView(view, R.id.asad_share_sentence_container, "field 'shareSentenceCt'");
    // This is the second of the three chooseTheme triggers: tapping the already added sentence
    // reopens the same chooser.
    view = finder.findRequiredView(source, R.id.asad_share_sentence_added_imageview, "field 'shareSentenceAddedIv' and method 'chooseTheme'");
    target.shareSentenceAddedIv = finder.castView(view, R.id.asad_share_sentence_added_imageview, "field 'shareSentenceAddedIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chooseTheme();
      }
    });
    // onRemoveThemeClick takes no argument, so it has to work out what to remove from the
    // activity's own state.
    view = finder.findRequiredView(source, R.id.asad_remove_shared_sentence_imageview, "field 'removeShareIv' and method 'onRemoveThemeClick'");
    target.removeShareIv = finder.castView(view, R.id.asad_remove_shared_sentence_imageview, "field 'removeShareIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRemoveThemeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_add_theme_imageview, "field 'addThemeIv' and method 'chooseTheme'");
    target.addThemeIv = finder.castView(view, R.id.asad_add_theme_imageview, "field 'addThemeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chooseTheme();
      }
    });
    // Both menus are only stored as fields here; their buttons are bound later without fields, by
    // method only.
    view = finder.findRequiredView(source, R.id.asad_add_video_menu, "field 'mVideoMenu'");
    target.mVideoMenu = finder.castView(view, R.id.asad_add_video_menu, "field 'mVideoMenu'");
    view = finder.findRequiredView(source, R.id.asad_add_photo_menu, "field 'mPhotoMenu'");
    target.mPhotoMenu = finder.castView(view, R.id.asad_add_photo_menu, "field 'mPhotoMenu'");
    // mLinkPreview is cast to LectureAddLinkPreview, so the layout must declare that class for
    // this id.
    view = finder.findRequiredView(source, R.id.asad_link_preview, "field 'mLinkPreview'");
    target.mLinkPreview = finder.castView(view, R.id.asad_link_preview, "field 'mLinkPreview'");
    view = finder.findRequiredView(source, R.id.asad_sound_container, "field 'addedSoundCt'");
    target.addedSoundCt = finder.castView(view, R.id.asad_sound_container, "field 'addedSoundCt'");
    // onMediaClick is shared with the recording panel's play button (cr_play_button), and the
    // handler receives no hint of which one was pressed.
    view = finder.findRequiredView(source, R.id.asad_play_sound_imageview, "field 'playSoundIv' and method 'onMediaClick'");
    target.playSoundIv = finder.castView(view, R.id.asad_play_sound_imageview, "field 'playSoundIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onMediaClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_video_indicator, "field 'videoIndicator'");
    target.videoIndicator = finder.castView(view, R.id.asad_video_indicator, "field 'videoIndicator'");
    // The panorama container, its video indicator and its image are separate fields, so the
    // activity can show the indicator on top of the image independently.
    view = finder.findRequiredView(source, R.id.asad_pano_image_container, "field 'panoCt'");
    target.panoCt = finder.castView(view, R.id.asad_pano_image_container, "field 'panoCt'");
    view = finder.findRequiredView(source, R.id.asad_pano_video_indicator, "field 'panoVideoIndicatorIv'");
    target.panoVideoIndicatorIv = finder.castView(view, R.id.asad_pano_video_indicator, "field 'panoVideoIndicatorIv'");
    view = finder.findRequiredView(source, R.id.asad_pano_imageview, "field 'panoIv'");
    target.panoIv = finder.castView(view, R.id.asad_pano_imageview, "field 'panoIv'");
    view = finder.findRequiredView(source, R.id.asad_youtube_container, "field 'youtubeCt'");
    target.youtubeCt = finder.castView(view, R.id.asad_youtube_container, "field 'youtubeCt'");
    // Cast to the YouTubePlayerView class from the androidyoutubeplayer library; a different
    // element type for this id makes bind fail.
    view = finder.findRequiredView(source, R.id.asad_youtube_playerview, "field 'youTubePlayerView'");
    target.youTubePlayerView = finder.castView(view, R.id.asad_youtube_playerview, "field 'youTubePlayerView'");
    // From here on, views are looked up only to attach handlers. No field keeps them, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.asad_cancel_video_menu_button, "method 'onCancelAddingVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCancelAddingVideo();
      }
    });
    // startCameraForVideo and startGalleryForVideo are the video counterparts of startCamera and
    // startGallery bound below.
    view = finder.findRequiredView(source, R.id.asad_take_video_button, "method 'startCameraForVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startCameraForVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_choose_video_from_library_button, "method 'startGalleryForVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startGalleryForVideo();
      }
    });
    // cancelAddingPhoto belongs to the photo menu and is distinct from cancelPhoto, which removes
    // a photo already placed in a slot.
    view = finder.findRequiredView(source, R.id.asad_cancel_menu_button, "method 'cancelAddingPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelAddingPhoto();
      }
    });
    // onAddTagClick has no field, so the tag icon cannot be shown, hidden or restyled through this
    // binder.
    view = finder.findRequiredView(source, R.id.asad_add_tag_imageview, "method 'onAddTagClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddTagClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_take_photo_button, "method 'startCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_choose_from_libray_button, "method 'startGallery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startGallery();
      }
    });
    // All four slot cancel buttons call cancelPhoto with the tapped view v, and that view is how
    // the handler tells slot one from slot four. Calling it without v would leave no way to pick
    // the slot.
    view = finder.findRequiredView(source, R.id.asad_first_image_cancel, "method 'cancelPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelPhoto(v);
      }
    });
    view = finder.findRequiredView(source, R.id.asad_second_image_cancel, "method 'cancelPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelPhoto(v);
      }
    });
    view = finder.findRequiredView(source, R.id.asad_third_image_cancel, "method 'cancelPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelPhoto(v);
      }
    });
    view = finder.findRequiredView(source, R.id.asad_fourth_image_cancel, "method 'cancelPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelPhoto(v);
      }
    });
    // cancelPano and cancelYoutube take no view because there is a single panorama and a single
    // YouTube attachment.
    view = finder.findRequiredView(source, R.id.asad_pano_image_cancel, "method 'cancelPano'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelPano();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_youtube_cancel, "method 'cancelYoutube'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelYoutube();
      }
    });
    // This is the second binding of showRecordingView, matching the one on addSoundIv.
    view = finder.findRequiredView(source, R.id.asad_edit_sound_imageview, "method 'showRecordingView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showRecordingView();
      }
    });
    // Ids prefixed cr_ and csr_ are for the recording panel but are still searched under the same
    // source. That panel must therefore already be part of this activity's view tree when bind
    // runs, or bind throws.
    view = finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelAudio();
      }
    });
    // doneRecording and cancelAudio close the recording panel along different paths;
    // cancelAddedSound below is separate and removes a sound already attached.
    view = finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.doneRecording();
      }
    });
    // The whole button container, not the inner button, receives the tap, so any touch inside it
    // reaches onRecordingClick.
    view = finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRecordingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.csr_reset_textview, "method 'onResetClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onResetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.asad_sound_cancel_imageview, "method 'cancelAddedSound'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancelAddedSound();
      }
    });
    // This is the second binding of onMediaClick; see playSoundIv above.
    view = finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onMediaClick();
      }
    });
    // The four photo slot containers are collected in fixed order, first to fourth, so index 0 is
    // the first slot and index 3 the fourth. Every entry is required, so a layout with fewer than
    // four slots fails bind.
    target.mPhotoContainers = ButterKnife.Finder.arrayOf(
        finder.<RelativeLayout>findRequiredView(source, R.id.asad_first_image_container, "field 'mPhotoContainers'"),
        finder.<RelativeLayout>findRequiredView(source, R.id.asad_second_image_container, "field 'mPhotoContainers'"),
        finder.<RelativeLayout>findRequiredView(source, R.id.asad_third_image_container, "field 'mPhotoContainers'"),
        finder.<RelativeLayout>findRequiredView(source, R.id.asad_fourth_image_container, "field 'mPhotoContainers'")
    );
    // The image views are listed in the same order as mPhotoContainers, so the same index in both
    // arrays refers to the same slot. For example, index 2 is the third container and the third
    // imageview.
    target.mPhotoImageViews = ButterKnife.Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.asad_first_imageview, "field 'mPhotoImageViews'"),
        finder.<ImageView>findRequiredView(source, R.id.asad_second_imageview, "field 'mPhotoImageViews'"),
        finder.<ImageView>findRequiredView(source, R.id.asad_third_imageview, "field 'mPhotoImageViews'"),
        finder.<ImageView>findRequiredView(source, R.id.asad_fourth_imageview, "field 'mPhotoImageViews'")
    );
  }

  /**
   * Sets every field assigned in bind back to null, including both arrays, so the activity stops
   * holding the views through these fields. Click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.classIv = null;
    target.finderIv = null;
    target.choosePhotoIv = null;
    target.choosePanoIv = null;
    target.addSoundIv = null;
    target.addVideoIv = null;
    target.addYoutubeIv = null;
    target.shareAddNotebookIv = null;
    target.mTitleBorder = null;
    target.mTitleEt = null;
    target.notebookInfoIv = null;
    target.mDescriptionEt = null;
    target.shareSentenceCt = null;
    target.shareSentenceAddedIv = null;
    target.removeShareIv = null;
    target.addThemeIv = null;
    target.mVideoMenu = null;
    target.mPhotoMenu = null;
    target.mLinkPreview = null;
    target.addedSoundCt = null;
    target.playSoundIv = null;
    target.videoIndicator = null;
    target.panoCt = null;
    target.panoVideoIndicatorIv = null;
    target.panoIv = null;
    target.youtubeCt = null;
    target.youTubePlayerView = null;
    // The arrays are cleared as whole references, and their elements are left untouched.
    target.mPhotoContainers = null;
    target.mPhotoImageViews = null;
  }
}
