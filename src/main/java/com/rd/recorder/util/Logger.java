/*
 * Both log and logException write through the one static file that setDirectory sets. Until it is
 * set, or after it is set to null, only logcat gets the line.
 */
package com.rd.recorder.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Logs to logcat and, once a directory is set, appends to recorder.log there.
 */
public class Logger {
    private static File logFile;

    public static void setDirectory(String directory) {
        logFile = directory == null ? null : new File(directory, "recorder.log");
    }

    public static void log(String message) {
        Log.i("Recorder", message);
        write(message, null);
    }

    public static void logException(Exception e) {
        Log.e("Recorder", "", e);
        write(String.valueOf(e), e);
    }

    private static synchronized void write(String message, Exception e) {
        // The directory must already exist. FileWriter in append mode creates recorder.log on the
        // first write.
        if (logFile == null || !logFile.getParentFile().isDirectory()) {
            return;
        }
        // Each call opens, appends and closes the file. Being synchronized keeps lines from
        // separate threads whole, and any write failure is swallowed, so logging never throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(message);
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (Exception ignored) {
        }
    }
}
