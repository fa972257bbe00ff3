// Stand-in for the maker's attribution SDK (com.cs.bd.prinerel): small replacement, not the library.
package com.cs.bd.prinerel.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.prinerel.data.db.entities.EventInfo;
import com.cs.bd.prinerel.data.http.model.vrf.Event;

import java.util.ArrayList;
import java.util.List;

/** The EVENT_INFO table: events not yet uploaded. */
public class EventInfoDao {
    public static final String TABLE = "EVENT_INFO";

    private final SQLiteDatabase db;

    public EventInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT NOT NULL, TIMESTAMP INTEGER NOT NULL)");
    }

    /** Stores the event and sets its id; returns the row id, -1 on failure. */
    public long insert(EventInfo info) {
        Event event = info.toEvent();
        ContentValues values = new ContentValues();
        values.put("NAME", event.getName());
        values.put("TIMESTAMP", event.getTimestamp());
        long id = db.insert(TABLE, null, values);
        if (id != -1) info.setId(id);
        return id;
    }

    public List<EventInfo> loadAll() {
        List<EventInfo> list = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"_id", "NAME", "TIMESTAMP"}, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                Event event = new Event.Builder(c.getString(1)).setTimestamp(c.getLong(2)).build();
                list.add(new EventInfo(c.getLong(0), event));
            }
        }
        return list;
    }

    public void deleteByKey(Long id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
