/*
 * Shows a horizontal strip with a favorites entry at position 0 followed by each genre.
 * Construction installs an empty list and asks Genre.loadAllGenre for the genres. When they
 * arrive, the first genre becomes selected and the adapter redraws. A tap sets selectedGenre (null
 * for favorites), tells the OnGenreSelected listener and redraws, so only the chosen item is
 * highlighted. EmoticonSelectionView reads getSelectedGenre once when it starts and afterwards
 * follows the callbacks.
 */
package com.wellanex.onthego.emoticon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.emoticon.Genre;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GenreSelectionView extends RecyclerView {
    private GenreAdapter adapter;

    public interface OnGenreSelected {
        void onSelected(Genre genre);
    }

    /**
     * A null value means the favorites entry is selected.
     */
    private Genre selectedGenre;

    private OnGenreSelected onGenreSelected;

    public GenreSelectionView(Context context) {
        super(context);
        initView();
    }

    public GenreSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GenreSelectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new GenreAdapter();
        setAdapter(adapter);
        // The strip starts with this empty list, so only the favorites entry shows until the load
        // answers. With the list empty, the load below runs.
        ArrayList<Genre> genres = new ArrayList<>();
        adapter.setGenres(genres);
        if (genres.size() != 0) {
            selectedGenre = genres.get(0);
        }
        if (genres.size() == 0 || !Genre.isCacheValid(getContext())) {
            Genre.loadAllGenre(getContext(), new Genre.OnGenreLoaded() {
                @Override
                public void onLoaded(ArrayList<Genre> genres) {
                    // The loaded list replaces the adapter's list by reference, and the redraw
                    // moves the highlight to the first genre.
                    selectedGenre = genres.get(0);
                    adapter.setGenres(genres);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setOnGenreSelected(OnGenreSelected onGenreSelected) {
        this.onGenreSelected = onGenreSelected;
    }

    public Genre getSelectedGenre() {
        return selectedGenre;
    }

    // Adapter for Genre Selection View; position 0 is the favorites entry
    class GenreAdapter extends RecyclerView.Adapter<GenreSelectionViewHolder> {
        /**
         * Held by reference, because setGenres does not copy it.
         */
        private ArrayList<Genre> genres;

        void setGenres(ArrayList<Genre> genres) {
            this.genres = genres;
        }

        @Override
        public GenreSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.container_emoticon_genre, parent, false);
            GenreSelectionViewHolder holder = new GenreSelectionViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final GenreSelectionViewHolder holder, int position) {
            // Holders are recycled, so the highlight is cleared first and applied again only to
            // the selected item.
            holder.unsetSelected();
            if (position == 0) {
                // Cancelling any pending Picasso load for this recycled view stops an earlier
                // genre image from landing on top of the favorites icon.
                Picasso.with(getContext()).cancelRequest(holder.genreImageView);
                holder.setFavorite();
                if (selectedGenre == null) {
                    holder.setSelected();
                }
            } else {
                // Adapter positions are shifted by one for the favorites entry, so position 3
                // shows genres.get(2).
                Genre genre = genres.get(position - 1);
                Picasso.with(getContext())
                        .load(genre.getProfilePath())
                        .fit()
                        .centerCrop()
                        .into(holder.genreImageView);
                if (selectedGenre != null && genre.equals(selectedGenre)) {
                    holder.setSelected();
                }
            }

            holder.background.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured when binding,
                    // because items can move after binding.
                    int position = holder.getLayoutPosition();
                    if (position == 0) {
                        selectedGenre = null;
                    } else {
                        selectedGenre = genres.get(position - 1);
                    }
                    if (onGenreSelected != null) {
                        onGenreSelected.onSelected(selectedGenre);
                    }
                    // Every item is redrawn, so the old highlight is removed and the new one
                    // applied.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the genre count, for the favorites entry. For example, 5 genres give 6
            // items.
            return genres.size() + 1;
        }
    }

    /**
     * background is the item's root view. It carries both the highlight color and the click
     * listener.
     */
    class GenreSelectionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ceg_genre_imageview) ImageView genreImageView;
        View background;

        GenreSelectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            background = itemView;
        }

        void setFavorite() {
            genreImageView.setImageResource(R.mipmap.ic_emoticon_favorite);
        }

        void unsetSelected() {
            background.setBackgroundResource(R.color.emoticon_genre_unselected);
        }

        void setSelected() {
            background.setBackgroundResource(R.color.emoticon_genre_selected);
        }
    }
}
