/*
 * Opens one process-wide SQLite database at version 1, creating the event table when the file is
 * first made, and hands out a single Database wrapper whose DAO works on the writable connection.
 * getInstance and getDatabase are synchronized, so concurrent first calls still build one instance
 * of each.
 */
package app.prinerel.sdk.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cs.bd.prinerel.data.db.dao.EventInfoDao;

/** The attribution SDK's database (prinerel.db): events waiting for upload. */
public class DatabaseProvider extends SQLiteOpenHelper {
    private static DatabaseProvider sInstance;

    private Database mDatabase;

    public static synchronized DatabaseProvider getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            sInstance = new DatabaseProvider(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseProvider(Context context) {
        super(context, "prinerel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        EventInfoDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized Database getDatabase() {
        if (mDatabase == null) {
            // getWritableDatabase may create the file, which runs onCreate first.
            mDatabase = new Database(getWritableDatabase());
        }
        return mDatabase;
    }

    /** The open database with its DAOs. */
    public static class Database {
        private final EventInfoDao mEventInfoDao;

        Database(SQLiteDatabase db) {
            mEventInfoDao = new EventInfoDao(db);
        }

        public EventInfoDao getEventInfoDao() {
            return mEventInfoDao;
        }
    }
}
