/*
 * Wires a row view's child views into the fields of a UsefulExpressionCommentContainer and routes
 * their clicks to its handler methods, following ButterKnife's binder contract. bind looks up each
 * view by resource id in the source, casts it to the field's type and, for clickable views,
 * attaches a listener that calls the matching method. unbind later clears the stored fields. Every
 * lookup is required, so a layout that lacks any one of these ids fails at bind time instead of
 * leaving a null field for later.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

/**
 * Generic over the container type so subclasses can share it. ButterKnife finds this binder by its
 * class name when the container's constructor calls ButterKnife.bind.
 */
public class UsefulExpressionCommentContainer$$ViewBinder<T extends UsefulExpressionCommentContainer> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per container. source is the row view handed to ButterKnife.bind, and finder
     * searches inside it by id. The description strings only end up in the exception message
     * thrown when a view is missing or has the wrong type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each view that needs both a field and a listener, so the listener goes on the
        // same instance that was stored in the field.
        View view;
        // The profile image and the name both call onUserClick, so tapping either one leads to the
        // same action.
        view = finder.findRequiredView(source, R.id.cuec_profile_imageview, "field 'profileIv' and method 'onUserClick'");
        target.profileIv = finder.castView(view, R.id.cuec_profile_imageview, "field 'profileIv'");
        // DebouncingOnClickListener suppresses rapid repeat taps, so a quick double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onUserClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_name_textview, "field 'nameTv' and method 'onUserClick'");
        target.nameTv = finder.castView(view, R.id.cuec_name_textview, "field 'nameTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onUserClick();
            }
        });
        // The date and comment text are display-only: they are cast and stored with no click
        // listener.
        target.dateTv = finder.castView(finder.findRequiredView(source, R.id.cuec_date_textview, "field 'dateTv'"), R.id.cuec_date_textview, "field 'dateTv'");
        target.commentTv = finder.castView(finder.findRequiredView(source, R.id.cuec_comment_textview, "field 'commentTv'"), R.id.cuec_comment_textview, "field 'commentTv'");
        // The photo view is both stored and clickable. The container shows or hides it depending
        // on whether the comment has a photo.
        view = finder.findRequiredView(source, R.id.cuec_image_view, "field 'commentIv' and method 'onCommentPhotoClick'");
        target.commentIv = finder.castView(view, R.id.cuec_image_view, "field 'commentIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCommentPhotoClick();
            }
        });
        // The sound container is the parent whose visibility hides or shows the play button, seek
        // bar, progress bar and loop button as one group.
        target.soundContainer = finder.castView(finder.findRequiredView(source, R.id.cuec_media_layout, "field 'soundContainer'"), R.id.cuec_media_layout, "field 'soundContainer'");
        view = finder.findRequiredView(source, R.id.cuec_play_button, "field 'playButton' and method 'onPlayClick'");
        target.playButton = finder.castView(view, R.id.cuec_play_button, "field 'playButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onPlayClick();
            }
        });
        target.seekBar = finder.castView(finder.findRequiredView(source, R.id.cuec_seekbar, "field 'seekBar'"), R.id.cuec_seekbar, "field 'seekBar'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.cuec_seekbar_progressbar, "field 'progressBar'"), R.id.cuec_seekbar_progressbar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.cuec_stop_button, "field 'stopButton' and method 'onStopClick'");
        target.stopButton = finder.castView(view, R.id.cuec_stop_button, "field 'stopButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onStopClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_send_notebook, "field 'sendNotebookIv' and method 'onSendNotebookClick'");
        target.sendNotebookIv = finder.castView(view, R.id.cuec_send_notebook, "field 'sendNotebookIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSendNotebookClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_modify_imageview, "field 'modifyIv' and method 'onModifyClick'");
        target.modifyIv = finder.castView(view, R.id.cuec_modify_imageview, "field 'modifyIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onModifyClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_like_textview, "field 'likeIv' and method 'onLikeClick'");
        target.likeIv = finder.castView(view, R.id.cuec_like_textview, "field 'likeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onLikeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_liked_textview, "field 'likedTv' and method 'onLikedClick'");
        target.likedTv = finder.castView(view, R.id.cuec_liked_textview, "field 'likedTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onLikedClick();
            }
        });
        // replyDividor is kept as a plain View, so no cast is needed.
        target.replyDividor = finder.findRequiredView(source, R.id.cuec_reply_dividor, "field 'replyDividor'");
        view = finder.findRequiredView(source, R.id.cuec_reply_textview, "field 'replyTv' and method 'onReplyClick'");
        target.replyTv = finder.castView(view, R.id.cuec_reply_textview, "field 'replyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onReplyClick();
            }
        });
        target.editDeleteContainer = finder.castView(finder.findRequiredView(source, R.id.cuec_edit_delete_container, "field 'editDeleteContainer'"), R.id.cuec_edit_delete_container, "field 'editDeleteContainer'");
        // The edit and delete views get listeners but no fields. They appear and disappear
        // together through editDeleteContainer.
        view = finder.findRequiredView(source, R.id.cuec_edit_textview, "method 'onEditClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onEditClick();
            }
        });
        view = finder.findRequiredView(source, R.id.cuec_delete_textview, "method 'onDeleteClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDeleteClick();
            }
        });
    }

    /**
     * Clears the 17 stored view references. The click listeners set in bind stay on their views
     * and still hold the target.
     */
    @Override public void unbind(T target) {
        target.profileIv = null;
        target.nameTv = null;
        target.dateTv = null;
        target.commentTv = null;
        target.commentIv = null;
        target.soundContainer = null;
        target.playButton = null;
        target.seekBar = null;
        target.progressBar = null;
        target.stopButton = null;
        target.sendNotebookIv = null;
        target.modifyIv = null;
        target.likeIv = null;
        target.likedTv = null;
        target.replyDividor = null;
        target.replyTv = null;
        target.editDeleteContainer = null;
    }
}
