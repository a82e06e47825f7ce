// Stand-in for com.cstlex.sectionedlistadapter.SectionedAdapter (a sectioned ListView adapter),
// which no package registry serves. A BaseAdapter over sections of rows: the list position runs
// through every row of section 0, then section 1, and so on. Each row names a layout identifier
// (identifierForIndex); the adapter inflates the layout registered for it, or reuses a recycled
// view of the same identifier, and hands it to getView(section, row, view) to fill.
package com.cstlex.sectionedlistadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class SectionedAdapter extends BaseAdapter {

    private final Context context;
    private final Map<String, Integer> layouts = new LinkedHashMap<>();
    private final List<String> identifiers = new ArrayList<>();
    /** The identifier each view was inflated for (the view's own tag is left to the caller). */
    private final Map<View, String> viewIdentifiers = new WeakHashMap<>();

    public SectionedAdapter(Context context) {
        this.context = context;
    }

    public abstract int getNumSections();

    public abstract int getNumRows(int section);

    public abstract Object getItem(int section, int row);

    public abstract String identifierForIndex(int section, int row);

    /** Fills {@code convertView}, a view inflated from the row's registered layout. */
    public abstract View getView(int section, int row, View convertView);

    /** Registers the layout inflated for rows whose identifierForIndex is {@code identifier}. */
    public void registerLayoutIdentifier(String identifier, int layoutId) {
        if (!layouts.containsKey(identifier)) {
            identifiers.add(identifier);
        }
        layouts.put(identifier, layoutId);
    }

    /** Maps a list position to {section, row}; {-1, -1} when the position is past the end. */
    public int[] positionToIndex(int position) {
        int sections = getNumSections();
        int remaining = position;
        for (int section = 0; section < sections && remaining >= 0; section++) {
            int rows = getNumRows(section);
            if (remaining < rows) {
                return new int[]{section, remaining};
            }
            remaining -= rows;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = getNumSections();
        for (int section = 0; section < sections; section++) {
            count += getNumRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] index = positionToIndex(position);
        return index[0] < 0 ? null : getItem(index[0], index[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, identifiers.size());
    }

    @Override
    public int getItemViewType(int position) {
        int[] index = positionToIndex(position);
        if (index[0] < 0) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int type = identifiers.indexOf(identifierForIndex(index[0], index[1]));
        return type < 0 ? IGNORE_ITEM_VIEW_TYPE : type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] index = positionToIndex(position);
        if (index[0] < 0) {
            throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
        }
        String identifier = identifierForIndex(index[0], index[1]);
        View view = convertView;
        if (view == null || !identifier.equals(viewIdentifiers.get(view))) {
            Integer layoutId = layouts.get(identifier);
            if (layoutId == null) {
                throw new IllegalStateException("no layout registered for identifier " + identifier);
            }
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewIdentifiers.put(view, identifier);
        }
        View result = getView(index[0], index[1], view);
        if (result != null && result != view) {
            viewIdentifiers.put(result, identifier);
        }
        return result;
    }
}
