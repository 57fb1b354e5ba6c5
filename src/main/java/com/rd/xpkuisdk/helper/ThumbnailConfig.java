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
     * 实例
     */
    public static ThumbnailConfig getInstance(Context mContext) {
        // Only the first Context passed is ever read. Later calls return the same instance.
        if (instance == null) {
            instance = new ThumbnailConfig(mContext);
        }

        return instance;
    }

    /**
     * 私有构造
     */
    private ThumbnailConfig(Context mContext) {
        height = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        width = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
    }
}
