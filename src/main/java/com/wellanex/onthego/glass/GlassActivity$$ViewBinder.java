/*
 * Connects GlassActivity's layout to its fields and click handlers. bind looks up each view by id,
 * casts it to the type of the target field, and attaches debounced click listeners that call the
 * matching no-argument handler. Two of the handlers also receive the clicked view. Some views are
 * bound only as fields, some only for clicks, and some both ways, in which case one lookup serves
 * both. bind also gathers two view groups into arrays that the activity can show or hide together.
 * unbind nulls each field and array that bind assigned.
 */
package com.wellanex.onthego.glass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * The type bound T lets the binder assign GlassActivity's package-visible fields and call its
 * handler methods directly.
 */
public class GlassActivity$$ViewBinder<T extends GlassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A reused local that holds a looked-up view when the same view needs both a field cast and a
    // click listener, or a listener only.
    View view;
    // findRequiredView fails if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.ag_info_imageview, "field 'infoIv' and method 'onInfoClick'");
    // castView casts the view to the type of infoIv, and the description is reported if the view
    // is of another type.
    target.infoIv = finder.castView(view, R.id.ag_info_imageview, "field 'infoIv'");
    // DebouncingOnClickListener makes ButterKnife ignore rapid repeat clicks, so onInfoClick does
    // not run again for a burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInfoClick();
      }
    });
    // Views that take no click handler are looked up and cast in one expression without the local.
    target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_title_textview, "field 'titleTv'"), R.id.ag_title_textview, "field 'titleTv'");
    target.padCountTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_pad_count_textview, "field 'padCountTv'"), R.id.ag_pad_count_textview, "field 'padCountTv'");
    view = finder.findRequiredView(source, R.id.ag_nearby_imageview, "field 'nearbyIv' and method 'onNearbyClick'");
    target.nearbyIv = finder.castView(view, R.id.ag_nearby_imageview, "field 'nearbyIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNearbyClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_add_imageview, "field 'addIv' and method 'onGlassAddClick'");
    target.addIv = finder.castView(view, R.id.ag_add_imageview, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassAddClick();
      }
    });
    target.snapingCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_snapnig_contaienr, "field 'snapingCt'"), R.id.ag_snapnig_contaienr, "field 'snapingCt'");
    target.cameraView = finder.castView((View) finder.findRequiredView(source, R.id.ag_camera_view, "field 'cameraView'"), R.id.ag_camera_view, "field 'cameraView'");
    target.cameraViewOverlay = finder.castView((View) finder.findRequiredView(source, R.id.ag_camera_view_overlay, "field 'cameraViewOverlay'"), R.id.ag_camera_view_overlay, "field 'cameraViewOverlay'");
    target.collectedTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_collected_textview, "field 'collectedTv'"), R.id.ag_collected_textview, "field 'collectedTv'");
    // indicatorView is read through the local, but no listener is attached, so it is bound as a
    // field only.
    view = finder.findRequiredView(source, R.id.ag_indicator, "field 'indicatorView'");
    target.indicatorView = finder.castView(view, R.id.ag_indicator, "field 'indicatorView'");
    // ag_collect_textview is bound only for clicks and has no field, so the activity can reach it
    // only through onShowAllClick.
    view = finder.findRequiredView(source, R.id.ag_collect_textview, "method 'onShowAllClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowAllClick();
      }
    });
    // The block from here through glassPadRv binds the moving indicator, the pad view, its
    // swipe-refresh layout and the three pad lists as fields only.
    target.movingIndicatorTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_moving_indicator, "field 'movingIndicatorTv'"), R.id.ag_moving_indicator, "field 'movingIndicatorTv'");
    target.glassPadView = finder.castView((View) finder.findRequiredView(source, R.id.ag_pad_view, "field 'glassPadView'"), R.id.ag_pad_view, "field 'glassPadView'");
    target.swipeRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.ag_pad_swipe_refresh_layout, "field 'swipeRefreshLayout'"), R.id.ag_pad_swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.tagPadRv = finder.castView((View) finder.findRequiredView(source, R.id.ag_tag_pad_recyclerview, "field 'tagPadRv'"), R.id.ag_tag_pad_recyclerview, "field 'tagPadRv'");
    target.restPadRv = finder.castView((View) finder.findRequiredView(source, R.id.ag_rest_pad_recyclerview, "field 'restPadRv'"), R.id.ag_rest_pad_recyclerview, "field 'restPadRv'");
    target.glassPadRv = finder.castView((View) finder.findRequiredView(source, R.id.ag_pad_recyclerview, "field 'glassPadRv'"), R.id.ag_pad_recyclerview, "field 'glassPadRv'");
    // The like, collect, one-or-all and unbounce icons follow the same pattern: each is one
    // lookup, stored in its field and wired to its own handler.
    view = finder.findRequiredView(source, R.id.ag_like_imageview, "field 'likeIv' and method 'onLikeClick'");
    target.likeIv = finder.castView(view, R.id.ag_like_imageview, "field 'likeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLikeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_collect_imageview, "field 'collectIv' and method 'onCollectClick'");
    target.collectIv = finder.castView(view, R.id.ag_collect_imageview, "field 'collectIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCollectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_one_or_all_imageview, "field 'allOrOneIv' and method 'onToggleOneOrAllClick'");
    target.allOrOneIv = finder.castView(view, R.id.ag_one_or_all_imageview, "field 'allOrOneIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleOneOrAllClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_unbounce_imageview, "field 'unbounceIv' and method 'onUnbounceClick'");
    target.unbounceIv = finder.castView(view, R.id.ag_unbounce_imageview, "field 'unbounceIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnbounceClick();
      }
    });
    // waitTv is assigned the view with id ag_wait_container; castView accepts it as long as that
    // view's type fits the field.
    target.waitTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_wait_container, "field 'waitTv'"), R.id.ag_wait_container, "field 'waitTv'");
    target.waitProgressIv = finder.castView((View) finder.findRequiredView(source, R.id.ag_wait_progress_imageview, "field 'waitProgressIv'"), R.id.ag_wait_progress_imageview, "field 'waitProgressIv'");
    target.showAllCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_show_all_controls, "field 'showAllCt'"), R.id.ag_show_all_controls, "field 'showAllCt'");
    target.normalCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_normal_controls, "field 'normalCt'"), R.id.ag_normal_controls, "field 'normalCt'");
    target.themeRemoveCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_theme_remove_container, "field 'themeRemoveCt'"), R.id.ag_theme_remove_container, "field 'themeRemoveCt'");
    target.themeView = finder.castView((View) finder.findRequiredView(source, R.id.ag_theme_container, "field 'themeView'"), R.id.ag_theme_container, "field 'themeView'");
    target.locationTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_access_location_textivew, "field 'locationTv'"), R.id.ag_access_location_textivew, "field 'locationTv'");
    // accuracyCt is bound here as a field, and the same id is looked up again further down to
    // attach onRemoveAccuracyContainerClick.
    target.accuracyCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_accuracy_container, "field 'accuracyCt'"), R.id.ag_accuracy_container, "field 'accuracyCt'");
    target.accuracyTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_accuracy_textview, "field 'accuracyTv'"), R.id.ag_accuracy_textview, "field 'accuracyTv'");
    target.createdIv = finder.castView((View) finder.findRequiredView(source, R.id.ag_created_imageview, "field 'createdIv'"), R.id.ag_created_imageview, "field 'createdIv'");
    // chooseAddTypeCt is stored as a field; the cancel text view that follows has only a click
    // handler.
    view = finder.findRequiredView(source, R.id.ag_choose_add_type_container, "field 'chooseAddTypeCt'");
    target.chooseAddTypeCt = finder.castView(view, R.id.ag_choose_add_type_container, "field 'chooseAddTypeCt'");
    view = finder.findRequiredView(source, R.id.ag_cancel_add_textview, "method 'onGlassAddCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassAddCancel();
      }
    });
    // The two location-permission views are bound as fields, while their okay button is wired
    // further down for clicks only.
    target.locationPermissionCt = finder.castView((View) finder.findRequiredView(source, R.id.ag_location_permission_container, "field 'locationPermissionCt'"), R.id.ag_location_permission_container, "field 'locationPermissionCt'");
    target.locationPermissionTv = finder.castView((View) finder.findRequiredView(source, R.id.ag_location_permission_textview, "field 'locationPermissionTv'"), R.id.ag_location_permission_textview, "field 'locationPermissionTv'");
    view = finder.findRequiredView(source, R.id.ag_swipe_information_container, "field 'swipeInformationCt'");
    target.swipeInformationCt = finder.castView(view, R.id.ag_swipe_information_container, "field 'swipeInformationCt'");
    // The swipe-information okay button has no field; it only forwards clicks to
    // onSwipeInformationClick.
    view = finder.findRequiredView(source, R.id.ag_swipe_information_ok_textview, "method 'onSwipeInformationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwipeInformationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_location_permission_ok_textview, "method 'onPermissionOkayClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPermissionOkayClick();
      }
    });
    // ag_exit_imageview has no field of its own, but it is also one of the four entries of
    // viewsToBeHidden.
    view = finder.findRequiredView(source, R.id.ag_exit_imageview, "method 'onExitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_snap_imageview, "method 'onSnapClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSnapClick();
      }
    });
    // This view and ag_add_expression_notes_textview both call onGlassAddTypeClick and pass the
    // clicked view p0, so the handler can tell the two by the view.
    view = finder.findRequiredView(source, R.id.ag_add_any_notes_textview, "method 'onGlassAddTypeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassAddTypeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ag_add_expression_notes_textview, "method 'onGlassAddTypeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassAddTypeClick(p0);
      }
    });
    // The remaining views are wired for clicks only, each calling its own no-argument handler.
    view = finder.findRequiredView(source, R.id.ag_glass_type_info_imageview, "method 'onGlassTypeInfoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassTypeInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_add_from_notebook_textview, "method 'onGlassAddFromNotebookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassAddFromNotebookClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_list_imageview, "method 'onGlassListClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGlassListClick();
      }
    });
    // Second lookup of ag_accuracy_container, which attaches the click handler to the same view
    // already stored in accuracyCt.
    view = finder.findRequiredView(source, R.id.ag_accuracy_container, "method 'onRemoveAccuracyContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRemoveAccuracyContainerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_show_prev_container, "method 'onShowPrevPadClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPrevPadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_show_next_container, "method 'onShowNextPadClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowNextPadClick();
      }
    });
    // The swipe-maximize container, the stop icon and the exit text view all route to
    // onShowPadStopClick, so any of the three stops the pad display.
    view = finder.findRequiredView(source, R.id.ag_pad_swipe_maximize_container, "method 'onShowPadStopClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPadStopClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_stop_imageview, "method 'onShowPadStopClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPadStopClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ag_exit_textview, "method 'onShowPadStopClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowPadStopClick();
      }
    });
    // Groups four views into one array in argument order: info icon, title, exit icon, normal
    // controls. Each is looked up again here, and all but the exit icon are also held in their own
    // fields.
    target.viewsToBeHidden = ButterKnife.Finder.arrayOf(finder.<View>findRequiredView(source, R.id.ag_info_imageview, "field 'viewsToBeHidden'"), finder.<View>findRequiredView(source, R.id.ag_title_textview, "field 'viewsToBeHidden'"), finder.<View>findRequiredView(source, R.id.ag_exit_imageview, "field 'viewsToBeHidden'"), finder.<View>findRequiredView(source, R.id.ag_normal_controls, "field 'viewsToBeHidden'"));
    // Groups two views that have no individual fields, ag_show_border and ag_pad_rv_controls, so
    // they can be toggled together.
    target.viewsToBeShown = ButterKnife.Finder.arrayOf(finder.<View>findRequiredView(source, R.id.ag_show_border, "field 'viewsToBeShown'"), finder.<View>findRequiredView(source, R.id.ag_pad_rv_controls, "field 'viewsToBeShown'"));
  }

  /**
   * Nulls each view field and both arrays that bind assigned, so the target stops holding
   * references to them.
   */
  @Override public void unbind(T target) {
    target.infoIv = null;
    target.titleTv = null;
    target.padCountTv = null;
    target.nearbyIv = null;
    target.addIv = null;
    target.snapingCt = null;
    target.cameraView = null;
    target.cameraViewOverlay = null;
    target.collectedTv = null;
    target.indicatorView = null;
    target.movingIndicatorTv = null;
    target.glassPadView = null;
    target.swipeRefreshLayout = null;
    target.tagPadRv = null;
    target.restPadRv = null;
    target.glassPadRv = null;
    target.likeIv = null;
    target.collectIv = null;
    target.allOrOneIv = null;
    target.unbounceIv = null;
    target.waitTv = null;
    target.waitProgressIv = null;
    target.showAllCt = null;
    target.normalCt = null;
    target.themeRemoveCt = null;
    target.themeView = null;
    target.locationTv = null;
    target.accuracyCt = null;
    target.accuracyTv = null;
    target.createdIv = null;
    target.chooseAddTypeCt = null;
    target.locationPermissionCt = null;
    target.locationPermissionTv = null;
    target.swipeInformationCt = null;
    target.viewsToBeHidden = null;
    target.viewsToBeShown = null;
  }
}
