/*
 * Binds the views and clicks of one expression row. The profile, name, level and sentence views
 * are found and stored. The comment and speak buttons are stored and also get debouncing click
 * listeners. The level and notebook buttons get listeners only and are never stored. Each listener
 * forwards to the matching handler on the container.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class UsefulExpressionContainer$$ViewBinder<T extends com.wellanex.onthego.useful_expression.UsefulExpressionContainer> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.cue_profile_imageview, "field 'profileIv'");
        target.profileIv = finder.castView(view, R.id.cue_profile_imageview, "field 'profileIv'");
        view = finder.findRequiredView(source, R.id.cue_name_textview, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.cue_name_textview, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.cue_level_textview, "field 'levelTv'");
        target.levelTv = finder.castView(view, R.id.cue_level_textview, "field 'levelTv'");
        view = finder.findRequiredView(source, R.id.cue_sentence_textview, "field 'sentenceTv'");
        target.sentenceTv = finder.castView(view, R.id.cue_sentence_textview, "field 'sentenceTv'");
        view = finder.findRequiredView(source, R.id.cue_comment_button, "field 'commentBt' and method 'onCommentClick'");
        target.commentBt = finder.castView(view, R.id.cue_comment_button, "field 'commentBt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cue_speak_button, "field 'speakBt' and method 'onSpeakClick'");
        target.speakBt = finder.castView(view, R.id.cue_speak_button, "field 'speakBt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSpeakClick();
            }
        });
        // This view is used only for its click, so the failure text names just the method, and no
        // field is assigned.
        view = finder.findRequiredView(source, R.id.cue_level_button, "method 'onLevelClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLevelClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cue_notebook_button, "method 'onNotebookClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNotebookClick();
            }
        });
    }

    /**
     * Only the six stored fields are cleared; the level and notebook buttons have no fields to
     * clear.
     */
    @Override
    public void unbind(T target) {
        target.profileIv = null;
        target.nameTv = null;
        target.levelTv = null;
        target.sentenceTv = null;
        target.commentBt = null;
        target.speakBt = null;
    }
}
