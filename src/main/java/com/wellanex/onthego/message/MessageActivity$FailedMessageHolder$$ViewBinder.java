/*
 * Adds the retry area of a failed message to the sent-message binding. After the shared fields are
 * bound, the failed container is stored and taps on it call onRetry; unbind reverses this.
 */
package com.wellanex.onthego.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MessageActivity$FailedMessageHolder$$ViewBinder<T extends com.wellanex.onthego.message.MessageActivity.FailedMessageHolder> extends MessageActivity$SentMessageHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent chain runs first, so every message and sent-message field exists before the
    // failed container is added. unbind mirrors this order.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.csm_failed_container, "field 'container' and method 'onRetry'");
    target.container = finder.castView(view, R.id.csm_failed_container, "field 'container'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRetry();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.container = null;
  }
}
