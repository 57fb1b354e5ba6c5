package com.rd.xpkuisdk.helper;

import android.os.Environment;

/**
 * The state of the external storage the gallery and the recorder use.
 */
public class MediaQueryUtils {

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Mounted; with requireWriteAccess, mounted writable. */
    public static boolean isStorageAvailable(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
