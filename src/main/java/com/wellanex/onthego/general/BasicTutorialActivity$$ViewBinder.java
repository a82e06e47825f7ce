/*
 * Binds BasicTutorialActivity's views by id into its fields, casting the caption view to TextView.
 * It also sets a debouncing click listener on the next image that calls onNextClick, so quick
 * repeated taps are dropped. findRequiredView fails with the given description if an id is missing
 * from the layout. unbind nulls the fields but leaves the click listener in place.
 */
package com.wellanex.onthego.general;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class BasicTutorialActivity$$ViewBinder<T extends BasicTutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.lingoOv = finder.findRequiredView(source, R.id.abt_lingo_oval, "field 'lingoOv'");
    target.classOv = finder.findRequiredView(source, R.id.abt_class_oval, "field 'classOv'");
    target.notebookOv = finder.findRequiredView(source, R.id.abt_notebook_oval, "field 'notebookOv'");
    target.glassOv = finder.findRequiredView(source, R.id.abt_glass_oval, "field 'glassOv'");
    target.textView = finder.castView(finder.findRequiredView(source, R.id.abt_textview, "field 'textView'"), R.id.abt_textview, "field 'textView'");
    View view;
    view = finder.findRequiredView(source, R.id.abt_next_imageview, "method 'onNextClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.lingoOv = null;
    target.classOv = null;
    target.notebookOv = null;
    target.glassOv = null;
    target.textView = null;
  }
}
