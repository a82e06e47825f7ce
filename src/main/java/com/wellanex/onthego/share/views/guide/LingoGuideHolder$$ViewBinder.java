/*
 * Connects the Lingo guide card to its layout. bind looks up the info label and four
 * image-and-name pairs and stores them in the holder. It then attaches debouncing click listeners
 * to the four containers, and unbind nulls the stored fields. The first container calls
 * onTopicClick, while the other three all call onBotClick with the tapped view, which the holder
 * tells apart by id.
 */
package com.wellanex.onthego.share.views.guide;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class LingoGuideHolder$$ViewBinder<T extends com.wellanex.onthego.share.views.guide.LingoGuideHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout missing any of these ids fails binding with the quoted
    // field description.
    view = finder.findRequiredView(source, R.id.clg_info_textview, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.clg_info_textview, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.clg_first_imageview, "field 'firstIv'");
    target.firstIv = finder.castView(view, R.id.clg_first_imageview, "field 'firstIv'");
    view = finder.findRequiredView(source, R.id.clg_first_name_textview, "field 'firstTv'");
    target.firstTv = finder.castView(view, R.id.clg_first_name_textview, "field 'firstTv'");
    view = finder.findRequiredView(source, R.id.clg_second_imageview, "field 'secondIv'");
    target.secondIv = finder.castView(view, R.id.clg_second_imageview, "field 'secondIv'");
    view = finder.findRequiredView(source, R.id.clg_second_name_textview, "field 'secondTv'");
    target.secondTv = finder.castView(view, R.id.clg_second_name_textview, "field 'secondTv'");
    view = finder.findRequiredView(source, R.id.clg_third_imageview, "field 'thirdIv'");
    target.thirdIv = finder.castView(view, R.id.clg_third_imageview, "field 'thirdIv'");
    view = finder.findRequiredView(source, R.id.clg_third_name_textview, "field 'thirdTv'");
    target.thirdTv = finder.castView(view, R.id.clg_third_name_textview, "field 'thirdTv'");
    view = finder.findRequiredView(source, R.id.clg_fourth_imageview, "field 'fourthIv'");
    target.fourthIv = finder.castView(view, R.id.clg_fourth_imageview, "field 'fourthIv'");
    view = finder.findRequiredView(source, R.id.clg_fourth_name_textview, "field 'fourthTv'");
    target.fourthTv = finder.castView(view, R.id.clg_fourth_name_textview, "field 'fourthTv'");
    // The containers are looked up only for their listeners and are not stored, which is why
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.clg_first_container, "method 'onTopicClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTopicClick();
      }
    });
    view = finder.findRequiredView(source, R.id.clg_second_container, "method 'onBotClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Passing p0, the clicked container, lets one handler serve three containers.
        // DebouncingOnClickListener also filters out rapid repeated taps.
        target.onBotClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clg_third_container, "method 'onBotClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBotClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clg_fourth_container, "method 'onBotClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBotClick(p0);
      }
    });
  }

  /**
   * Only the nine bound fields are cleared; the listeners remain on the container views.
   */
  @Override public void unbind(T target) {
    target.infoTv = null;
    target.firstIv = null;
    target.firstTv = null;
    target.secondIv = null;
    target.secondTv = null;
    target.thirdIv = null;
    target.thirdTv = null;
    target.fourthIv = null;
    target.fourthTv = null;
  }
}
