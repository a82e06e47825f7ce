/*
 * Binds the three views of one related-topic row into a TopicHolder: the profile image, the topic
 * text and the organization text. Each is looked up by id in the row view and cast to the field's
 * type, and unbind nulls the same three fields.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

// Generated code from Butter Knife. Do not modify!
public class LingoFinalActivity$TopicHolder$$ViewBinder<T extends LingoFinalActivity.TopicHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the row layout lacks this id, so the inflated row layout must contain all three
    // views.
    view = finder.findRequiredView(source, R.id.clt_profile_image, "field 'profileIv'");
    target.profileIv = finder.castView(view, R.id.clt_profile_image, "field 'profileIv'");
    view = finder.findRequiredView(source, R.id.clt_topic_textview, "field 'topicTv'");
    target.topicTv = finder.castView(view, R.id.clt_topic_textview, "field 'topicTv'");
    view = finder.findRequiredView(source, R.id.clt_organization_textview, "field 'organizationTv'");
    target.organizationTv = finder.castView(view, R.id.clt_organization_textview, "field 'organizationTv'");
  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.topicTv = null;
    target.organizationTv = null;
  }
}
