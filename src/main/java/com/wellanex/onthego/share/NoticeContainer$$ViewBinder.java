/*
 * Finds the notice image, title and body views in the source by id, casts each one to its field's
 * type and stores it on the NoticeContainer. A missing id makes the bind fail. Unbind nulls all
 * three fields so the container no longer holds the views.
 */
package com.wellanex.onthego.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class NoticeContainer$$ViewBinder<T extends NoticeContainer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cn_notice_imageview, "field 'noticeIv'");
    target.noticeIv = finder.castView(view, R.id.cn_notice_imageview, "field 'noticeIv'");
    view = finder.findRequiredView(source, R.id.cn_title_textview, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.cn_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cn_body_textview, "field 'bodyTv'");
    target.bodyTv = finder.castView(view, R.id.cn_body_textview, "field 'bodyTv'");
  }

  @Override public void unbind(T target) {
    target.noticeIv = null;
    target.titleTv = null;
    target.bodyTv = null;
  }
}
