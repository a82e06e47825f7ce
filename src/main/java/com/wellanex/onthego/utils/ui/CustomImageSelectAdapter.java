/*
 * Grid adapter for the multiple-image picker that shows each Image as a square thumbnail, dims and
 * ticks the selected ones, and loads pictures with Glide. It relies on the context,
 * layoutInflater, arrayList and size fields it inherits from CustomGenericAdapter.
 */
package com.wellanex.onthego.utils.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.adapters.CustomGenericAdapter;
import com.darsh.multipleimageselect.models.Image;
import com.wellanex.onthego.R;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends CustomGenericAdapter<Image>{
    /**
     * Caches the two child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView imageView;
        View view;
    }

    public CustomImageSelectAdapter(Context context, ArrayList<Image> images) {
        super(context, images);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates only when no recycled view is passed in; the root must be a FrameLayout because
        // its foreground is set below.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            viewHolder.view = view.findViewById(R.id.view_alpha);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Width and height of both the thumbnail and the overlay are set to size, which keeps
        // every cell square.
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.view.getLayoutParams().width = size;
        viewHolder.view.getLayoutParams().height = size;

        // Selected rows get a half-opaque overlay and a done icon as foreground; the else branch
        // must clear both, because a recycled view still carries the previous item's look.
        if (arrayList.get(i).isSelected) {
            viewHolder.view.setAlpha(0.5f);
            ((FrameLayout) view).setForeground(context.getResources().getDrawable(R.drawable.ic_done_white));
        } else {
            viewHolder.view.setAlpha(0.0f);
            ((FrameLayout) view).setForeground((Drawable) null);
        }

        // The placeholder shows until Glide finishes loading the image at its path.
        RequestOptions myOptions = new RequestOptions();
        myOptions.placeholder(R.drawable.image_placeholder);

        Glide.with(context).setDefaultRequestOptions(myOptions)
                .load(arrayList.get(i).path).into(viewHolder.imageView);
        return view;
    }
}
