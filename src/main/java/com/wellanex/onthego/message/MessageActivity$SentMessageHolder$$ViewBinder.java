/*
 * Adds the outgoing-message status views to the shared message binding: the meta container, the
 * time, the read label and the sending icon are stored as fields with no click handlers. The
 * failed-message binder extends this class, so failed rows get these fields too.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class MessageActivity$SentMessageHolder$$ViewBinder<T extends com.wellanex.onthego.message.MessageActivity.SentMessageHolder> extends MessageActivity$MessageHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds the common content views first. All four lookups here are required, so the
    // sent-message layout must contain every one of these ids.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.csm_meta_container, "field 'metaCt'");
    target.metaCt = finder.castView(view, R.id.csm_meta_container, "field 'metaCt'");
    view = finder.findRequiredView(source, R.id.csm_time_textview, "field 'timeTv'");
    target.timeTv = finder.castView(view, R.id.csm_time_textview, "field 'timeTv'");
    view = finder.findRequiredView(source, R.id.csm_read_textview, "field 'readTv'");
    target.readTv = finder.castView(view, R.id.csm_read_textview, "field 'readTv'");
    view = finder.findRequiredView(source, R.id.csm_sending_imageview, "field 'sendingIv'");
    target.sendingIv = finder.castView(view, R.id.csm_sending_imageview, "field 'sendingIv'");
  }

  /**
   * Clears the parent's fields, then the four status views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.metaCt = null;
    target.timeTv = null;
    target.readTv = null;
    target.sendingIv = null;
  }
}
