package com.rd.ianalysis;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics plug-in host, which loaded the umeng and baidu analytics jars copied
 * from assets. No analytics service runs here: pages and events are written to the log only.
 */
public class PageAnalytics {
    private static final String TAG = "PageAnalytics";
    private static boolean inited;

    public static void init(Context context, String[] pluginPaths, String appKey, String version,
            String channel) {
        inited = true;
        Log.d(TAG, "init " + version + " " + channel);
    }

    public static void pageStart(Context context, String page) {
        log("pageStart", page, null);
    }

    public static void pageEnd(Context context, String page) {
        log("pageEnd", page, null);
    }

    public static void trackEvent(Context context, String label, String value) {
        log("event", label, value);
    }

    public static void trackPage(Context context, String label, String value) {
        log("page", label, value);
    }

    public static void release(Context context) {
        inited = false;
    }

    private static void log(String what, String name, String value) {
        if (inited) {
            Log.d(TAG, what + " " + name + (value == null ? "" : " " + value));
        }
    }
}
