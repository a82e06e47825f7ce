/*
 * Wires the action header at the top of the user's own class list. It stores the school badge view
 * on the holder and attaches click handlers to the create, school and info images, each calling
 * the holder's matching method. The listeners are ButterKnife DebouncingOnClickListener instances,
 * which suppress rapid repeated clicks.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassListFragment$ClassHeaderHolder$$ViewBinder<T extends ClassListFragment.ClassHeaderHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.badgeView = (View) finder.findRequiredView(source, R.id.cch_school_badge_view, "field 'badgeView'");
        // One local is reused for each clickable view, since only its listener has to be kept.
        View view;
        view = (View) finder.findRequiredView(source, R.id.cch_create_imageview, "method 'onCreateClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCreateClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cch_school_imageview, "method 'onSearchClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSearchClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cch_info_imageview, "method 'onInfoClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onInfoClick();
            }
        });
    }

    @Override
    public void unbind(final T target) {
        // Only the badge field is cleared; the three click listeners stay attached to their views.
        target.badgeView = null;
    }
}
