/*
 * Shows a strip of genres above a grid of emoticon images and reports which emoticon was tapped.
 * Construction inflates the layout, binds the two children, subscribes to genre changes and loads
 * the emoticons for whatever genre the strip reports at that moment. Each loadEmoticons call
 * builds a fresh adapter and fills it from the favorites, from the genre's own list, or from an
 * asynchronous load. It then sets the column count and installs that adapter. Asynchronous results
 * are dropped if a newer load has replaced the adapter. A tap on a cell goes to the
 * OnEmoticonSelection listener.
 */
package com.wellanex.onthego.emoticon;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.emoticon.Genre;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EmoticonSelectionView extends LinearLayout {

    /**
     * Receives the Emoticon behind a tapped grid cell.
     */
    public interface OnEmoticonSelection {
        void onSelect(Emoticon emoticon);
    }

    @Bind(R.id.ves_genre_selection_view)
    GenreSelectionView genreSelectionView;
    @Bind(R.id.ves_emoticon_selection_view) RecyclerView emoticonSelectionView;

    private EmoticonAdapter adapter;
    private OnEmoticonSelection onEmoticonSelection;

    /**
     * A null value means the favorites entry is active. It is read both when loading and when
     * EmoticonAdapter sizes its cells, so both follow the same genre.
     */
    private Genre selectedGenre;

    /**
     * The listener may stay null, and then taps do nothing. Cells read it at click time, so
     * setting it after binding still takes effect.
     */
    public void setOnEmoticonSelection(OnEmoticonSelection onEmoticonSelection) {
        this.onEmoticonSelection = onEmoticonSelection;
    }

    public EmoticonSelectionView(Context context) {
        super(context);
        initView();
    }

    public EmoticonSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmoticonSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EmoticonSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView()
    {
        // The layout must be inflated into this view before ButterKnife.bind runs, because bind
        // looks up the children by id inside it.
        inflate(getContext(), R.layout.view_emoticon_selection, this);
        ButterKnife.bind(this);
        // A tap on the favorites entry arrives here as null, so selectedGenre falls back to
        // favorites before the reload.
        genreSelectionView.setOnGenreSelected(new GenreSelectionView.OnGenreSelected() {
            @Override
            public void onSelected(Genre genre) {
                selectedGenre = genre;

                loadEmoticons();
            }
        });
        // The grid starts with 4 columns. loadEmoticons below replaces this adapter and may change
        // the column count.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        emoticonSelectionView.setLayoutManager(manager);
        adapter = new EmoticonAdapter();
        emoticonSelectionView.setAdapter(adapter);
        emoticonSelectionView.setHasFixedSize(true);
        // If the strip has not loaded its genres yet, this is null and the favorites are shown
        // first.
        selectedGenre = genreSelectionView.getSelectedGenre();
        loadEmoticons();
    }

    private void loadEmoticons() {
        // Each call has a new adapter identity. The callbacks below compare against
        // loadingAdapter, so a slow result for an earlier genre cannot overwrite the current one.
        adapter = new EmoticonAdapter();
        final EmoticonAdapter loadingAdapter = adapter;
        if (selectedGenre == null) {
            // No genre selected: show the favorites
            adapter.setEmoticons(Emoticon.loadAllFavorites(getContext()));
            adapter.notifyDataSetChanged();
        } else if (selectedGenre.getEmoticons().size() == 0) {
            // The callback only fills the adapter built by this call, and does nothing once a
            // newer load has replaced it.
            Emoticon.loadAllEmoticonForGenre(getContext(), selectedGenre, new Emoticon.OnEmoticonLoaded() {
                @Override
                public void onLoaded(ArrayList<Emoticon> emoticons) {
                    if (adapter != loadingAdapter) {
                        return;
                    }
                    adapter.setEmoticons(emoticons);
                    adapter.notifyDataSetChanged();
                    preloadEmoticonImages();
                }
            });
        } else {
            // Emoticons the genre already holds are shown at once. If Genre reports the genre's
            // cache as stale, they are refetched and replaced when the result arrives.
            adapter.setEmoticons(selectedGenre.getEmoticons());
            adapter.notifyDataSetChanged();
            if (!Genre.isCacheForGenreValid(getContext(), selectedGenre)) {
                Emoticon.loadAllEmoticonForGenre(getContext(), selectedGenre, new Emoticon.OnEmoticonLoaded() {
                    @Override
                    public void onLoaded(ArrayList<Emoticon> emoticons) {
                        if (adapter != loadingAdapter) {
                            return;
                        }
                        adapter.setEmoticons(emoticons);
                        adapter.notifyDataSetChanged();
                        preloadEmoticonImages();
                    }
                });
            }
        }
        // The cast holds because initView installed a GridLayoutManager. Genre.LARGE uses 3
        // columns and other genres use 4, matching the divisor in onCreateViewHolder.
        GridLayoutManager layoutManager = (GridLayoutManager) emoticonSelectionView.getLayoutManager();
        if (selectedGenre != null && selectedGenre.getType() == Genre.LARGE) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(4);
        }
        emoticonSelectionView.setLayoutManager(layoutManager);
        emoticonSelectionView.invalidate();
        // In the asynchronous branches the adapter is still empty here and stays empty until its
        // callback fills it.
        emoticonSelectionView.setAdapter(adapter);
        // In the asynchronous branches this returns at once on the empty list. Their callbacks
        // call it again once the adapter is filled.
        preloadEmoticonImages();
    }

    /**
     * fetch() downloads each path into Picasso's cache without a target view.
     */
    private void preloadEmoticonImages() {
        if (adapter.getEmoticons().size() == 0) {
            return;
        }
        for (Emoticon emoticon : adapter.getEmoticons()) {
            Picasso.with(getContext()).load(emoticon.getPath()).fetch();
        }
    }

    /**
     * Shows one square image per emoticon and forwards taps to onEmoticonSelection.
     */
    class EmoticonAdapter extends RecyclerView.Adapter<EmoticonHolder> {
        private ArrayList<Emoticon> emoticons = new ArrayList<>();

        void setEmoticons(ArrayList<Emoticon> emoticons) {
            // The incoming list is copied, so later changes to a genre's list or to the favorites
            // list do not change the grid until setEmoticons is called again.
            this.emoticons = new ArrayList<>(emoticons);
        }

        /**
         * This is the adapter's own list, not a copy.
         */
        ArrayList<Emoticon> getEmoticons() {
            return this.emoticons;
        }

        @Override
        public EmoticonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.container_photo, parent, false);
            // Square cells sized from the parent width minus a fixed gutter. For a 1080 px parent,
            // Genre.LARGE gives (1080 - 69) / 3 = 337 and other types give (1080 - 300) / 4 = 195.
            float numberHorizontalViews, dividerWidth;
            if (selectedGenre != null && selectedGenre.getType() == Genre.LARGE) {
                numberHorizontalViews = 3f;
                dividerWidth = 69f;
            } else {
                numberHorizontalViews = 4f;
                dividerWidth = 300f;
            }
            // The parent's measured width divided among the columns gives the cell width.
            int screenWidth = parent.getMeasuredWidth();
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            layoutParams.width = (int) ((screenWidth - dividerWidth) / numberHorizontalViews);
            // The height equals the width, so each cell stays square.
            layoutParams.height = layoutParams.width;
            v.setLayoutParams(layoutParams);
            return new EmoticonHolder(v);
        }

        @Override
        public void onBindViewHolder(EmoticonHolder holder, int position) {
            // The emoticon is captured here, so the click listener reports the item that was bound
            // to this cell.
            final Emoticon emoticon = emoticons.get(position);

            // Any exception from Glide is printed and the cell keeps its previous image, but
            // binding continues and the click listener is still set.
            try {
                Glide.with(getContext()).load(emoticon.getPath()).into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Because holders are recycled, the listener is replaced on each bind.
            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEmoticonSelection != null) {
                        onEmoticonSelection.onSelect(emoticon);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return emoticons.size();
        }
    }

    /**
     * Holds one grid cell. ButterKnife fills imageView from the inflated cell layout.
     */
    class EmoticonHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cp_main_imageview) ImageView imageView;
        EmoticonHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            imageView.setClickable(true);
        }
    }
}
