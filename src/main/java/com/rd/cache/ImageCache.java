/*
 * Keeps bitmaps under a string key in two tiers: an in-memory LruCache whose budget is counted in
 * kilobytes, and a folder with one compressed file per key, named from the key's MD5.
 * ImageCacheParams fixes the folder, budget and format before the cache is built, and the
 * constructor creates the folder. ImageResizer reads memory in loadImage and disk in its worker
 * tasks, and it stores every bitmap it makes through addBitmapToCache.
 */
package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept in memory (an LRU sized in kilobytes) and as files in a cache folder.
 */
public class ImageCache {

    public static class ImageCacheParams {
        /**
         * Counted in kilobytes, as sizeOf counts them: 5120 KB, that is 5 MB.
         */
        public int memCacheSize = 1024 * 5;
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;

        /**
         * @param uniqueName a folder under the app's cache folder, or an absolute path
         */
        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(uniqueName).isAbsolute() ? new File(uniqueName)
                    : new File(context.getCacheDir(), uniqueName);
        }

        public void setFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }

        /**
         * @param percent share of the app's maximum memory for the memory cache
         */
        public void setMemCacheSizePercent(float percent) {
            // For 0.25 with a 64 MB heap: 0.25 × 67108864 / 1024 = 16384 KB. It only takes effect
            // if called before the ImageCache is built.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private ImageCacheParams mCacheParams;
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Kilobytes, rounded down, but at least 1, so tiny bitmaps still count against the
                // budget.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        mCacheParams.diskCacheDir.mkdirs();
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        mMemoryCache.put(data, bitmap);
        File file = diskFile(data);
        // A key already on disk keeps its first file; a later bitmap for that key only replaces
        // the memory entry.
        if (file.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(mCacheParams.compressFormat, mCacheParams.compressQuality, out);
        } catch (IOException e) {
            // Leaves no file for the key when writing could not start.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        File file = diskFile(data);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void close() {
        // Only memory is cleared; disk files stay for the next ImageCache on the same folder.
        mMemoryCache.evictAll();
    }

    private File diskFile(String data) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes());
            // Signum 1 keeps the number positive. Leading zero digits are dropped, so names can be
            // shorter than 32 characters.
            name = new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            name = String.valueOf(data.hashCode());
        }
        return new File(mCacheParams.diskCacheDir, name);
    }
}
