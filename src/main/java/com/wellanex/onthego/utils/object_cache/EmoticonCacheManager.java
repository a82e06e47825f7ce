/*
 * Caches Emoticon objects in the EmoticonCache table, one row per emoticon id, each tagged with
 * its genre's id. getAllCachedEmoticons loads one genre's rows and also hands the list to that
 * genre. getEmoticon delivers a single emoticon through a callback. storeAllEmoticons writes a
 * genre's emoticons, replacing rows whose ids already exist. Every call runs synchronously through
 * getDb.
 */
package com.wellanex.onthego.utils.object_cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.wellanex.onthego.objects.emoticon.Genre;

import java.util.ArrayList;

public class EmoticonCacheManager extends ObjectCacheManager {

    public EmoticonCacheManager(Context context) {
        super(context);
    }

    protected static String getTableName() {
        return "EmoticonCache";
    }

    protected static String getCreateTableQuery() {
        // Because id is the primary key, an emoticon belongs to only one genre, and storing it
        // under another genre moves it there.
        return String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(genre_id INTEGER, id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, path TEXT);", getTableName());
    }

    protected static String getUpdateTableQuery(int oldVersion, int newVersion) {
        return getCreateTableQuery();
    }

    @NonNull
    public ArrayList<Emoticon> getAllCachedEmoticons(Genre genre) {
        final ArrayList<Emoticon> emoticons = new ArrayList<>();

        final Genre argGenre = genre;
        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                // The genre id is formatted into the SQL with %d, so only rows tagged with that
                // genre are returned.
                String selectQuery = String.format("SELECT * FROM %s WHERE genre_id=%d;", getTableName(), argGenre.getId());
                Cursor cursor = db.rawQuery(selectQuery, null);
                while (cursor.moveToNext()) {
                    // Column 0 (genre_id) is skipped, and the constructor receives id,
                    // category_id, name and path. category_id holds whatever getNumber() returned
                    // when the emoticon was stored.
                    Emoticon emoticon = new Emoticon(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
                    emoticons.add(emoticon);
                }
                cursor.close();
                // The genre is given the loaded list before the method returns it, including an
                // empty list when nothing is cached.
                argGenre.setEmoticons(emoticons);
            }
        });

        return emoticons;
    }

    /**
     * The completion runs synchronously, at most once, and only when a row exists. For an unknown
     * id the cursor read throws, the exception is logged, and the completion is never called.
     */
    public void getEmoticon(final int id, final OnEmoticonLoaded completion) {

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                String selectQuery = String.format("SELECT * FROM %s WHERE id=%d;", getTableName(), id);
                Cursor cursor = db.rawQuery(selectQuery, null);
                try {
                    cursor.moveToNext();
                    Emoticon emoticon = new Emoticon(cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
                    completion.onEmoticonLoaded(emoticon);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        });
    }

    public void storeAllEmoticons(final Genre genre) {

        final Genre argGenre = genre;
        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                String insertQuery = String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?);", getTableName());
                // A row with an existing id is deleted first, so the insert stores the
                // new emoticon.
                for (Emoticon emoticon : genre.getEmoticons()) {
                    db.delete(getTableName(), "id = ?", new String[]{String.valueOf(emoticon.getId())});
                    // The genre id comes from argGenre, and emoticon.getNumber() fills the
                    // category_id column.
                    db.execSQL(insertQuery, new Object[]{argGenre.getId(), emoticon.getId(), emoticon.getNumber(),
                            emoticon.getName(), emoticon.getPath()});
                }
            }
        });
    }

    /**
     * Callback used by getEmoticon; it is invoked on the calling thread before getEmoticon
     * returns.
     */
    public interface OnEmoticonLoaded {
        void onEmoticonLoaded(Emoticon emoticon);
    }


}
