/*
 * Connects EditBotActivity's views to its fields and handlers. bind finds the name field, the
 * photo image and the delete text in source through the finder, stores the first two in the target
 * and sends text changes and clicks to the target's handlers. unbind clears the two stored fields.
 */
package com.wellanex.onthego.lingo.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class EditBotActivity$$ViewBinder<T extends EditBotActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the method, so a failure to find this view
    // reports what needed it.
    view = finder.findRequiredView(source, R.id.aeb_bot_name_edittext, "field 'nameEt' and method 'onNameChange'");
    target.nameEt = finder.castView(view, R.id.aeb_bot_name_edittext, "field 'nameEt'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards; the CharSequence is cast to the Editable that onNameChange
        // takes, and the other two callbacks do nothing.
        target.onNameChange(finder.<Editable>castParam(p0, "onTextChanged", 0, "onNameChange", 0));
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    view = finder.findRequiredView(source, R.id.aeb_add_photo_imageview, "field 'photoIv' and method 'onPhotoClick'");
    target.photoIv = finder.castView(view, R.id.aeb_add_photo_imageview, "field 'photoIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClick();
      }
    });
    // The delete view gets only a click listener and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.aeb_delete_textview, "method 'onDeleteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.nameEt = null;
    target.photoIv = null;
  }
}
