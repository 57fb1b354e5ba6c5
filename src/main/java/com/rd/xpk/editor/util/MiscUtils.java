package com.rd.xpk.editor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * MiscUtils.
 */
public class MiscUtils {
    private static long startTime;
    private static boolean logEnabled;
    private static boolean debuggable;
    private static String appKey;

    public static void startTimer() {
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * @param options options holding the raw image size
     * @param reqWidth desired width
     * @param reqHeight desired height
     * @return sample size for decoding
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int phoneWidth = reqWidth;
        final int photoHeight = reqHeight;
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        // Example: a 4000x3000 image with a request of 1000x1000 gives ratios 3 and 4, and the
        // smaller ratio, 3, is kept. 12,000,000 / 9 is about 1,333,333, which is within the
        // 2,000,000 cap, so the result is 3. It need not be a power of two.
        if (height > photoHeight || width > phoneWidth) {
            inSampleSize = Math.round((float) height
                    / (float) photoHeight);
            final int widthRatio = Math.round((float) width / (float) phoneWidth);
            if (inSampleSize >= widthRatio) {
                inSampleSize = widthRatio;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too
            // large to fit into memory.
            final float totalPixels = width * height;
            // Anything more than 2x the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = phoneWidth * photoHeight * 2;

            // Increases the divisor until the decoded pixel count is at most twice the requested
            // area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * @return 返回APK的大小(字节）.
     */
    public static String getApkSize(Context ctx) {
        String packageName = ctx.getPackageName();
        // The value is a byte count as a string, despite the name. It is "0" if the package lookup
        // fails.
        String apkSizeKB = "0";
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
            File f = new File(applicationInfo.publicSourceDir);
            long apkSize = f.length();
            apkSizeKB = apkSize + "";
        } catch (Exception e) {
            //DO NOTHING.
        }
        return apkSizeKB;
    }


    private static String getFileExtension(File file) {
        String extension = null;
        if (file == null || !file.exists()) {
            return extension;
        }
        if (file.isDirectory()) {
            return extension;
        }
        String fileName = file.getName();
        // A missing file, a directory or a name ending in "." gives null, as does a name with no
        // dot. ".bashrc" gives "bashrc".
        if (fileName.equals("") || fileName.endsWith(".")) {
            return extension;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            // Locale.US keeps lowercasing independent of the device locale.
            extension = fileName.substring(index + 1).toLowerCase(
                    Locale.US);
        }

        return extension;
    }

    public static String getMimeType(String filePath) {
        File file = new File(filePath);
        String m = null;
        String fileExtesion = getFileExtension(file);
        if (fileExtesion == null) {
            m = "file/*";
        } else {
            m = MimeTypes.getMimeType(fileExtesion);
            if (TextUtils.isEmpty(m)) {
                m = "file/*";
            }
        }
        return m;
    }

    /**
     * @param context Android Contex.
     * @param useLog 是否启用日志(仅在可调试的应用中生效).
     * @param stringProvider 字符串提供对象.
     */
    public static void init(Context context, boolean useLog, StringProvider stringProvider) {
        MiscUtils.stringProvider = stringProvider;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            appKey = meta == null ? null : meta.getString("rd_appkey");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Logging is on only when requested and the app is debuggable.
        if (useLog) {
            logEnabled = debuggable;
        } else {
            logEnabled = false;
        }
    }

    public static void logTime(String tag, String msg) {
        // Measures from the last startTimer call. startTime is a single static value shared by all
        // callers.
        long end = SystemClock.uptimeMillis();
        DebugLog.debug(tag, String.format("%s use time:%dms*******************************", msg, (end - startTime)));
    }

    public static void endTimer(String tag, String msg) {
        logTime(tag, msg);
    }

    /** The engine logs natively only when logging is on. */
    public static boolean isNativeDebug() {
        return logEnabled;
    }

    /** The device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app key in the application's meta-data "rd_appkey", or null. */
    public static String getAppKey() {
        return appKey;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public interface StringProvider {
        String provide();
    }

    private static StringProvider stringProvider;

    public static String getProviderString() {
        if (stringProvider != null) {
            return stringProvider.provide();
        } else {
            return null;
        }
    }

    /**
     * Return weather the application is debuggable.
     */
    public static boolean isDebuggable() {
        return debuggable;
    }
}
