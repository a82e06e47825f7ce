/*
 * Wires the create-notebook screen's views into fields of the target activity and routes their
 * clicks to its handlers. bind finds each required view by id in the source and casts it into the
 * matching field. For the clickable views it also attaches a debouncing listener that calls the
 * target's method. unbind nulls every field that bind set. bind must run before any of these
 * fields is read, and a required lookup fails when the id is absent from the layout.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * Typed on T so any CreateNotebookActivity subclass binds through the same lookups.
 */
public class CreateNotebookActivity$$ViewBinder<T extends CreateNotebookActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears only in the error raised when the view is missing; this one
    // view receives both a field and a click handler.
    view = finder.findRequiredView(source, R.id.acn_profile_imageview, "field 'profileIv' and method 'onImageSelectClick'");
    target.profileIv = finder.castView(view, R.id.acn_profile_imageview, "field 'profileIv'");
    // The debouncing listener ignores a second click arriving before the first is handled, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageSelectClick();
      }
    });
    view = finder.findRequiredView(source, R.id.acn_top_message_textview, "field 'topMessageTv'");
    target.topMessageTv = finder.castView(view, R.id.acn_top_message_textview, "field 'topMessageTv'");
    view = finder.findRequiredView(source, R.id.acn_title_edittext, "field 'titleEt'");
    target.titleEt = finder.castView(view, R.id.acn_title_edittext, "field 'titleEt'");
    view = finder.findRequiredView(source, R.id.acn_only_for_me_textview, "field 'onlyForMeTv' and method 'onVisibilityChange'");
    target.onlyForMeTv = finder.castView(view, R.id.acn_only_for_me_textview, "field 'onlyForMeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onVisibilityChange can tell the two toggle labels apart
        // by id.
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acn_share_textview, "field 'shareTv' and method 'onVisibilityChange'");
    target.shareTv = finder.castView(view, R.id.acn_share_textview, "field 'shareTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisibilityChange(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.acn_target_textview, "field 'targetTv'");
    target.targetTv = finder.castView(view, R.id.acn_target_textview, "field 'targetTv'");
    view = finder.findRequiredView(source, R.id.acn_remove_target_imageview, "field 'removeTargetIv' and method 'onRemoveTargetClick'");
    target.removeTargetIv = finder.castView(view, R.id.acn_remove_target_imageview, "field 'removeTargetIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTargetClick();
      }
    });
    view = finder.findRequiredView(source, R.id.acn_delete_textview, "field 'deleteTv' and method 'onDeleteClick'");
    target.deleteTv = finder.castView(view, R.id.acn_delete_textview, "field 'deleteTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the views.
    target.profileIv = null;
    target.topMessageTv = null;
    target.titleEt = null;
    target.onlyForMeTv = null;
    target.shareTv = null;
    target.targetTv = null;
    target.removeTargetIv = null;
    target.deleteTv = null;
  }
}
