/*
 * Connects the comment screen's layout to StudyflowCommentActivity: bind looks up each required
 * view by id, stores seven of them in the activity's fields, casting where the field type is
 * narrower than View, and attaches click listeners that forward to activity methods. unbind clears
 * the same seven fields and leaves the listeners in place.
 */
package com.wellanex.onthego.studyflow;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;
import com.wellanex.onthego.emoticon.EmoticonSelectionView;
import com.wellanex.onthego.emoticon.Preview;

/**
 * Generic in T so the binder also works for subclasses; because it writes target fields directly,
 * each bound field in the activity has to stay visible to this package.
 */
public class StudyflowCommentActivity$$ViewBinder<T extends StudyflowCommentActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Lookup and cast are separate steps: castView checks the view against the field type and
        // reuses the same description if the cast fails.
        view = (View) finder.findRequiredView(source, R.id.asc_main_list, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.asc_main_list, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.asc_fade_bg_view, "field 'mFadeBg'");
        target.mFadeBg = view;
        // This view is both stored and given a click handler, which is why its description names
        // the field and the method.
        view = (View) finder.findRequiredView(source, R.id.asc_keyboard_overlay, "field 'keyboardOverlayV' and method 'onKeyboardOverlayClick'");
        target.keyboardOverlayV = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
        // double tap calls the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeyboardOverlayClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.asc_msg_edittext, "field 'msgEt'");
        target.msgEt = (EditText) finder.castView(view, R.id.asc_msg_edittext, "field 'msgEt'");
        view = (View) finder.findRequiredView(source, R.id.asc_add_emoticon, "field 'emoticonInputView' and method 'startAddingEmoticon'");
        target.emoticonInputView = (ImageView) finder.castView(view, R.id.asc_add_emoticon, "field 'emoticonInputView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startAddingEmoticon();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.asc_emoticon_input_view, "field 'mEmoticonSelectionView'");
        target.mEmoticonSelectionView = (EmoticonSelectionView) finder.castView(view, R.id.asc_emoticon_input_view, "field 'mEmoticonSelectionView'");
        view = (View) finder.findRequiredView(source, R.id.asc_emoticon_preview, "field 'mEmoticonPreview'");
        target.mEmoticonPreview = (Preview) finder.castView(view, R.id.asc_emoticon_preview, "field 'mEmoticonPreview'");
        // The five views from here on are only given listeners and are not stored, so unbind has
        // nothing to clear for them.
        view = (View) finder.findRequiredView(source, R.id.cr_play_button, "method 'onMediaClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMediaClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cr_cancel_button, "method 'cancelAudio'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelAudio();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cr_done_button, "method 'doneRecording'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doneRecording();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cr_recording_button_container, "method 'onRecordingClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordingClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.csr_reset_textview, "method 'onResetClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResetClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are released; the views keep their listeners, and those listeners still
        // hold target.
        target.mListView = null;
        target.mFadeBg = null;
        target.keyboardOverlayV = null;
        target.msgEt = null;
        target.emoticonInputView = null;
        target.mEmoticonSelectionView = null;
        target.mEmoticonPreview = null;
    }
}
