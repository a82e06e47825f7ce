/*
 * Base SQLiteOpenHelper for the single ObjectCache.db file at version 3, shared by all four cache
 * managers. Whichever subclass opens the database first, onCreate creates all four tables, and
 * onUpgrade reruns their create queries. getDb opens a writable database, runs the listener
 * synchronously and closes the database. Any exception is printed, not thrown.
 */
package com.wellanex.onthego.utils.object_cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class ObjectCacheManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 3;

    public ObjectCacheManager(Context context) {
        super(context, "ObjectCache.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EmoticonCacheManager.getCreateTableQuery());
        db.execSQL(EmoticonGenreCacheManager.getCreateTableQuery());
        db.execSQL(LingoTopicCacheManager.getCreateTableQuery());
        db.execSQL(ClassCacheManager.getCreateTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(EmoticonCacheManager.getUpdateTableQuery(oldVersion, newVersion));
        db.execSQL(EmoticonGenreCacheManager.getUpdateTableQuery(oldVersion, newVersion));
        db.execSQL(LingoTopicCacheManager.getUpdateTableQuery(oldVersion, newVersion));
        db.execSQL(ClassCacheManager.getUpdateTableQuery(oldVersion, newVersion));
    }

    interface DatabaseLoadedListener {
        void onDatabaseLoaded(SQLiteDatabase database);
    }

    protected void getDb(DatabaseLoadedListener listener) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            listener.onDatabaseLoaded(db);
            // The database is closed here after the listener returns, so a listener must not keep
            // the database or its cursors for later use.
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
