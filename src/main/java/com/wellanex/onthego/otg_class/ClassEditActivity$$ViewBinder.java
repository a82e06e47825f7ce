/*
 * Connects the class-editing screen to its layout. bind looks up each view by id, stores nine of
 * them in the activity's fields, and attaches listeners that pass switch changes and clicks on to
 * the activity's handler methods. unbind clears those fields again. bind must run before the
 * activity uses any of the fields, and the activity's handlers read each switch's state themselves
 * rather than taking it from the listener.
 */
package com.wellanex.onthego.otg_class;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassEditActivity$$ViewBinder<T extends ClassEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view and casts it to the field's declared type. If the id is missing
    // from the layout, findRequiredView fails at bind time and quotes this description in its
    // error.
    view = finder.findRequiredView(source, R.id.ace_profile_imageview, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.ace_profile_imageview, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.ace_class_name_edittext, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.ace_class_name_edittext, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.ace_bio_edittext, "field 'bioEt'");
    target.bioEt = finder.castView(view, R.id.ace_bio_edittext, "field 'bioEt'");
    // This listener fires on taps and also on setChecked calls that change the state. The
    // isChecked argument is dropped because onAutoApproveChange reads autoApproveSw directly.
    view = finder.findRequiredView(source, R.id.ace_auto_approve_switch, "field 'autoApproveSw' and method 'onAutoApproveChange'");
    target.autoApproveSw = finder.castView(view, R.id.ace_auto_approve_switch, "field 'autoApproveSw'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onAutoApproveChange();
        }
      });
    // Same pattern as the auto-approve switch: every state change, including one made from code,
    // reaches onDisableJoinRequestChange.
    view = finder.findRequiredView(source, R.id.ace_disable_join_request_switch, "field 'disableJoinSw' and method 'onDisableJoinRequestChange'");
    target.disableJoinSw = finder.castView(view, R.id.ace_disable_join_request_switch, "field 'disableJoinSw'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onDisableJoinRequestChange();
        }
      });
    // publicSw forwards to onPublicChange the same way. The activity treats this switch as checked
    // when the class is hidden.
    view = finder.findRequiredView(source, R.id.ace_public_switch, "field 'publicSw' and method 'onPublicChange'");
    target.publicSw = finder.castView(view, R.id.ace_public_switch, "field 'publicSw'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onPublicChange();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_lock_textview, "field 'lockTv' and method 'onLockChange'");
    target.lockTv = finder.castView(view, R.id.ace_lock_textview, "field 'lockTv'");
    // The text views use ButterKnife's debouncing listener, which calls doClick and suppresses
    // rapid repeat clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onLockChange();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_visibility_textview, "field 'visibilityTv' and method 'onVisivilityChange'");
    target.visibilityTv = finder.castView(view, R.id.ace_visibility_textview, "field 'visibilityTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onVisivilityChange();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_delete_textview, "field 'deleteTv' and method 'onDeleteClick'");
    target.deleteTv = finder.castView(view, R.id.ace_delete_textview, "field 'deleteTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onDeleteClick();
        }
      });
    // From here on the views are click targets only: each gets a handler, but no field keeps a
    // reference to the view.
    view = finder.findRequiredView(source, R.id.ace_edit_photo_imageview, "method 'onChangePhotoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onChangePhotoClick();
        }
      });
    // A click on the root container goes to onClearFocusClick, which hides the keyboard and
    // removes focus from the two text fields.
    view = finder.findRequiredView(source, R.id.ace_container, "method 'onClearFocusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onClearFocusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_auto_approve_container, "method 'onAutoApproveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onAutoApproveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_disable_join_request_container, "method 'onDisableJoinRequestClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onDisableJoinRequestClick();
        }
      });
    view = finder.findRequiredView(source, R.id.ace_public_container, "method 'onPublicClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onPublicClick();
        }
      });
  }

  /**
   * Only the nine field references are cleared. The listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.profileIv = null;
    target.nameEt = null;
    target.bioEt = null;
    target.autoApproveSw = null;
    target.disableJoinSw = null;
    target.publicSw = null;
    target.lockTv = null;
    target.visibilityTv = null;
    target.deleteTv = null;
  }
}
