/*
 * Caches emoticon Genre objects in the EmoticonGenreCache table, keyed by genre id.
 * getAllCachedGenre rebuilds every stored genre. storeAllGenres writes the given genres, replacing
 * rows whose ids already exist. Both methods run synchronously through getDb.
 */
package com.wellanex.onthego.utils.object_cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.wellanex.onthego.objects.emoticon.Genre;

import java.util.ArrayList;

public class EmoticonGenreCacheManager extends ObjectCacheManager {
    public EmoticonGenreCacheManager(Context context) {
        super(context);
    }

    protected static String getTableName() {
        return "EmoticonGenreCache";
    }

    protected static String getCreateTableQuery() {
        // sizeType is filled from Genre.getType() and path from getProfilePath().
        return String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(id INTEGER PRIMARY KEY, name TEXT, path TEXT, sizeType INTEGER);", getTableName());
    }

    protected static String getUpdateTableQuery(int oldVersion, int newVersion) {
        return getCreateTableQuery();
    }

    @NonNull
    public ArrayList<Genre> getAllCachedGenre() {
        final ArrayList<Genre> genres = new ArrayList<>();

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                // There is no ORDER BY, so the order of the list is whatever SQLite returns.
                String selectQuery = String.format("SELECT * FROM %s", getTableName());
                Cursor cursor = db.rawQuery(selectQuery, null);
                while (cursor.moveToNext()) {
                    // Columns are read by position: 0 id, 1 name, 2 path, 3 sizeType.
                    Genre genre = new Genre(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                    genres.add(genre);
                }
                cursor.close();
            }
        });

        return genres;
    }

    public void storeAllGenres(final ArrayList<Genre> genres) {

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                // A genre id that is already cached has its row deleted first, so the
                // insert stores the new values.
                String insertQuery = String.format("INSERT INTO %s VALUES (?, ?, ?, ?);", getTableName());
                // Genres missing from the list are never deleted, so repeated calls only add or
                // update rows.
                for (Genre genre : genres) {
                    db.delete(getTableName(), "id = ?", new String[]{String.valueOf(genre.getId())});
                    db.execSQL(insertQuery, new Object[]{genre.getId(), genre.getName(), genre.getProfilePath(), genre.getType()});
                }
            }
        });
    }
}
