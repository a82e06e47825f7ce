/*
 * Wires the level selector's four text views. Each view is found as a required view, cast and
 * stored on the container, then given a debouncing click listener. The beginner, intermediate and
 * advanced views all forward to selectLevel with the clicked view, which tells them apart by id.
 * The done view forwards to onDoneClick. unbind clears the four fields but leaves the listeners on
 * the views.
 */
package com.wellanex.onthego.useful_expression;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class SelectLevelContainer$$ViewBinder<T extends com.wellanex.onthego.useful_expression.SelectLevelContainer> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.csl_beginner_textview, "field 'beginnerTv' and method 'selectLevel'");
        target.beginnerTv = finder.castView(view, R.id.csl_beginner_textview, "field 'beginnerTv'");
        // The debouncing listener drops a click that arrives too soon after a previous one, so a
        // double tap changes the level once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passing the clicked view lets one handler serve all three level views by
                // switching on its id.
                target.selectLevel(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.csl_intermediate_textview, "field 'intermediateTv' and method 'selectLevel'");
        target.intermediateTv = finder.castView(view, R.id.csl_intermediate_textview, "field 'intermediateTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectLevel(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.csl_advanced_textview, "field 'advancedTv' and method 'selectLevel'");
        target.advancedTv = finder.castView(view, R.id.csl_advanced_textview, "field 'advancedTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectLevel(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.csl_done_textview, "field 'doneTv' and method 'onDoneClick'");
        target.doneTv = finder.castView(view, R.id.csl_done_textview, "field 'doneTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The done view takes no view argument; the container supplies its own doneTv to
                // the callback.
                target.onDoneClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.beginnerTv = null;
        target.intermediateTv = null;
        target.advancedTv = null;
        target.doneTv = null;
    }
}
