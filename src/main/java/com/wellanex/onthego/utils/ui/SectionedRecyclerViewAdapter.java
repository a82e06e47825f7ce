/*
 * Flattens sections and rows into RecyclerView's single list of positions. Subclasses supply
 * section and row counts, view types and binding by section and row. This class converts between
 * flat positions and section/row pairs by summing the row counts of earlier sections. Each view
 * type maps to a layout and a ViewHolder class through registerViewForViewType, which must be
 * called for every type before holders are created. onCreateViewHolder inflates that layout and
 * builds the holder by reflection.
 */
package com.wellanex.onthego.utils.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * This is a "virtual" implementation of the RecyclerView Adapter.
 * This class does the section/position magic so that you can focus on building ViewHolders for your sections.
 *
 * @param <VH> The ViewHolder for your section.
 * @param <A> The Activity of your section
 */
abstract public class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, A extends Activity>  extends RecyclerView.Adapter<VH> {

    private A activity;
    /**
     * Both maps are keyed by view type; registering a type again replaces its earlier layout and
     * class.
     */
    private HashMap<Integer, Integer> layoutIdentifiers = new HashMap<Integer, Integer>();
    private HashMap<Integer, Class<? extends VH>> viewHolderClasses = new HashMap<Integer, Class<? extends VH>>();

    public SectionedRecyclerViewAdapter() {}

    public SectionedRecyclerViewAdapter(A activity) {
        this();
        this.activity = activity;
    }

    public void setActivity(A activity) {
        this.activity = activity;
    }

    public void registerViewForViewType(int view_type, int layoutIdentifier, Class<? extends VH> viewHolderClass) {
        layoutIdentifiers.put(view_type, layoutIdentifier);
        viewHolderClasses.put(view_type, viewHolderClass);
    }

    public int viewIdForType(int view_type) {
        // Unboxing a missing entry throws NullPointerException for an unregistered type.
        return this.layoutIdentifiers.get(view_type);
    }

    @Override public int getItemCount() {
        int count = 0;
        // Recomputed on every call by asking each section; sections with 2 and 3 rows give 5.
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section);
        }
        return count;
    }

    /**
     * With rows [2, 3], section 1 row 0 maps to position 2.
     */
    private int indexToPosition(int section, int row) {
        int offset = 0;
        for (int i = 0; i < section; i++) {
            offset += numberOfRows(i);
        }
        return offset + row;
    }

    public int[] positionToIndex(int position) {
        int offset = 0;
        int current_section = 0;
        // Walks sections until the position falls inside one; sections with zero rows are skipped.
        // With rows [2, 3], position 3 passes section 0 (offset 2), stops in section 1 and yields
        // {1, 1}.
        while (position >= offset + numberOfRows(current_section)) {
            offset += numberOfRows(current_section);
            current_section++;
        }
        return new int[] {current_section, position - offset};
    }

    abstract public int numberOfSections();
    abstract public int numberOfRows(int section);
    abstract public void onBindViewHolder(VH holder, int section, int cell);
    abstract public int getItemViewType(int section, int cell);

    @Override public int getItemViewType(int i) {
        int[] index = this.positionToIndex(i);
        return this.getItemViewType(index[0], index[1]);
    }

    @Override public void onBindViewHolder(VH viewHolder, int i) {
        int position = i;
        // Uses the holder's current adapter position when it differs from the passed index, so
        // binding follows the holder's up-to-date place in the list.
        if (position != viewHolder.getAdapterPosition()) {
            position = viewHolder.getAdapterPosition();
        }
        int[] index = positionToIndex(position);
        onBindViewHolder(viewHolder, index[0], index[1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Here i is the view type, not a position, and it must have been registered.
        int layoutIdentifier = layoutIdentifiers.get(i);

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutIdentifier, viewGroup, false);

        VH viewHolder = null;
        try {
            // getDeclaredConstructor needs exact parameter types, so this matches only a
            // constructor taking the activity's runtime class and a View; a null activity fails
            // here too.
            viewHolder = viewHolderClasses.get(i).getDeclaredConstructor(activity.getClass(), View.class)
                    .newInstance(activity, v);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to a ViewHolder constructor that takes only the view
            try {
                // Falls back to a constructor taking just the View; if that also fails, null is
                // returned.
                viewHolder = viewHolderClasses.get(i).getDeclaredConstructor(View.class)
                        .newInstance(v);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return viewHolder;
    }
}
