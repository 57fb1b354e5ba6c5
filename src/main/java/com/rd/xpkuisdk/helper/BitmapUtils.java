package com.rd.xpkuisdk.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** A width x height bitmap with src drawn at its centre (a border around a thumbnail). */
    public static Bitmap createBitmap(Bitmap src, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (src != null && !src.isRecycled()) {
            new Canvas(bitmap).drawBitmap(src, (width - src.getWidth()) / 2f,
                    (height - src.getHeight()) / 2f, null);
        }
        return bitmap;
    }
}
