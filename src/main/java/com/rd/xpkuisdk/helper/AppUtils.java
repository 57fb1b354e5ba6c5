/*
 * Static helpers used across the kit: startup wiring, licence-file gating, toasts, screen
 * rotation, camera lookup, time formatting and small file or settings actions. init must run
 * before the rest, because it sets up CoreUtils, then AppConst with the data directory, then
 * LogUtil under AppConst's root path, then ThumbnailConfig's sizes. The rotation pair works
 * together: getRotationDegrees turns the display rotation into degrees, and computeRotation snaps
 * a sensor angle to a quarter turn only after it has moved far enough. formatTime shares one
 * static StringBuilder and Formatter across calls.
 */
package com.rd.xpkuisdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.rd.lib.utils.CoreUtils;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    private static boolean active;

    private static Handler handler = new Handler(Looper.getMainLooper());

    private static final String[] excludedDevices = {"Nexus 4"};
    private static final StringBuilder builder = new StringBuilder();
    /**
     * The formatter appends into builder, so each formatTime call must clear builder first or
     * earlier results would prefix the new one.
     */
    private static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    private static boolean acknowledged = false;

    private static boolean frontCameraEnabled;

    public static boolean debug = false;

    public static void init(Context context, String dataPath) {

        CoreUtils.init(context);

        // A null or empty dataPath hands AppConst.init a null directory instead of a File.
        File dataDir = TextUtils.isEmpty(dataPath) ? null : new File(dataPath);
        AppConst.init(context, dataDir);

        // Must follow AppConst.init, since the root path comes from it.
        LogUtil.init(AppConst.getRootPath());

        // Loads the thumbnail sizes from dimension resources; only the first call builds the
        // instance and sets them.
        ThumbnailConfig.getInstance(context);
    }

    /**
     * The licence-file check XpkSdk.init runs first. With no path, the kit is licensed by its app
     * key alone (RdAuth). A licence file must be signed by the kit's issuer with a key that this
     * build does not have, so no file can be verified here: a given file is refused.
     */
    public static void checkLicense(Context context, String licensePath) {
        if (TextUtils.isEmpty(licensePath)) {
            return;
        }
        // A missing path and an existing file fail with different messages, so callers can tell
        // the two cases apart.
        if (!new File(licensePath).isFile()) {
            throw new IllegalStateException("Licence file not found: " + licensePath);
        }
        throw new IllegalStateException("Licence file refused: " + licensePath);
    }

    public static View getDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showTextToast(Context context, String message) {
        showToast(context, message);
    }

    /** The fill colour of a new subtitle. */
    public static int getDefaultColor() {
        return Color.WHITE;
    }

    public static int getDisplayRotation(Activity activity) {
        return getRotationDegrees(activity);
    }

    public static int smoothOrientation(int degrees, int oldDegrees) {
        return computeRotation(degrees, oldDegrees);
    }

    public static boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused for every index; the loop returns at the first front-facing
        // camera, and with zero cameras it returns false.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public static void setFrontCameraEnabled(boolean enabled) {
        frontCameraEnabled = enabled;
    }

    public static View getContentView(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // This is the first child of the window's content frame; getChildAt returns null if no
        // layout has been set yet.
        return viewGroup.getChildAt(0);
    }

    public static void showToast(final Context context, final String message) {
        DialogUtils.showToast(context, null, message, 0);
    }

    public static void showToast(final Context context, int resId) {
        // The resource id is resolved to text here, so both overloads end in the String toast.
        showToast(context, context.getString(resId));
    }

    public static int getTimeSuffix() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        int len = timestamp.length();
        // This keeps the last six digits of the millisecond clock, 0 to 999999, and parsing drops
        // leading zeros: a time ending in 000042 gives 42. The value repeats about every 1000
        // seconds.
        int suffix = Integer.parseInt(timestamp.substring(len - 6, len));
        return suffix;
    }

    public static boolean listContains(String string, List<String> list) {
        // A null list gives false. indexOf compares with equals, so a null string matches a null
        // element.
        return list != null && list.indexOf(string) >= 0;
    }

    public static int getRotationDegrees(Activity activity) {
        int degrees = 0;
        // A rotation value outside the four cases leaves degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: {
                degrees = 0;
                break;
            }
            case Surface.ROTATION_90: {
                degrees = 90;
                break;
            }
            case Surface.ROTATION_180: {
                degrees = 180;
                break;
            }
            case Surface.ROTATION_270: {
                degrees = 270;
                break;
            }
        }
        return degrees;
    }

    public static int computeRotation(int degrees, int oldDegrees) {
        boolean changed = true;
        // -1 marks "no previous angle", which always snaps. Otherwise the gap is measured the
        // short way round: 350 against 0 is min(350, 10) = 10.
        if (oldDegrees != -1) {
            int dist = Math.abs(degrees - oldDegrees);
            dist = Math.min(dist, 360 - dist);
            // A 50° threshold stops small wobbles near a boundary from flipping the result: 40
            // against old 0 keeps 0, while 80 against old 0 changes.
            changed = dist >= 50;
        }

        if (changed) {
            // This rounds to the nearest multiple of 90 and wraps 360 to 0. For 80: (125)/90*90 =
            // 90. For 330: 375/90*90 = 360, then % 360 = 0.
            return (degrees + 45) / 90 * 90 % 360;
        }
        else {
            return oldDegrees;
        }
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The result of delete is ignored; a directory is removed only when it is empty.
                file.delete();
            }
        }
    }

    /**
     * 将毫秒转换成HH:mm:ss字符串
     */
    public static String formatTime(long milliSeconds, boolean forceShowHour) {
        // Leftover milliseconds are dropped, and hours have no cap. For 3723000 ms: 3723 s gives
        // hh=1, mm=2, ss=3, so "01:02:03". For 83000 ms the hour is omitted: "01:23".
        int seconds = (int) (milliSeconds / 1000);
        int ss = seconds % 60;
        int mm = (seconds / 60) % 60;
        int hh = seconds / 3600;

        builder.setLength(0);
        if (hh > 0 || forceShowHour) {
            return formatter.format("%02d:%02d:%02d", hh, mm, ss).toString();
        }
        else {
            return formatter.format("%02d:%02d", mm, ss).toString();
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    public static boolean isAcknowledged() {
        return acknowledged;
    }

    public static void openAppSettings(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("package:" + packageName);
            // The action string is the platform's application-details settings screen for the
            // package given in the package: URI.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no matching activity are printed, not thrown, so callers get no
            // signal.
            e.printStackTrace();
        }
    }
}
