/*
 * Connects MySentencesNotebookFragment to its inflated views through ButterKnife's ViewBinder
 * contract. bind looks up each view id in source, casts the view into a fragment field and
 * attaches click handlers that call fragment methods; unbind clears those fields. Lookups use
 * findRequiredView, so a layout missing any of these ids makes bind throw, with the description
 * string naming the affected field or method. Six views get only a listener and no field, so
 * unbind has nothing to clear for them. Clicks go through DebouncingOnClickListener, which drops
 * taps repeated in quick succession.
 */
package com.wellanex.onthego.notebook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class MySentencesNotebookFragment$$ViewBinder<T extends MySentencesNotebookFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step reuses the single view variable. It finds the view, casts and stores it if it has a
   * field, then attaches listeners to that same view before moving to the next id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The tutorial overlay is both stored and clickable, and a tap anywhere on it calls
    // onTutorialDismiss.
    view = finder.findRequiredView(source, R.id.fmsn_tutorial_layout, "field 'tutorialLt' and method 'onTutorialDismiss'");
    // castView throws if the view's actual type differs from the field's declared type, and the
    // error reports the field description.
    target.tutorialLt = (RelativeLayout) finder.castView(view, R.id.fmsn_tutorial_layout, "field 'tutorialLt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTutorialDismiss();
      }
    });
    // The notebook recycler view, the sentence list and the three headers are stored only and get
    // no listeners here.
    view = finder.findRequiredView(source, R.id.fmsn_notebook_recyclerview, "field 'mNotebookRv'");
    target.mNotebookRv = (RecyclerView) finder.castView(view, R.id.fmsn_notebook_recyclerview, "field 'mNotebookRv'");
    view = finder.findRequiredView(source, R.id.fmsn_main_list, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.fmsn_main_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.fmsn_main_header, "field 'mMainHeader'");
    target.mMainHeader = (LinearLayout) finder.castView(view, R.id.fmsn_main_header, "field 'mMainHeader'");
    view = finder.findRequiredView(source, R.id.fmsn_smart_study_header, "field 'mSmartStudyHeader'");
    target.mSmartStudyHeader = (LinearLayout) finder.castView(view, R.id.fmsn_smart_study_header, "field 'mSmartStudyHeader'");
    view = finder.findRequiredView(source, R.id.fmsn_edit_header, "field 'mEditHeader'");
    target.mEditHeader = (LinearLayout) finder.castView(view, R.id.fmsn_edit_header, "field 'mEditHeader'");
    // The play view carries two handlers: a tap calls playAll, and a long press calls
    // onChangeDefaultRepeatCount.
    view = finder.findRequiredView(source, R.id.fmsn_play, "field 'mPlayAllIv', method 'playAll', and method 'onChangeDefaultRepeatCount'");
    target.mPlayAllIv = (ImageView) finder.castView(view, R.id.fmsn_play, "field 'mPlayAllIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playAll();
      }
    });
    // The long-click result is returned unchanged. True consumes the press, while false leaves it
    // unconsumed, so Android also delivers the tap on release and playAll runs too.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.onChangeDefaultRepeatCount();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_repeat_count_textview, "field 'mRepeatCountTv'");
    target.mRepeatCountTv = (TextView) finder.castView(view, R.id.fmsn_repeat_count_textview, "field 'mRepeatCountTv'");
    view = finder.findRequiredView(source, R.id.fmsn_edit, "field 'mEditIv' and method 'editSentences'");
    target.mEditIv = (ImageView) finder.castView(view, R.id.fmsn_edit, "field 'mEditIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSentences();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_select_range, "field 'mSelectRangeIv' and method 'selectRange'");
    target.mSelectRangeIv = (ImageView) finder.castView(view, R.id.fmsn_select_range, "field 'mSelectRangeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectRange();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_select_all, "field 'mSelectAllIv' and method 'selectAll'");
    target.mSelectAllIv = (ImageView) finder.castView(view, R.id.fmsn_select_all, "field 'mSelectAllIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectAll();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_play_one, "field 'mSmartPlayOne' and method 'playOnce'");
    target.mSmartPlayOne = (ImageView) finder.castView(view, R.id.fmsn_play_one, "field 'mSmartPlayOne'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playOnce();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_play_three, "field 'mSmartPlayThree' and method 'playThree'");
    target.mSmartPlayThree = (ImageView) finder.castView(view, R.id.fmsn_play_three, "field 'mSmartPlayThree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playThree();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_test, "field 'mTestingIv' and method 'test'");
    target.mTestingIv = (ImageView) finder.castView(view, R.id.fmsn_test, "field 'mTestingIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.test();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_delete, "field 'deleteIv' and method 'deleteSelected'");
    target.deleteIv = (ImageView) finder.castView(view, R.id.fmsn_delete, "field 'deleteIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.deleteSelected();
      }
    });
    // For copy and move, the label text view is stored as a field. The click is attached to a
    // different id that is not kept as a field.
    view = finder.findRequiredView(source, R.id.fmsn_copy_to_textview, "field 'copyTv'");
    target.copyTv = (TextView) finder.castView(view, R.id.fmsn_copy_to_textview, "field 'copyTv'");
    view = finder.findRequiredView(source, R.id.fmsn_copy_to_other_notebook, "method 'copyToOtherNotebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.copyToOtherNotebook();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_move_to_textview, "field 'moveTv'");
    target.moveTv = (TextView) finder.castView(view, R.id.fmsn_move_to_textview, "field 'moveTv'");
    view = finder.findRequiredView(source, R.id.fmsn_move_to_other_notebook, "method 'moveToOtherNotebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moveToOtherNotebook();
      }
    });
    // The select-all checkbox is stored but gets no listener here; onSelectAll is wired to the
    // separate fmsn_select view instead.
    view = finder.findRequiredView(source, R.id.fmsn_selectall_selector, "field 'selectAllCb'");
    target.selectAllCb = (CheckBox) finder.castView(view, R.id.fmsn_selectall_selector, "field 'selectAllCb'");
    view = finder.findRequiredView(source, R.id.fmsn_select, "method 'onSelectAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectAll();
      }
    });
    // The last three ids are bound only to the fragment methods showSmartStudy, returnToMain and
    // doneEdit, and are not kept.
    view = finder.findRequiredView(source, R.id.fmsn_smart_study_icon, "method 'showSmartStudy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSmartStudy();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_back_to_main, "method 'returnToMain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.returnToMain();
      }
    });
    view = finder.findRequiredView(source, R.id.fmsn_edit_done, "method 'doneEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.doneEdit();
      }
    });
  }

  /**
   * Nulls exactly the eighteen fields that bind assigned, so the fragment stops referencing its
   * views. Listeners already set on those views stay in place.
   */
  @Override public void unbind(T target) {
    target.tutorialLt = null;
    target.mNotebookRv = null;
    target.mListView = null;
    target.mMainHeader = null;
    target.mSmartStudyHeader = null;
    target.mEditHeader = null;
    target.mPlayAllIv = null;
    target.mRepeatCountTv = null;
    target.mEditIv = null;
    target.mSelectRangeIv = null;
    target.mSelectAllIv = null;
    target.mSmartPlayOne = null;
    target.mSmartPlayThree = null;
    target.mTestingIv = null;
    target.deleteIv = null;
    target.copyTv = null;
    target.moveTv = null;
    target.selectAllCb = null;
  }
}
