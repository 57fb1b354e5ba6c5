package com.pelrotia.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelrotia.common.FileCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /** Saves the bitmap as a JPEG named after name in the image folder; returns its path, or null. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(FileCacheUtils.getImageDir(context), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
