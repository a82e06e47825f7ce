/*
 * Binds one class row. Five display widgets are looked up by id and cast into the holder's fields,
 * and two views also get debounced click listeners: the remove image calls onRemoveClick and the
 * row container calls onClassChoose. The remove image is both a field and a click target, so it is
 * looked up once, and that same view is cast into removeIv and given the listener. Unbind clears
 * the six view fields and leaves the listeners in place.
 */
package com.wellanex.onthego.otg_class;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.wellanex.onthego.R;

public class ClassListFragment$ClassHolder$$ViewBinder<T extends ClassListFragment.ClassHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.profileIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ccl_profile_imageview, "field 'profileIv'"), R.id.ccl_profile_imageview, "field 'profileIv'");
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ccl_name_textview, "field 'nameTv'"), R.id.ccl_name_textview, "field 'nameTv'");
        target.ownerTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ccl_owner_textview, "field 'ownerTv'"), R.id.ccl_owner_textview, "field 'ownerTv'");
        target.newIndicatorIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ccl_new_indicator_imageview, "field 'newIndicatorIv'"), R.id.ccl_new_indicator_imageview, "field 'newIndicatorIv'");
        target.arrowIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ccl_arrow_imageview, "field 'arrowIv'"), R.id.ccl_arrow_imageview, "field 'arrowIv'");
        View view;
        // The description names both uses, so a missing view reports the field and the method
        // together.
        view = (View) finder.findRequiredView(source, R.id.ccl_remove_imageview, "field 'removeIv' and method 'onRemoveClick'");
        target.removeIv = (ImageView) finder.castView(view, R.id.ccl_remove_imageview, "field 'removeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onRemoveClick();
            }
        });
        // The container is only needed for its listener, so it is not stored on the holder.
        view = (View) finder.findRequiredView(source, R.id.ccl_main_container, "method 'onClassChoose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClassChoose();
            }
        });
    }

    @Override
    public void unbind(final T target) {
        target.profileIv = null;
        target.nameTv = null;
        target.ownerTv = null;
        target.newIndicatorIv = null;
        target.arrowIv = null;
        target.removeIv = null;
    }
}
