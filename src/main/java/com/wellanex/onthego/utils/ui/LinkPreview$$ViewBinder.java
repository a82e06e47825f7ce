package com.wellanex.onthego.utils.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

/**
 * Butter Knife binder for the preview's image, title and domain views. Subclass binders (for
 * example LectureAddLinkPreview's) call this first, so their layouts must hold these ids too.
 */
public class LinkPreview$$ViewBinder<T extends LinkPreview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vlp_imageview, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.vlp_imageview, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.vlp_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.vlp_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.vlp_domain_textview, "field 'domainTv'");
    target.domainTv = finder.castView(view, R.id.vlp_domain_textview, "field 'domainTv'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.titleTv = null;
    target.domainTv = null;
  }
}
