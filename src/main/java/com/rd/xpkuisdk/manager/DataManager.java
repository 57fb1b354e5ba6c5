/*
 * Stores each web download as a web_music row in AppManager's database, keyed by id, and reads the
 * rows back ordered by id. Each method does nothing, or returns an empty result, while no manager
 * has opened the database. clear closes that database for every manager that shares it.
 */
package com.rd.xpkuisdk.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.rd.xpkuisdk.model.WebMusicInfo;

import java.util.ArrayList;

/**
 * The music downloaded from the web music pages.
 */
public class DataManager {
    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void saveMusic(long id, String url, String localPath, String artName, String singer, long duration) {
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("url", url);
            values.put("local_path", localPath);
            values.put("art_name", artName);
            values.put("singer", singer);
            values.put("duration", duration);
            // replace overwrites the row with the same id, so saving a download again updates its
            // path and details instead of adding a second row.
            db.replace("web_music", null, values);
        }
    }

    public ArrayList<WebMusicInfo> getDownloadedList() {
        return query(null, null);
    }

    /** The downloaded music kept at localPath, or null. */
    public WebMusicInfo findMusic(String localPath) {
        ArrayList<WebMusicInfo> list = query("local_path = ?", new String[]{localPath});
        // When several rows share a path, the one with the lowest id is returned, because query
        // orders by id.
        return list.isEmpty() ? null : list.get(0);
    }

    public void removeById(long id) {
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            db.delete("web_music", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** The ids of the downloaded music, joined by commas, for the web pages to mark. */
    public String getMidStr() {
        ArrayList<String> ids = new ArrayList<String>();
        for (WebMusicInfo info : getDownloadedList()) {
            ids.add(String.valueOf(info.getId()));
        }
        // Gives an empty string when nothing is downloaded; for example, ids 3 and 7 give "3,7".
        return TextUtils.join(",", ids);
    }

    private ArrayList<WebMusicInfo> query(String where, String[] args) {
        ArrayList<WebMusicInfo> list = new ArrayList<WebMusicInfo>();
        SQLiteDatabase db = AppManager.getInstance().getDatabase();
        if (db != null) {
            // The getters below read these columns by position (0 id, 1 url, 2 local_path, 3
            // art_name, 4 duration), so this array and those indexes must change together.
            Cursor c = db.query("web_music", new String[]{"id", "url", "local_path", "art_name", "duration"},
                    where, args, null, null, "id");
            // A null where with null args returns every row.
            while (c.moveToNext()) {
                WebMusicInfo info = new WebMusicInfo();
                info.setId(c.getLong(0));
                info.setMusicUrl(c.getString(1));
                info.setLocalPath(c.getString(2));
                info.setArtName(c.getString(3));
                info.setDuration(c.getLong(4));
                list.add(info);
            }
            c.close();
        }
        return list;
    }

    /** Closes the kit's database, which keeps the downloads. */
    public void clear() {
        // Later calls from any manager get a null database, and do nothing, until some init runs
        // again.
        AppManager.getInstance().clear();
    }
}
