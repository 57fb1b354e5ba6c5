/*
 * Holds one LocalMediaInfo for each track the media store flags as music on external storage, in
 * title order. load empties the list and queries each row's path, title, display name, size and
 * duration. It keeps a row when no folder list is given, or when the path starts with one of the
 * folders. A context must be set, by constructor or setContext, before load runs. The dialog and
 * the finished flag decide whether a quick scan's dialog is finished at the end.
 */
package com.rd.xpkuisdk.model;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.rd.xpkuisdk.helper.ScanProgressDialog;

import java.util.ArrayList;

/**
 * The songs the device's media store holds, optionally only those under chosen folders.
 */
public class MusicScanList extends ArrayList<LocalMediaInfo> {
    private FragmentActivity context;
    private ScanProgressDialog dialog;
    private boolean finished;

    public MusicScanList() {
    }

    public MusicScanList(FragmentActivity context) {
        this.context = context;
    }

    public void setContext(FragmentActivity context) {
        this.context = context;
    }

    public void setDialog(ScanProgressDialog dialog) {
        this.dialog = dialog;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Reads the songs again. scanType 2 is the quick scan, whose dialog is told when it ends;
     * folders, when given, keep only the songs under them.
     */
    public void load(int scanType, ArrayList<String> folders) {
        // Emptied first, so a second load replaces the songs rather than adding to them.
        clear();
        // Reset on each load, so the quick scan's dialog is finished at the end of every load
        // unless setFinished(true) comes in between.
        finished = false;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves the list empty, and the quick scan's dialog is still finished
        // below.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 path, 1 title, 2 display name, 3
                // size, 4 duration.
                String path = cursor.getString(0);
                // A null folder list keeps every song. An empty one keeps none, since under then
                // finds no match.
                if (folders == null || under(path, folders)) {
                    LocalMediaInfo info = new LocalMediaInfo();
                    info.setPath(path);
                    info.setTitle(cursor.getString(1));
                    info.setDisplayName(cursor.getString(2));
                    info.setSize(cursor.getLong(3));
                    info.setDuration(cursor.getLong(4));
                    add(info);
                }
            }
            cursor.close();
        }
        // Only the quick scan (scanType 2) finishes its dialog here, and only when a dialog is set
        // and not already marked finished.
        if (scanType == 2 && dialog != null && !finished) {
            dialog.finish();
        }
    }

    private static boolean under(String path, ArrayList<String> folders) {
        for (String folder : folders) {
            // A plain string prefix test, e.g. folder "/sdcard/Music" matches
            // "/sdcard/Music/a.mp3".
            if (path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    public void removeAt(int index) {
        // Removes by position through remove(int), not by object.
        remove(index);
    }
}
