package com.pelrotia.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: the
 * images, video and audio tables of MediaStore's external volume, in an in-memory database. As on a
 * device, an inserted row gets its bucket (the folder of its _data) filled in, and a video or
 * song its duration from the file's metadata when none is given. Only insert and
 * query. Tests register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" }) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, duration INTEGER, mime_type TEXT)");
        }
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, title TEXT, _display_name TEXT, _size INTEGER, duration INTEGER,"
                + " is_music INTEGER)");
        return true;
    }

    /** content://media/external/images/media, …/video/media or …/audio/media */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(values.getAsString("_data")).getParentFile();
        values.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
        values.put("bucket_display_name", dir.getName());
        if (!values.containsKey("duration") && !table(uri).equals("images")) {
            // As the device's scanner does: the length the file's metadata gives.
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(values.getAsString("_data"));
                values.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException | IOException e) {
                // no metadata: no length
            }
        }
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
