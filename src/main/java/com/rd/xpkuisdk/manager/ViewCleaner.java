package com.rd.xpkuisdk.manager;

import com.rd.xpkuisdk.helper.AppConst;

import java.io.File;

/**
 * The pictures the editor's drawing layer leaves in the cache: the doodles, which live as long as
 * the editor, so release deletes them when it closes.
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
            if (files[i].getName().startsWith("doodle_")) {
                files[i].delete();
            }
        }
    }
}
