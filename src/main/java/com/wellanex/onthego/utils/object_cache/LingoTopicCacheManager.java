/*
 * Caches lingo Topic objects in the LingoTopicCache2 table of ObjectCache.db. getAllCachedTopics
 * rebuilds every stored topic. storeAllTopics replaces the whole table with the given list. Both
 * methods run synchronously inside getDb, which opens and closes the database around each call.
 */
package com.wellanex.onthego.utils.object_cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.wellanex.onthego.objects.lingo.Topic;

import java.util.ArrayList;

public class LingoTopicCacheManager extends ObjectCacheManager {

    public LingoTopicCacheManager(Context context) {
        super(context);
    }

    protected static String getTableName() {
        return "LingoTopicCache2";
    }

    protected static String getCreateTableQuery() {
        return String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(id INTEGER PRIMARY KEY, owner_id INTEGER, profileImage TEXT, topic TEXT, organization TEXT, language TEXT, is_favorite INTEGER);", getTableName());
    }

    /**
     * Both versions are ignored, so an upgrade only creates the table if it is absent and never
     * alters existing columns.
     */
    protected static String getUpdateTableQuery(int oldVersion, int newVersion) {

        return getCreateTableQuery();
    }

    @NonNull
    public ArrayList<Topic> getAllCachedTopics() {
        final ArrayList<Topic> topics = new ArrayList<>();

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                String selectQuery = String.format("SELECT * FROM %s", getTableName());
                Cursor cursor = db.rawQuery(selectQuery, null);
                while (cursor.moveToNext()) {
                    // Columns are read by position in create order. is_favorite equal to 1 gives
                    // true, and any other value gives false.
                    Topic topic = new Topic(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getInt(6) == 1 ? true : false);
                    topics.add(topic);
                }
                cursor.close();
            }
        });

        return topics;
    }

    public void storeAllTopics(final ArrayList<Topic> topics) {

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                // Every row is removed first, so an empty list clears the cache.
                String deleteQuery = String.format("DELETE FROM %s", getTableName());
                db.execSQL(deleteQuery);
                String insertQuery = String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?, ?, ?);", getTableName());
                for (Topic topic : topics) {
                    // is_favorite is written as the string "1" or "0". The column's INTEGER
                    // affinity stores it as an integer, so the read-side comparison with 1
                    // matches.
                    db.execSQL(insertQuery, new Object[]{topic.getId(), topic.getOwnerId(), topic.getProfileImage(),
                            topic.getTopic(), topic.getOrganization(), topic.getLanguage(), topic.isFavorite() ? "1" : "0"});
                }
            }
        });
    }
}
