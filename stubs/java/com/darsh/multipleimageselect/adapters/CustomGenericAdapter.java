// Stand-in for MultipleImageSelect's adapters.CustomGenericAdapter (com.darsh.multipleimageselect),
// which no registry here serves: the grid adapter base the app's CustomImageSelectAdapter extends,
// with the fields it reads (context, layoutInflater, arrayList, size) and the cell size setter the
// picker calls.
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class CustomGenericAdapter<T> extends BaseAdapter {
    protected ArrayList<T> arrayList;
    protected Context context;
    protected LayoutInflater layoutInflater;
    /** The side of a grid cell in pixels. */
    protected int size;

    public CustomGenericAdapter(Context context, ArrayList<T> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Sets the side of each cell; getView sizes the cells by it. */
    public void setLayoutParams(int size) {
        this.size = size;
    }
}
