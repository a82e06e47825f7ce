/*
 * Caches OTGClass objects in the ClassCache2 table of the shared ObjectCache.db. Reads turn each
 * row back into a JSONObject, pass it to the OTGClass constructor and mark the result as coming
 * from the cache. storeAllClasses replaces the whole table, and storeClass replaces only the rows
 * with one id. Every operation runs synchronously inside getDb, which opens the database, calls
 * the listener and then closes it. The table has no primary key, so one row per id holds only
 * because of the delete before each insert.
 */
package com.wellanex.onthego.utils.object_cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.wellanex.onthego.objects.otg_class.OTGClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClassCacheManager extends ObjectCacheManager {

    public ClassCacheManager(Context context) {
        super(context);
    }

    /**
     * Static, so ObjectCacheManager can build the schema without an instance of this class.
     */
    protected static String getTableName() {
        return "ClassCache2";
    }

    protected static String getCreateTableQuery() {
        return String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(id INTEGER, name TEXT, profile_image_dir TEXT, owner_name TEXT, status TEXT, is_public INTEGER);", getTableName());
    }

    /**
     * Both versions are ignored and CREATE TABLE IF NOT EXISTS runs again, so an existing table
     * keeps its old columns and only a missing table is added.
     */
    protected static String getUpdateTableQuery(int oldVersion, int newVersion) {
        return getCreateTableQuery();
    }

    @NonNull
    public ArrayList<OTGClass> getallCachedClasses() {
        final ArrayList<OTGClass> classes = new ArrayList<>();

        // getDb calls the listener before it returns, so the list is filled by the time it is
        // returned. If the query throws, the exception is logged and the list holds whatever rows
        // were already added.
        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                String selectQuery = String.format("SELECT * FROM %s;", getTableName());
                Cursor cursor = db.rawQuery(selectQuery, null);
                // Columns are read by position in the order the table was created: 0 id, 1 name, 2
                // profile_image_dir, 3 owner_name, 4 status, 5 is_public.
                while (cursor.moveToNext()) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("id", cursor.getInt(0));
                        data.put("name", cursor.getString(1));
                        data.put("profile_image_dir", cursor.getString(2));
                        data.put("owner_name", cursor.getString(3));
                        data.put("status", cursor.getString(4));
                        data.put("is_public", cursor.getInt(5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    OTGClass otgClass = new OTGClass(data);
                    otgClass.setFromCahce(true);
                    classes.add(otgClass);
                }
                cursor.close();
            }
        });

        return classes;
    }

    public void storeAllClasses(final ArrayList<OTGClass> classes) {

        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                // Every row is removed first, so afterwards the table mirrors exactly the given
                // list. An empty list leaves the table empty.
                String deleteQuery = String.format("DELETE FROM %s;", getTableName());
                db.execSQL(deleteQuery);
                String insertQuery = String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?, ?);", getTableName());
                for (OTGClass otgClass : classes) {
                    // isPublic is written as 1 or 0 and read back as that int, so a public class
                    // returns with is_public 1.
                    db.execSQL(insertQuery, new Object[]{otgClass.getId(), otgClass.getName(), otgClass.getProfileImageDir(),
                            otgClass.getOwnerName(), otgClass.getStatusString(), otgClass.isPublic() ? 1 : 0});
                }
            }
        });
    }

    public void storeClass(final OTGClass otgClass) {
        // Deletes every row with this id and then inserts one, so storing the same class twice
        // still leaves a single row.
        final String deleteQuery = String.format("DELETE FROM %s WHERE id=%d;", getTableName(), otgClass.getId());
        final String insertQuery = String.format("INSERT INTO %s VALUES (?, ?, ?, ?, ?, ?);", getTableName());
        getDb(new DatabaseLoadedListener() {
            @Override
            public void onDatabaseLoaded(SQLiteDatabase db) {
                db.execSQL(deleteQuery);

                String statusString = otgClass.getStatusString();
                db.execSQL(insertQuery, new Object[]{otgClass.getId(), otgClass.getName(), otgClass.getProfileImageDir(),
                        otgClass.getOwnerName(), statusString, otgClass.isPublic() ? 1 : 0});
            }
        });
    }


}
