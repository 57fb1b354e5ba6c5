/*
 * Sends each message to logcat under one tag. Once init has named a directory, it also appends the
 * message with a timestamp to error.log there. showToast logs the message the same way and then
 * posts it to the main thread as a toast.
 */
package com.rd.xpkuisdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * Logs the kit's errors, and appends them to error.log in the directory given to init.
 */
public class LogUtil {
    private static final String TAG = "xpk";
    private static File logFile;

    public static void init(String rootPath) {
        // A null root turns file logging off, so error then writes to logcat only.
        logFile = rootPath == null ? null : new File(rootPath, "error.log");
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
        if (logFile != null) {
            try {
                // The true flag opens the file in append mode, so entries pile up across calls.
                // The file is opened and closed for each message.
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.write(new Date() + " " + msg + "\n");
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                // A failed write becomes a logcat warning only, so logging never throws to its
                // caller.
                Log.w(TAG, "error.log: " + e.getMessage());
            }
        }
    }

    public static void logError(String msg) {
        error(msg);
    }

    /** Logs msg as an error and shows it in a toast. */
    public static void showToast(final String msg) {
        error(msg);
        if (AppConst.context != null) {
            // Posting to the main looper lets showToast be called from any thread. With no
            // AppConst.context the toast is skipped, but the message is still logged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppConst.context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
