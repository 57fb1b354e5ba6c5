package com.rd.gallery;

import android.graphics.Bitmap;

/**
 * One video of the gallery (a MediaStore row).
 */
public interface IVideo extends IImage {
    long getId();

    /**
     * Duration in milliseconds.
     */
    long getDuration();

    Bitmap miniThumbBitmap();
}
