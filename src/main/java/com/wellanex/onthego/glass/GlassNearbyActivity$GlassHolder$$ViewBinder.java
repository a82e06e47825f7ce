/*
 * Fills a nearby pad row holder: for each of four ids it looks up the required view and casts it
 * into profileIv, titleTv, creatorTv or distanceTv. No click listener is attached here, because
 * the row click is set in the holder's constructor. A missing view throws and names the field.
 * unbind nulls all four fields.
 */
package com.wellanex.onthego.glass;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class GlassNearbyActivity$GlassHolder$$ViewBinder<T extends GlassNearbyActivity.GlassHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
      view = finder.findRequiredView(source, R.id.cng_profile_imageview, "field 'profileIv'");
      target.profileIv = finder.castView(view, R.id.cng_profile_imageview, "field 'profileIv'");

      view = finder.findRequiredView(source, R.id.cng_title_textview, "field 'titleTv'");
      target.titleTv = finder.castView(view, R.id.cng_title_textview, "field 'titleTv'");

      view = finder.findRequiredView(source, R.id.cng_creator_textview, "field 'creatorTv'");
      target.creatorTv = finder.castView(view, R.id.cng_creator_textview, "field 'creatorTv'");

      view = finder.findRequiredView(source, R.id.cng_distance_textview, "field 'distanceTv'");
      target.distanceTv = finder.castView(view, R.id.cng_distance_textview, "field 'distanceTv'");

  }

  @Override public void unbind(T target) {
    target.profileIv = null;
    target.titleTv = null;
    target.creatorTv = null;
    target.distanceTv = null;
  }
  
}
