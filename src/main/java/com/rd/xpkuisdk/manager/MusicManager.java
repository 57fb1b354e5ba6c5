/*
 * Keeps one music_history row per file path in AppManager's database and lists the rows newest
 * first by rowid. getHistory turns each row into an anonymous HistoryItem that holds its values,
 * so the list stays valid after the cursor is closed. Nothing is saved or read until init, or
 * another manager, has opened the database.
 */
package com.rd.xpkuisdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rd.xpkuisdk.model.HistoryItem;

import java.util.ArrayList;

/**
 * The music the user has put under a video, latest first.
 */
public class MusicManager {
    private static MusicManager instance;

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Shares the one database with the other managers; calling it again once it is open does
        // nothing.
        AppManager.getInstance().init(context);
    }

    /** Keeps a music file as the latest used (a replaced row takes the next rowid). */
    public void saveMusic(String path, String name, long duration) {
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("name", name);
            values.put("duration", duration);
            // Because path is the primary key, saving a path already listed removes the old row
            // and inserts a new one rather than adding a duplicate.
            db.replace("music_history", null, values);
        }
    }

    public ArrayList<HistoryItem> getHistory() {
        ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            // The table keeps no time, so ordering by rowid is what puts the latest first.
            Cursor c = db.rawQuery("SELECT rowid, path, name, duration FROM music_history ORDER BY rowid DESC", null);
            while (c.moveToNext()) {
                // The values are copied into finals so the anonymous item below can return them
                // after the cursor has moved on.
                final long id = c.getLong(0);
                final String path = c.getString(1);
                final String name = c.getString(2);
                final int duration = c.getInt(3);
                list.add(new HistoryItem() {
                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public int getDuration() {
                        return duration;
                    }

                    @Override
                    public long getId() {
                        // The id is the row's rowid, which changes whenever the same path is saved
                        // again.
                        return id;
                    }
                });
            }
            c.close();
        }
        return list;
    }
}
