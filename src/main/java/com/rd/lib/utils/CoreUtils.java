/*
 * Static helpers shared across the kit. init caches one context's display metrics, and getMetrics,
 * getPixelDensity and dpToPixel read that cache, falling back to the system resources' metrics
 * until init has run. The other methods stand alone: the version name lookup, copying an asset to
 * a file, classifying the active network, and matching a file name against a fixed list of video
 * extensions.
 */
package com.rd.lib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The kit's core utilities: screen metrics, dp to pixels, asset copying, version name and network
 * state.
 */
public class CoreUtils {
    private static final String TAG = "CoreUtils";
    /** checkNetworkInfo: no network */
    public static final int NETWORK_NONE = 0;
    /** checkNetworkInfo: Wi-Fi */
    public static final int NETWORK_WIFI = 1;
    /** checkNetworkInfo: any other connected network */
    public static final int NETWORK_MOBILE = 2;
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "m4v", "mkv", "avi", "flv",
            "wmv", "ts", "mpg", "mpeg", "webm"};
    /**
     * Written only by init; it is static, so there is one app-wide value and each later init call
     * replaces it.
     */
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** The metrics of the screen given to init, or the system's until then. */
    public static DisplayMetrics getMetrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    public static float getPixelDensity() {
        return getMetrics().density;
    }

    public static int dpToPixel(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 1 dp at 2.625 gives 3.
        return Math.round(dp * getPixelDensity());
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static String getVersionName(Context context) {
        try {
            // Any failure, including a missing package entry, yields "" instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Copies an asset to dstPath; false (and nothing written) when the asset can't be read. */
    public static boolean assetRes2File(AssetManager assets, String assetPath, String dstPath) {
        try {
            InputStream in = assets.open(assetPath);
            try {
                // The output file is opened only after the asset opens, so a missing asset leaves
                // dstPath untouched; an error later in the copy still returns false.
                OutputStream out = new FileOutputStream(new File(dstPath));
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, which ends the loop; with this non-empty
                    // buffer it does not return 0.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, each even when
                    // the copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "assetRes2File " + assetPath + ": " + e.getMessage());
            return false;
        }
    }

    /** NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE. */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** Whether the file name has a video extension the editor takes. */
    public static boolean checkValidExtVideoFile(String path) {
        // A null path or one without a dot is rejected; a trailing dot gives an empty extension,
        // which matches nothing.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Locale.US keeps lower-casing independent of the device locale, so "CLIP.MP4" becomes
        // "mp4" and matches; "/a.b/file" gives "b/file", which does not.
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : VIDEO_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
