/*
 * Stores and reads chat messages in one SQLite table, and setRtmDatabaseOpen must run first.
 * insertMessage writes on the shared database thread and reports back on the main thread, while
 * update, the queries and the deletes run on the calling thread. Every read goes through query,
 * which binds the arguments as strings and maps each row back to an RtmMessageBean. A chat is a
 * pair of users in either direction, matched by CHAT.
 */
package com.test.sdk.agora.rtm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.test.sdk.AgoraHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat message store (SQLite). A message is keyed by its timestamp; status 1 is unread, 2 read.
 */
public class RtmDatabaseHelper {
    private static final String DB_NAME = "rtm_message.db";
    private static final String TABLE = "rtm_message";
    /**
     * The select order of the columns; query reads them back by these positions, so the two must
     * change together.
     */
    private static final String COLUMNS = "timestamp, source, destination, message, status, msg_type, extra";
    /**
     * Four placeholders, bound as uid, selfId, selfId, uid: messages uid sent to selfId, or selfId
     * sent to uid.
     */
    private static final String CHAT = "((source = ? AND destination = ?) OR (source = ? AND destination = ?))";

    private static final RtmDatabaseHelper INSTANCE = new RtmDatabaseHelper();
    private SQLiteOpenHelper mOpenHelper;

    public static RtmDatabaseHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setRtmDatabaseOpen(Context context) {
        // Calling again closes the previous helper and its connection before replacing it.
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
        // Keeps the application context rather than the one passed in, so a stored activity is not
        // held. The database is at version 1, and onUpgrade does nothing.
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // id only breaks ties: timestamps need not be unique, and query orders by id after
                // timestamp.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, "
                        + "source INTEGER, destination INTEGER, message TEXT, status INTEGER, msg_type TEXT, extra TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private synchronized SQLiteDatabase db() {
        // Fails while setRtmDatabaseOpen has not run, because mOpenHelper is still null; the first
        // call creates the file and runs onCreate.
        return mOpenHelper.getWritableDatabase();
    }

    private static ContentValues values(RtmMessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("timestamp", bean.getTimestamp());
        values.put("source", bean.getSource());
        values.put("destination", bean.getDestination());
        values.put("message", bean.getMessage());
        values.put("status", bean.getStatus());
        values.put("msg_type", bean.getMsg_type());
        values.put("extra", bean.getExtra());
        return values;
    }

    private List<RtmMessageBean> query(String where, String order, int limit, Object... args) {
        String[] params = new String[args.length];
        // Every argument becomes a bind string; SQLite's INTEGER column affinity lets such strings
        // compare as numbers.
        for (int i = 0; i < args.length; i++) params[i] = String.valueOf(args[i]);
        List<RtmMessageBean> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where
                + " ORDER BY timestamp " + order + ", id " + order + " LIMIT " + limit, params)) {
            while (cursor.moveToNext()) {
                RtmMessageBean bean = new RtmMessageBean();
                bean.setTimestamp(cursor.getLong(0));
                bean.setSource(cursor.getInt(1));
                bean.setDestination(cursor.getInt(2));
                bean.setMessage(cursor.getString(3));
                bean.setStatus(cursor.getInt(4));
                bean.setMsg_type(cursor.getString(5));
                bean.setExtra(cursor.getString(6));
                list.add(bean);
            }
        }
        return list;
    }

    /** Stores the message off the main thread, then reports the stored row (null if not stored) by its timestamp. */
    public void insertMessage(final RtmMessageBean bean) {
        new RtmDatabaseTask<RtmMessageBean>() {
            @Override
            protected RtmMessageBean doInBackground() {
                // insert returns -1 on failure, which is reported as a null result.
                if (db().insert(TABLE, null, values(bean)) == -1) return null;
                // Reads the row back. If several rows share the timestamp, ordering by id
                // descending picks the one just inserted.
                List<RtmMessageBean> stored = querySpecifyOne(bean.getTimestamp(), 1, "desc");
                return stored.isEmpty() ? null : stored.get(0);
            }

            @Override
            protected void onPostExecute(RtmMessageBean result) {
                // The key passed back is the bean's timestamp as a string, so timestamp 1234 gives
                // "1234"; this runs on the main thread.
                AgoraHelper.onInsertMessageToDatabaseResultCallback(String.valueOf(bean.getTimestamp()), result);
            }
        }.execute();
    }

    /** Rewrites the message stored under the bean's timestamp. */
    public int update(RtmMessageBean bean) {
        // Every row sharing this timestamp is rewritten with all the bean's fields. It returns the
        // number of rows changed, 0 when none match.
        return db().update(TABLE, values(bean), "timestamp = ?", new String[]{String.valueOf(bean.getTimestamp())});
    }

    /** The newest num messages of the chat between uid and selfId sent before time, newest first. */
    public List<RtmMessageBean> querySpecify(long time, int uid, int selfId, int num) {
        // Example: time 5000 and num 20 give the 20 newest messages before 5000, newest first;
        // passing the oldest returned timestamp next gives the page before it.
        return query("timestamp < ? AND " + CHAT, "DESC", num, time, uid, selfId, selfId, uid);
    }

    /** Up to num messages stored under the timestamp, in the order given ("asc" or "desc"). */
    public List<RtmMessageBean> querySpecifyOne(long timestamp, int num, String order) {
        // Any order other than "desc", in any case and including null, sorts ascending.
        return query("timestamp = ?", "desc".equalsIgnoreCase(order) ? "DESC" : "ASC", num, timestamp);
    }

    /** The newest message of the chat between uid and selfId, if any. */
    public List<RtmMessageBean> queryNewest(int uid, int selfId) {
        return query(CHAT, "DESC", 1, uid, selfId, selfId, uid);
    }

    /** The unread messages uid sent to selfId. */
    public List<RtmMessageBean> queryUnreadNum(int uid, int selfId) {
        // Returns the messages, not a count: only uid's messages to selfId with status 1, oldest
        // first, with no cap because of the -1 limit.
        return query("source = ? AND destination = ? AND status = 1", "ASC", -1, uid, selfId);
    }

    public int deleteSpecifyPerson(int uid, int selfId) {
        // Removes the whole chat in both directions and returns the number of rows deleted.
        return db().delete(TABLE, CHAT, new String[]{String.valueOf(uid), String.valueOf(selfId), String.valueOf(selfId), String.valueOf(uid)});
    }

    /** Deletes every message sent up to time. */
    public int deleteAll(long time) {
        // The bound is inclusive, so a message at exactly time is deleted too; this covers every
        // chat.
        return db().delete(TABLE, "timestamp <= ?", new String[]{String.valueOf(time)});
    }
}
