/*
 * Reads and writes luxinfo rows through the helper given by DatabaseFactory, opening the database
 * on each call. insert writes every stored field and puts the new row id back into the object;
 * delete matches on that id; findAllByDESC loads all rows, newest savetime first. The download
 * flag has no column and comes back false.
 */
package com.qualevio.luxmeter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 照度记录表
 */
public class LuxinfoDao {
    public static final String TABLE = "luxinfo";
    /**
     * Column names here must match the keys used in insert and findAllByDESC; AUTOINCREMENT stops
     * SQLite from reusing ids of deleted rows.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "luxmin INTEGER, "
            + "luxmax INTEGER, "
            + "luxaverage INTEGER, "
            + "luxtotal INTEGER, "
            + "starttime INTEGER, "
            + "endtime INTEGER, "
            + "savetime INTEGER, "
            + "data TEXT)";

    private SQLiteOpenHelper helper;

    /**
     * Package-private, so only classes in this package such as DatabaseFactory build it.
     */
    LuxinfoDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(Luxinfo luxinfo) {
        ContentValues values = new ContentValues();
        values.put("name", luxinfo.getName());
        values.put("luxmin", luxinfo.getLuxmin());
        values.put("luxmax", luxinfo.getLuxmax());
        values.put("luxaverage", luxinfo.getLuxaverage());
        values.put("luxtotal", luxinfo.getLuxtotal());
        values.put("starttime", luxinfo.getStarttime());
        values.put("endtime", luxinfo.getEndtime());
        values.put("savetime", luxinfo.getSavetime());
        values.put("data", luxinfo.getData());
        SQLiteDatabase db = helper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on error, and that value becomes the record's id.
        luxinfo.setId(db.insert(TABLE, null, values));
    }

    public void delete(Luxinfo luxinfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A record whose id matches no row is deleted silently with nothing changed.
        db.delete(TABLE, "id = ?", new String[]{String.valueOf(luxinfo.getId())});
    }

    /**
     * 全部记录，最新保存的在前
     */
    public ArrayList<Luxinfo> findAllByDESC() {
        ArrayList<Luxinfo> luxinfos = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // With equal savetime values, the higher id, which is the later insert, comes first.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "savetime DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                Luxinfo luxinfo = new Luxinfo();
                luxinfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
                luxinfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                luxinfo.setLuxmin(cursor.getInt(cursor.getColumnIndex("luxmin")));
                luxinfo.setLuxmax(cursor.getInt(cursor.getColumnIndex("luxmax")));
                luxinfo.setLuxaverage(cursor.getInt(cursor.getColumnIndex("luxaverage")));
                luxinfo.setLuxtotal(cursor.getInt(cursor.getColumnIndex("luxtotal")));
                luxinfo.setStarttime(cursor.getLong(cursor.getColumnIndex("starttime")));
                luxinfo.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
                luxinfo.setSavetime(cursor.getLong(cursor.getColumnIndex("savetime")));
                luxinfo.setData(cursor.getString(cursor.getColumnIndex("data")));
                luxinfos.add(luxinfo);
            }
        } finally {
            // The finally block closes the cursor even if mapping a row throws.
            cursor.close();
        }
        return luxinfos;
    }
}
