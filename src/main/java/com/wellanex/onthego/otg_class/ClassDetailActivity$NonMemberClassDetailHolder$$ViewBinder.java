/*
 * Extends the base class-detail binding for the non-member layout. After the parent binds the
 * shared views, it looks up an optional action text view and an optional members view. Taps are
 * wired to onActionClick and onMembersClick only when the matching view exists.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassDetailActivity$NonMemberClassDetailHolder$$ViewBinder<T extends ClassDetailActivity.NonMemberClassDetailHolder> extends ClassDetailActivity$ClassDetailHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.cnmcc_action_textview, null);
    // actionTv is set to null without error when the layout lacks this id, and the listener below
    // is then skipped.
    target.actionTv = finder.castView(view, R.id.cnmcc_action_textview, "field 'actionTv'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onActionClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cnmcc_members_textview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMembersClick();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.actionTv = null;
  }
}
