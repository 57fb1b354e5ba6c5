/*
 * Supplies the overlay bitmap; a null or recycled result clears the renderer's overlay instead.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

public interface BitmapSource
{
    Bitmap getBitmap();
}
