/*
 * Process-wide SQLiteOpenHelper singleton for the luxmeter database that owns the one LuxinfoDao
 * and creates its table the first time the database is opened.
 */
package com.qualevio.luxmeter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库入口：DatabaseFactory.get(context).getLuxinfoDao()
 */
public class DatabaseFactory extends SQLiteOpenHelper {
    private static final String DB_NAME = "luxmeter.db";
    private static final int DB_VERSION = 1;

    private static DatabaseFactory databaseFactory;
    private LuxinfoDao luxinfoDao;

    private DatabaseFactory(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        luxinfoDao = new LuxinfoDao(this);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; only the application
     * context is kept, so the static field holds no activity.
     */
    public static synchronized DatabaseFactory get(Context context) {
        if (databaseFactory == null) {
            databaseFactory = new DatabaseFactory(context.getApplicationContext());
        }
        return databaseFactory;
    }

    public LuxinfoDao getLuxinfoDao() {
        return luxinfoDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not yet exist, so table
        // changes here do not reach existing installs.
        db.execSQL(LuxinfoDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
