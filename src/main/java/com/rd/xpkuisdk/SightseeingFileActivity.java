/*
 * Browses folders from the external storage root. Each listing puts a scan row first and then only
 * the subfolders, and tapping a subfolder descends into it. Scanning gathers the audio files
 * directly inside the current folder and passes them to MediaScannerConnection. Once every file
 * reports back, or at once when there are none, it broadcasts "intent_update" with
 * "siahtseeingUpdate" set to true. The activity finishes as soon as the scan is requested.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rd.xpkuisdk.model.LocalMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Custom scan of "my music": browse to a folder and scan it; its songs join the device's media
 * store, and the music list reloads ("intent_update").
 */
public class SightseeingFileActivity extends BaseActivity {
    /**
     * Changes only by descending, since the list offers no row for the parent folder.
     */
    private File folder = Environment.getExternalStorageDirectory();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpk_more_page);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.more_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is always the scan entry, because show() adds it before the folder names.
                if (position == 0) {
                    scan();
                } else {
                    // The row text is a subfolder name, resolved against the current folder.
                    folder = new File(folder, adapter.getItem(position));
                    show();
                }
            }
        });
        show();
    }

    private void show() {
        setText(R.id.more_title, folder.getAbsolutePath());
        adapter.clear();
        adapter.add(getString(R.string.scan_folder));
        // listFiles returns null for an unreadable folder or one that is not a directory, leaving
        // only the scan row.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    adapter.add(f.getName());
                }
            }
        }
    }

    private void scan() {
        ArrayList<String> songs = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only direct children are scanned; subfolders are not searched.
                if (f.isFile() && LocalMediaInfo.isAudio(f.getPath())) {
                    songs.add(f.getPath());
                }
            }
        }
        final int total = songs.size();
        final AtomicInteger done = new AtomicInteger();
        // The application context is used because the callbacks and broadcasts outlive this
        // activity, which finishes below.
        final Context app = getApplicationContext();
        // With no songs the completion callback never fires, so the update is sent here instead.
        if (total == 0) {
            app.sendBroadcast(new Intent("intent_update").putExtra("siahtseeingUpdate", true));
        }
        MediaScannerConnection.scanFile(app, songs.toArray(new String[0]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Callbacks arrive once per file, so the count reaches total exactly once;
                        // with 3 songs the third callback sends the update.
                        if (done.incrementAndGet() == total) {
                            app.sendBroadcast(new Intent("intent_update").putExtra("siahtseeingUpdate", true));
                        }
                    }
                });
        // Finishes without waiting; the reload comes later through the broadcast.
        finish();
    }
}
