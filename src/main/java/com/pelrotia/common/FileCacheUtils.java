package com.pelrotia.common;

import android.content.Context;

import java.io.File;

/** Where the app keeps the pictures it takes and clips. */
public class FileCacheUtils {

    public static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir("images");
        if (dir == null) dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return dir;
    }
}
