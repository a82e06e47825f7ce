/*
 * Connects an AddMySentenceActivity to its inflated layout. bind looks up each view by resource id
 * through the supplied finder and casts it into the matching field of the target. It also attaches
 * debounced click listeners that call the target's onSendToGlassClick, onSendToLingoClick and
 * onAlertClick handlers. unbind clears the same fields afterwards, so bind must run before any of
 * those fields are used.
 */
package com.wellanex.onthego.notebook;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class AddMySentenceActivity$$ViewBinder<T extends AddMySentenceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, and the quoted description names the field or method that needs the
   * view, so a layout lacking one of these ids fails in a way that points at the binding. The
   * single local view variable is reused for each id, and a listener is attached to it right after
   * the matching lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aams_main_container, "field 'mainCt'");
    target.mainCt = finder.castView(view, R.id.aams_main_container, "field 'mainCt'");
    view = finder.findRequiredView(source, R.id.aams_original_word_count, "field 'mOriginalWordCountTv'");
    target.mOriginalWordCountTv = finder.castView(view, R.id.aams_original_word_count, "field 'mOriginalWordCountTv'");
    view = finder.findRequiredView(source, R.id.aams_original_edittext, "field 'mOriginalEt'");
    target.mOriginalEt = finder.castView(view, R.id.aams_original_edittext, "field 'mOriginalEt'");
    view = finder.findRequiredView(source, R.id.aams_translated_word_count, "field 'mTranslatedWordCountTv'");
    target.mTranslatedWordCountTv = finder.castView(view, R.id.aams_translated_word_count, "field 'mTranslatedWordCountTv'");
    view = finder.findRequiredView(source, R.id.aams_translated_edittext, "field 'mTranslatedEt'");
    target.mTranslatedEt = finder.castView(view, R.id.aams_translated_edittext, "field 'mTranslatedEt'");
    view = finder.findRequiredView(source, R.id.aams_archive_container, "field 'archiveCt'");
    target.archiveCt = finder.castView(view, R.id.aams_archive_container, "field 'archiveCt'");
    view = finder.findRequiredView(source, R.id.aams_archive_textview, "field 'archiveTv'");
    target.archiveTv = finder.castView(view, R.id.aams_archive_textview, "field 'archiveTv'");
    view = finder.findRequiredView(source, R.id.aams_send_to_glass_notes_container, "field 'sendToGlassNotesCt'");
    target.sendToGlassNotesCt = finder.castView(view, R.id.aams_send_to_glass_notes_container, "field 'sendToGlassNotesCt'");
    // This view backs both a field and a click handler, which is why the lookup description
    // mentions both while the cast names only the field.
    view = finder.findRequiredView(source, R.id.aams_send_to_glass_container, "field 'sendToGlassCt' and method 'onSendToGlassClick'");
    target.sendToGlassCt = finder.castView(view, R.id.aams_send_to_glass_container, "field 'sendToGlassCt'");
    // The debouncing listener ignores a second tap that lands before the first has been handled,
    // so a quick double tap flips the glass option once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendToGlassClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aams_glass_check_imageview, "field 'glassCheckIv'");
    target.glassCheckIv = finder.castView(view, R.id.aams_glass_check_imageview, "field 'glassCheckIv'");
    view = finder.findRequiredView(source, R.id.aams_send_to_lingo_container, "field 'sendToLingoCt' and method 'onSendToLingoClick'");
    target.sendToLingoCt = finder.castView(view, R.id.aams_send_to_lingo_container, "field 'sendToLingoCt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendToLingoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.aams_lingo_check_imageview, "field 'lingoCheckIv'");
    target.lingoCheckIv = finder.castView(view, R.id.aams_lingo_check_imageview, "field 'lingoCheckIv'");
    view = finder.findRequiredView(source, R.id.aams_share_info_textview, "field 'shareInfoTv'");
    target.shareInfoTv = finder.castView(view, R.id.aams_share_info_textview, "field 'shareInfoTv'");
    // The alert icon is bound only for its click and has no field, which is why unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.aams_alert_imageview, "method 'onAlertClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlertClick();
      }
    });
  }

  /**
   * Nulls all thirteen view fields so the target no longer references the views; the listeners set
   * in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mainCt = null;
    target.mOriginalWordCountTv = null;
    target.mOriginalEt = null;
    target.mTranslatedWordCountTv = null;
    target.mTranslatedEt = null;
    target.archiveCt = null;
    target.archiveTv = null;
    target.sendToGlassNotesCt = null;
    target.sendToGlassCt = null;
    target.glassCheckIv = null;
    target.sendToLingoCt = null;
    target.lingoCheckIv = null;
    target.shareInfoTv = null;
  }
}
