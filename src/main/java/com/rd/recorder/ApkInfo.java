/*
 * Reports the size in bytes of the installed application's package file as a decimal string, or
 * "0" when any lookup or file step throws.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

class ApkInfo
{
    public static String getApkSize(Context context)
    {

        File file;
        try
        {

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            file = new File(appInfo.publicSourceDir);
            // File.length() gives 0, not an exception, for a path that does not exist.
            return String.valueOf(file.length());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "0";

    }
}
