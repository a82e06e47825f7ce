/*
 * Binds the WikiBotActivity screen to its layout. bind looks up eight views by id and stores them
 * in the activity's fields, and attaches debouncing click listeners to three views: the stop icon
 * calls onStopSpeaking, the initial record container calls onStartDictation, and the
 * done-recognizing text calls onDoneRecognizing. unbind sets the eight fields back to null. Every
 * lookup is required, so the layout must contain all of these ids or bind fails.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class WikiBotActivity$$ViewBinder<T extends WikiBotActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.infoTv = finder.castView((View) finder.findRequiredView(source, R.id.awb_info_textview, "field 'infoTv'"), R.id.awb_info_textview, "field 'infoTv'");
        target.sampleTv = finder.castView((View) finder.findRequiredView(source, R.id.awb_sample_format_textview, "field 'sampleTv'"), R.id.awb_sample_format_textview, "field 'sampleTv'");
        target.answerTv = finder.castView((View) finder.findRequiredView(source, R.id.awb_question_textview, "field 'answerTv'"), R.id.awb_question_textview, "field 'answerTv'");
        target.dotProgressView = finder.castView((View) finder.findRequiredView(source, R.id.awb_question_progress, "field 'dotProgressView'"), R.id.awb_question_progress, "field 'dotProgressView'");
        View view;
        // When a view is both a field and a click target, the single lookup is kept in view and
        // reused for the cast and for the listener; view is reassigned for the next such pair.
        view = (View) finder.findRequiredView(source, R.id.awb_stop_speaking, "field 'stopIv' and method 'onStopSpeaking'");
        target.stopIv = finder.castView(view, R.id.awb_stop_speaking, "field 'stopIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStopSpeaking();
            }
        });
        target.wavefomView = finder.castView((View) finder.findRequiredView(source, R.id.awb_waveform_view, "field 'wavefomView'"), R.id.awb_waveform_view, "field 'wavefomView'");
        view = (View) finder.findRequiredView(source, R.id.awb_initial_record_container, "field 'initialRecordCt' and method 'onStartDictation'");
        target.initialRecordCt = finder.castView(view, R.id.awb_initial_record_container, "field 'initialRecordCt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartDictation();
            }
        });
        // After recognizingCt, the done-recognizing view is looked up only to attach its click
        // listener; no field keeps it.
        target.recognizingCt = finder.castView((View) finder.findRequiredView(source, R.id.awb_recognizing_container, "field 'recognizingCt'"), R.id.awb_recognizing_container, "field 'recognizingCt'");
        ((View) finder.findRequiredView(source, R.id.awb_done_recognizing_textview, "method 'onDoneRecognizing'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneRecognizing();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.infoTv = null;
        target.sampleTv = null;
        target.answerTv = null;
        target.dotProgressView = null;
        target.stopIv = null;
        target.wavefomView = null;
        target.initialRecordCt = null;
        target.recognizingCt = null;
    }
}
