/*
 * Looks up the fragment's class list, intro overlay layout, intro image and continue button by id
 * in the given source view, casts each to its widget type and stores it on the fragment; unbind
 * clears the same four fields. ButterKnife's findRequiredView and castView throw with the field
 * name in the message if a view is missing or has the wrong type.
 */
package com.wellanex.onthego.otg_class;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.wellanex.onthego.R;

public class ClassListFragment$$ViewBinder<T extends ClassListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mainList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.fcl_main_list, "field 'mainList'"), R.id.fcl_main_list, "field 'mainList'");
        target.initialInfoLt = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fcl_initial_info_layout, "field 'initialInfoLt'"), R.id.fcl_initial_info_layout, "field 'initialInfoLt'");
        target.infoIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fcl_info_imageview, "field 'infoIv'"), R.id.fcl_info_imageview, "field 'infoIv'");
        target.continueIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fcl_continue_imageview, "field 'continueIv'"), R.id.fcl_continue_imageview, "field 'continueIv'");
    }

    @Override
    public void unbind(final T target) {
        // Only the field references are dropped; the views and any listeners set on them are left
        // as they are.
        target.mainList = null;
        target.initialInfoLt = null;
        target.infoIv = null;
        target.continueIv = null;
    }
}
