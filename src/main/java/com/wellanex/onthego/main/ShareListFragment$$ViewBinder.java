/*
 * Binds ShareListFragment's views and click handlers through ButterKnife's Finder, and clears the
 * view fields again on unbind. For each id, bind looks the view up in the source tree. Where the
 * fragment keeps a field, it casts the view into that field, and where a handler exists it
 * attaches a debouncing listener that forwards the tap. The beginner, intermediate and advanced
 * views share one handler. bind must run before the fragment reads these fields.
 */
package com.wellanex.onthego.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ShareListFragment$$ViewBinder<T extends ShareListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; after each cast it still holds the view just found, so
    // the listener set next lands on that same view.
    View view;
    // findRequiredView throws if the id is absent from the source, so a layout without this id
    // fails at bind time rather than later on a null field.
    view = finder.findRequiredView(source, R.id.fsl_quick_link, "field 'quickLink'");
    target.quickLink = finder.castView(view, R.id.fsl_quick_link, "field 'quickLink'");
    view = finder.findRequiredView(source, R.id.fsl_english_level_selector, "field 'englishLevelCt'");
    target.englishLevelCt = finder.castView(view, R.id.fsl_english_level_selector, "field 'englishLevelCt'");
    // The description names both the field and the method, so a missing-view error reports
    // everything that depends on this id.
    view = finder.findRequiredView(source, R.id.fsl_beginner_textview, "field 'beginnerTv' and method 'onEnglishLevelChanged'");
    target.beginnerTv = finder.castView(view, R.id.fsl_beginner_textview, "field 'beginnerTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through, which lets one handler tell the three level views
        // apart.
        target.onEnglishLevelChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_intermediate_textview, "field 'intermediateTv' and method 'onEnglishLevelChanged'");
    target.intermediateTv = finder.castView(view, R.id.fsl_intermediate_textview, "field 'intermediateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishLevelChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_advanced_textview, "field 'advancedTv' and method 'onEnglishLevelChanged'");
    target.advancedTv = finder.castView(view, R.id.fsl_advanced_textview, "field 'advancedTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishLevelChanged(p0);
      }
    });
    // This view and the buttons below get no field, only a click listener, but the lookup still
    // throws if the id is missing.
    view = finder.findRequiredView(source, R.id.fel_confirm_btn, "method 'onEnglishLevelSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishLevelSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_quick_link_close_btn, "method 'hideQuickLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideQuickLink();
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_quick_link_btn2, "method 'howToUse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.howToUse();
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_quick_link_btn3, "method 'inviteFriends'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteFriends();
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_quick_link_btn4, "method 'chooseInstructors'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseInstructors();
      }
    });
    view = finder.findRequiredView(source, R.id.fsl_quick_link_btn5, "method 'editProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editProfile();
      }
    });
    // The lookups are independent of each other, so btn1 being wired last changes nothing.
    view = finder.findRequiredView(source, R.id.fsl_quick_link_btn1, "method 'changeTheme'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTheme();
      }
    });
  }

  /**
   * Clears only the five fields that bind assigns; the method-only buttons keep no field, so there
   * is nothing to clear for them.
   */
  @Override
  public void unbind(T target) {
    target.quickLink = null;
    target.englishLevelCt = null;
    target.beginnerTv = null;
    target.intermediateTv = null;
    target.advancedTv = null;
  }
}
