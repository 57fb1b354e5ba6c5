package com.rd.xpk.editor.util;

import android.util.Log;

/**
 * The engine's logger; debug and log lines are written only while MiscUtils has logging on.
 */
public class DebugLog {

    public static void debug(String tag, String msg) {
        if (MiscUtils.isLogEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
