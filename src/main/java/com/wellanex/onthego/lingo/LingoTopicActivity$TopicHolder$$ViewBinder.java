/*
 * Fills the four views of one topic row into a TopicHolder. bind finds each required view by id
 * inside the row and casts it into its field, failing if the row layout lacks one. unbind sets the
 * same four fields back to null. TopicHolder's constructor reaches this through ButterKnife.bind,
 * so the fields are set before setTopic or setRow reads them.
 */
package com.wellanex.onthego.lingo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class LingoTopicActivity$TopicHolder$$ViewBinder<T extends com.wellanex.onthego.lingo.LingoTopicActivity.TopicHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.profileIv = finder.castView(finder.findRequiredView(source, R.id.clt_profile_image, "field 'profileIv'"), R.id.clt_profile_image, "field 'profileIv'");
    target.topicTv = finder.castView(finder.findRequiredView(source, R.id.clt_topic_textview, "field 'topicTv'"), R.id.clt_topic_textview, "field 'topicTv'");
    target.organizationTv = finder.castView(finder.findRequiredView(source, R.id.clt_organization_textview, "field 'organizationTv'"), R.id.clt_organization_textview, "field 'organizationTv'");
    target.languageTv = finder.castView(finder.findRequiredView(source, R.id.clt_language_textview, "field 'languageTv'"), R.id.clt_language_textview, "field 'languageTv'");
  }

  @Override
  public void unbind(T target) {
    target.profileIv = null;
    target.topicTv = null;
    target.organizationTv = null;
    target.languageTv = null;
  }
}
