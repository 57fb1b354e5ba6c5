package com.rd.xpkuisdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The kit's own database: music played, web music and themes downloaded, and the lists the kit
 * keeps of the server's fonts, styles and transitions. The other managers keep their records in
 * it; whichever is registered first opens it, and clear closes it.
 */
public class AppManager {
    private static final String DB_NAME = "xpk.db";
    private static AppManager instance;
    private SQLiteOpenHelper helper;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE music_history (path TEXT PRIMARY KEY, name TEXT, duration INTEGER)");
                    db.execSQL("CREATE TABLE web_music (id INTEGER PRIMARY KEY, url TEXT, local_path TEXT, art_name TEXT, singer TEXT, duration INTEGER)");
                    db.execSQL("CREATE TABLE theme (id INTEGER PRIMARY KEY, content TEXT, dir TEXT)");
                    db.execSQL("CREATE TABLE list (name TEXT PRIMARY KEY, json TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /** The database, or null before any init. */
    synchronized SQLiteDatabase getDatabase() {
        return helper == null ? null : helper.getWritableDatabase();
    }

    /** The list kept under name; empty when there is none. */
    <T> ArrayList<T> readList(String name, Class<T> type) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor c = db.rawQuery("SELECT json FROM list WHERE name = ?", new String[]{name});
            try {
                if (c.moveToFirst()) {
                    return new Gson().fromJson(c.getString(0),
                            TypeToken.getParameterized(ArrayList.class, type).getType());
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<T>();
    }

    void saveList(String name, ArrayList<?> list) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("json", new Gson().toJson(list));
            db.replace("list", null, values);
        }
    }

    /** Closes the database. */
    public synchronized void clear() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
