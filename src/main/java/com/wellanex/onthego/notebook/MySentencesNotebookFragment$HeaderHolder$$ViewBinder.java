/*
 * Binds a header holder of MySentencesNotebookFragment. The add image and the title text are
 * stored as fields. The share image is stored and wired so that a debounced tap calls
 * onShareClick. If any of the three ids is missing from source, bind throws; unbind nulls the
 * three fields.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MySentencesNotebookFragment$HeaderHolder$$ViewBinder<T extends MySentencesNotebookFragment.HeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cmsh_add_imageview, "field 'addIv'");
    target.addIv = (ImageView) finder.castView(view, R.id.cmsh_add_imageview, "field 'addIv'");
    view = finder.findRequiredView(source, R.id.cmsh_title_textview, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.cmsh_title_textview, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.cmsh_share_imageview, "field 'shareIv' and method 'onShareClick'");
    target.shareIv = (ImageView) finder.castView(view, R.id.cmsh_share_imageview, "field 'shareIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  /**
   * Only fields are cleared here; the share listener stays attached to its view.
   */
  @Override public void unbind(T target) {
    target.addIv = null;
    target.titleTv = null;
    target.shareIv = null;
  }
}
