/*
 * Writes each message to logcat at debug level, then appends it as "yyyy-MM-dd HH:mm:ss message"
 * in local time to a file in the external storage root. The file is reopened on every call.
 */
package com.rd.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends a time-stamped line to rdfilelog.txt on external storage, for tracing uploads.
 */
public class FileLog {
    private static final String TAG = "FileLog";

    public static synchronized void writeLog(String msg) {
        Log.d(TAG, msg);
        File file = new File(Environment.getExternalStorageDirectory(), "rdfilelog.txt");
        try {
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " " + msg + "\n");
            } finally {
                // Closing in finally releases the file even when the write fails.
                writer.close();
            }
        } catch (Exception e) {
            // Failures to open or write reach only logcat, and the caller never sees them.
            Log.e(TAG, "writeLog failed: " + e.getMessage());
        }
    }
}
