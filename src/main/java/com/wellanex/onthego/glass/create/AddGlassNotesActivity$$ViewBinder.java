/*
 * Butter Knife binder for AddGlassNotesActivity. bind looks up each required view in source, casts
 * it to the type of the matching activity field and stores it there. It then attaches debounced
 * click listeners that call the activity's onAddMoreClick and onChangeLanguage. unbind clears the
 * eight view fields so the activity stops holding those views.
 */
package com.wellanex.onthego.glass.create;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddGlassNotesActivity$$ViewBinder<T extends AddGlassNotesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with an error naming the field or method from its description
   * string when the id is absent, so every id here must exist in the layout the activity has set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aagn_top, "field 'topCt'");
    target.topCt = finder.castView(view, R.id.aagn_top, "field 'topCt'");
    view = finder.findRequiredView(source, R.id.aagn_notes_scrollview, "field 'notesSv'");
    target.notesSv = finder.castView(view, R.id.aagn_notes_scrollview, "field 'notesSv'");
    view = finder.findRequiredView(source, R.id.aagn_notes_container_layout, "field 'notesCtLt'");
    target.notesCtLt = finder.castView(view, R.id.aagn_notes_container_layout, "field 'notesCtLt'");
    view = finder.findRequiredView(source, R.id.cnam_add_more_layout, "field 'addMoreLt'");
    target.addMoreLt = finder.castView(view, R.id.cnam_add_more_layout, "field 'addMoreLt'");
    view = finder.findRequiredView(source, R.id.cnam_add_imageview, "field 'addMoreIv'");
    target.addMoreIv = finder.castView(view, R.id.cnam_add_imageview, "field 'addMoreIv'");
    view = finder.findRequiredView(source, R.id.cnam_english_container, "field 'forEnglishCt'");
    target.forEnglishCt = finder.castView(view, R.id.cnam_english_container, "field 'forEnglishCt'");
    view = finder.findRequiredView(source, R.id.aagn_add_progress_container, "field 'progressCt'");
    target.progressCt = finder.castView(view, R.id.aagn_add_progress_container, "field 'progressCt'");
    view = finder.findRequiredView(source, R.id.aagn_progress_imageview, "field 'progressIv'");
    target.progressIv = finder.castView(view, R.id.aagn_progress_imageview, "field 'progressIv'");
    // The add handler is attached to cnam_add_container, which is a different id from the
    // addMoreLt layout bound above.
    view = finder.findRequiredView(source, R.id.cnam_add_container, "method 'onAddMoreClick'");
    // DebouncingOnClickListener drops a click that follows the previous one too quickly, so a
    // double tap adds only one note.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddMoreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cnam_change_language_imageview, "method 'onChangeLanguage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeLanguage();
      }
    });
  }

  /**
   * The click listeners set in bind stay on their views; only the field references are cleared
   * here.
   */
  @Override public void unbind(T target) {
    target.topCt = null;
    target.notesSv = null;
    target.notesCtLt = null;
    target.addMoreLt = null;
    target.addMoreIv = null;
    target.forEnglishCt = null;
    target.progressCt = null;
    target.progressIv = null;
  }
}
