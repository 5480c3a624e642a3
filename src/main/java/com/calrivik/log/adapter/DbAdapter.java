/*
 * SQLite-backed event queue, shared as one instance per application context. addJSON appends an
 * event, generateDataString reads the oldest batch together with the id of its last row, and
 * cleanupEvents deletes rows up to that id once the batch is sent. Rows are therefore removed only
 * in id order, after they have been read, and every count comes from cacheItems.
 */
package com.calrivik.log.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/** The event queue: one JSON row per tracked event, kept until it was sent. */
public class DbAdapter {
    private static final String TABLE = "events";
    /**
     * Replaced whenever getInstance receives a different application context; the no-argument
     * getInstance returns null until the first call with a context.
     */
    private static DbAdapter instance;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private DbAdapter(Context context) {
        this.context = context;
        // The helper opens and creates the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, "gasdk_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids rising and never reuses them, which the id-based batch
                // delete relies on.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, created_at INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbAdapter getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so the same application context keeps the existing
        // instance and its open helper.
        if (instance == null || instance.context != app) {
            instance = new DbAdapter(app);
        }
        return instance;
    }

    public static synchronized DbAdapter getInstance() {
        return instance;
    }

    /** @return the number of queued events, or -1 when the event could not be stored */
    public int addJSON(JSONObject json) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", json.toString());
            values.put("created_at", System.currentTimeMillis());
            SQLiteDatabase db = helper.getWritableDatabase();
            // insert returns -1 on failure, which is reported as -1, the same as an exception.
            if (db.insert(TABLE, null, values) < 0) {
                return -1;
            }
            // On success this returns the total queued; for example, 5 stored rows plus this one
            // gives 6.
            return cacheItems();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** @return {id of the last event in the batch, JSON array of up to limit events}, or null when none is queued */
    public String[] generateDataString(String table, int limit) {
        // Rows come oldest first by id, capped by the SQL limit. With rows 4, 7 and 9 and a limit
        // of 2, the result is "7" and a two-element array holding rows 4 and 7.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, data FROM " + table + " ORDER BY _id ASC LIMIT ?", new String[]{String.valueOf(limit)})) {
            JSONArray array = new JSONArray();
            String lastId = null;
            while (c.moveToNext()) {
                lastId = c.getString(0);
                array.put(new JSONObject(c.getString(1)));
            }
            // lastId stays null when no row matched, so an empty queue gives null rather than an
            // empty array. A stored row that is not valid JSON also makes the whole call return
            // null.
            return lastId == null ? null : new String[]{lastId, array.toString()};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Deletes the events up to lastId; @return the number still queued */
    public int cleanupEvents(String lastId) {
        // Deletes every row with an id up to lastId, so events added after the read have higher
        // ids and stay queued.
        helper.getWritableDatabase().delete(TABLE, "_id <= ?", new String[]{lastId});
        return cacheItems();
    }

    public int cacheItems() {
        // queryNumEntries counts the table's rows; the count is cast to int.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }

    public void deleteAllEvents() {
        // Empties the queue without touching the schema.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
