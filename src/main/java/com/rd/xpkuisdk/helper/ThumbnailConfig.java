package com.rd.xpkuisdk.helper;

import android.content.Context;

import com.rd.xpkuisdk.R;

/**
 * width and height hold 160x90 until the first getInstance call overwrites them with dimension
 * resources.
 */
public class ThumbnailConfig {
    private static ThumbnailConfig instance;
    /**
     * 素材缩略图像素
     */
    public static int width = 160;
    public static int height = 90;
    /**
     * The same sizes under the names the thumbnail views read: a thumbnail's width and height, a
     * square thumbnail's side and a timeline row's height, all set with width and height.
     */
    public static int thumbWidth = width;
    public static int thumbHeight = height;
    public static int defaultWidth = width;
    public static int defaultHeight = height;
    public static int thumbSize = height;
    public static int thumbnailSize = height;
    public static int itemHeight = height;


    /**
     * 实例
     */
    public static ThumbnailConfig getInstance(Context mContext) {
        // Only the first Context passed is ever read. Later calls return the same instance.
        if (instance == null) {
            instance = new ThumbnailConfig(mContext);
        }

        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * 私有构造
     */
    private ThumbnailConfig(Context mContext) {
        height = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        width = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        thumbWidth = defaultWidth = width;
        thumbHeight = defaultHeight = thumbSize = thumbnailSize = itemHeight = height;
    }
}
