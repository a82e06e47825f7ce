/*
 * Adds the member layout's views to the base class-detail binding. It runs the parent bind first,
 * so the shared fields are set before its own lookups start. Most ids here are optional: when the
 * layout lacks one, its field stays null and no listener is attached. The study flow container and
 * list are required, and bind throws if either is absent. Unbind likewise clears the parent's
 * fields before its own.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassDetailActivity$MemberClassDetailHolder$$ViewBinder<T extends ClassDetailActivity.MemberClassDetailHolder> extends ClassDetailActivity$ClassDetailHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findOptionalView(source, R.id.cmcc_action_imageview, null);
    // castView passes a null view through, so actionIv becomes null instead of throwing when the
    // id is missing, and the null check below skips the listener.
    target.actionIv = finder.castView(view, R.id.cmcc_action_imageview, "field 'actionIv'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onActionClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cmcc_message_imageview, null);
    target.messageIv = finder.castView(view, R.id.cmcc_message_imageview, "field 'messageIv'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMessageClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cmcc_application_badge, null);
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    target.applicationBadge = view;
    view = finder.findRequiredView(source, R.id.ccd_study_flow_container, "field 'studyflowCt'");
    target.studyflowCt = finder.castView(view, R.id.ccd_study_flow_container, "field 'studyflowCt'");
    view = finder.findRequiredView(source, R.id.ccd_study_flow_recyclerview, "field 'studyflowRv'");
    target.studyflowRv = finder.castView(view, R.id.ccd_study_flow_recyclerview, "field 'studyflowRv'");
    // The post, members, roll book and study views get click handlers but no fields, so the holder
    // cannot reach these views directly.
    view = finder.findOptionalView(source, R.id.cmcc_post_textview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPostClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cmcc_members_textview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMembersClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cmcc_rollbook_textview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRollBookClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cmcc_study_textview, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onStudyNoteClick();
        }
      });
    }
  }

  /**
   * The parent's fields are cleared first, the same order bind uses.
   */
  @Override public void unbind(T target) {
    super.unbind(target);
    target.actionIv = null;
    target.messageIv = null;
    target.applicationBadge = null;
    target.studyflowCt = null;
    target.studyflowRv = null;
  }
}
