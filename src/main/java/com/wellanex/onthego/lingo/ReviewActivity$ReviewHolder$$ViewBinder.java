/*
 * Attaches the views of one review row to a ReviewHolder: bind fills the review, username and date
 * text fields and the edit icon from the row view, and routes taps on that icon to onEditClick,
 * while unbind nulls the same four fields. Each lookup is required, so a row layout lacking one of
 * these ids fails at bind time rather than leaving a null field.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ReviewActivity$ReviewHolder$$ViewBinder<T extends ReviewActivity.ReviewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.reviewTv = finder.castView((View) finder.findRequiredView(source, R.id.clr_review_textview, "field 'reviewTv'"), R.id.clr_review_textview, "field 'reviewTv'");
        View view;
        // The edit icon is both a field and a click target, so it is fetched once and the same
        // view is used for the cast and the listener.
        view = (View) finder.findRequiredView(source, R.id.clr_edit_imageview, "field 'editIv' and method 'onEditClick'");
        target.editIv = finder.castView(view, R.id.clr_edit_imageview, "field 'editIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditClick();
            }
        });
        target.usernameTv = finder.castView((View) finder.findRequiredView(source, R.id.clr_username_textview, "field 'usernameTv'"), R.id.clr_username_textview, "field 'usernameTv'");
        target.dateTv = finder.castView((View) finder.findRequiredView(source, R.id.clr_date_textview, "field 'dateTv'"), R.id.clr_date_textview, "field 'dateTv'");
    }

    @Override
    public void unbind(T target) {
        target.reviewTv = null;
        target.editIv = null;
        target.usernameTv = null;
        target.dateTv = null;
    }
}
