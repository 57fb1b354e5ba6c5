/*
 * Keeps the downloaded themes in the theme table of the database AppManager hands out, and caches
 * them in memory. saveTheme writes one row and drops the cache. The next getThemeList call then
 * rebuilds the cache from the table in id order. getMidStr joins the ids of that list. register
 * only passes the context on to AppManager.
 */
package com.rd.xpkuisdk.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rd.xpkuisdk.theme.model.ThemeEntry;

import java.util.ArrayList;

/**
 * The themes downloaded from the web theme pages: each an id, its configuration and the
 * directory it was unpacked to.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private ArrayList<ThemeEntry> themes;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void register(Context context) {
        AppManager.getInstance().init(context);
    }

    public synchronized void saveTheme(long id, String content, String dir) {
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("content", content);
            values.put("dir", dir);
            // replace inserts the row, or swaps out an existing row that clashes with it under the
            // table's constraints.
            db.replace("theme", null, values);
        }
        // The cache is dropped even when there was no database, so the next getThemeList reads the
        // table again and sees the new row.
        themes = null;
    }

    public synchronized ArrayList<ThemeEntry> getThemeList() {
        if (themes != null) {
            // The cached list itself is returned, so every caller shares it until saveTheme or
            // release drops it.
            return themes;
        }
        ArrayList<ThemeEntry> list = new ArrayList<ThemeEntry>();
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            Cursor c = db.rawQuery("SELECT id, content, dir FROM theme ORDER BY id", null);
            while (c.moveToNext()) {
                ThemeEntry entry = new ThemeEntry();
                entry.setId(c.getLong(0));
                entry.setContent(c.getString(1));
                entry.setPath(c.getString(2));
                list.add(entry);
            }
            c.close();
            // The list is cached only when a database was read. With none, an empty list is
            // returned uncached and the next call tries again.
            themes = list;
        }
        return list;
    }

    /** The ids of the downloaded themes, joined by commas, for the web pages to mark. */
    public String getMidStr() {
        ArrayList<String> ids = new ArrayList<String>();
        for (ThemeEntry entry : getThemeList()) {
            ids.add(String.valueOf(entry.getId()));
        }
        // Ids 3 and 7 give "3,7". An empty list gives "".
        return TextUtils.join(",", ids);
    }

    /** Forgets the themes read. */
    public synchronized void release() {
        themes = null;
    }
}
