package com.rd.xpkuisdk.helper;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The kit's directories: the root (the data directory given to init, else the app's external
 * files directory, else its files directory), with cache/, font/ and the output videos under it.
 */
public class AppConst {
    static Context context;
    private static File root;

    public static void init(Context context, File dataDir) {
        AppConst.context = context.getApplicationContext();
        File dir = dataDir;
        if (dir == null) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        root = new File(dir, "xpk");
        root.mkdirs();
    }

    public static String getRootPath() {
        return root == null ? null : root.getAbsolutePath();
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    /** The directory the engine keeps its temporary files in. */
    public static String getValue() {
        return dir("temp");
    }

    public static String getFontPath(String name) {
        return new File(dir("font"), name).getAbsolutePath();
    }

    /** A new file for a recording. */
    public static String generateOutputPath() {
        return new File(dir("record"), "REC_" + stamp() + ".mp4").getAbsolutePath();
    }

    /** A new file for an exported video. */
    public static String newExportPath() {
        return new File(dir("export"), "VID_" + stamp() + ".mp4").getAbsolutePath();
    }

    /** Deletes the temporary files. */
    public static void clear() {
        File[] files = root == null ? null : new File(root, "temp").listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static String dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
