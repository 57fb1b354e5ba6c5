/*
 * Reports external storage state and the free space, in whole megabytes, under a path, defaulting
 * to external storage.
 */
package com.rd.xpkuisdk.helper;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
    /** 当前存储路径是否已安装 */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** 当前存储器可用存储量大小(单位:兆) */
    public static long getAvailableMegabytes(String path) {
        long availableSpace = 0;

        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        File stat = new File(path);
        // An unwritable or missing path reports 0, so hasEnoughSpace returns false.
        if (stat.canWrite()) {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            // Integer division rounds down: 1000 blocks of 4096 bytes is 4096000 bytes, which
            // gives 3 MB.
            availableSpace = (availableBlocks * blockSize) / 1024 / 1024;
        }

        return availableSpace;
    }

    /** 当前存储器可用存储空间是否充足，目前设定200m以上为充足 */
    public static boolean hasEnoughSpace(String path) {
        return getAvailableMegabytes(path) > 200;
    }
}
