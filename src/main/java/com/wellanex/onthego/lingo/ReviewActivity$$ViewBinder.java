/*
 * Connects a ReviewActivity to its layout: bind looks up the review list and the message field by
 * id and stores them in the activity, and wires the post button to onPostClick. unbind clears the
 * two stored views again, so the activity keeps no references to a released layout.
 */
package com.wellanex.onthego.lingo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ReviewActivity$$ViewBinder<T extends ReviewActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mainRv = finder.castView((View) finder.findRequiredView(source, R.id.ar_main_list, "field 'mainRv'"), R.id.ar_main_list, "field 'mainRv'");
        target.msgEt = finder.castView((View) finder.findRequiredView(source, R.id.ar_msg_edittext, "field 'msgEt'"), R.id.ar_msg_edittext, "field 'msgEt'");
        ((View) finder.findRequiredView(source, R.id.ar_post_button, "method 'onPostClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Reached through a debouncing listener, which ignores further clicks until the
                // current one has been dispatched.
                target.onPostClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mainRv = null;
        target.msgEt = null;
    }
}
