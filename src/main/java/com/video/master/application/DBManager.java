package com.video.master.application;

import android.content.Context;

import com.video.master.greendao.gen.DaoMaster;
import com.video.master.greendao.gen.DaoSession;

/**
 * 数据库管理: holds the greenDAO session of the app's database.
 */
public class DBManager {

    private static final String DB_NAME = "video_master.db";

    private static DBManager instance;

    private final DaoSession daoSession;

    private DBManager(Context context) {
        // The application context keeps the singleton from holding an Activity.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Creates the instance once; later calls keep the first one.
     */
    public static synchronized void initSingleton(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
    }

    /**
     * Not synchronized, and null until initSingleton has run, so it must be called after init.
     */
    public static DBManager getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
