package com.rd.xpkuisdk.manager;

import com.rd.xpkuisdk.helper.AppConst;

import java.io.File;

/**
 * The pictures the editor's drawing views leave in the cache (doodles, drawn subtitles): release
 * deletes them when the editor closes.
 */
public class ViewCleaner {
    private static ViewCleaner instance;

    public static synchronized ViewCleaner getInstance() {
        if (instance == null) {
            instance = new ViewCleaner();
        }
        return instance;
    }

    public void release() {
        File[] files = new File(AppConst.getCacheDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.startsWith("doodle_") || name.startsWith("subtitle_")) {
                files[i].delete();
            }
        }
    }
}
