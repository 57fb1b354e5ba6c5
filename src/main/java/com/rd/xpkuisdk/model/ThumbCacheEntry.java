package com.rd.xpkuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A cached timeline thumbnail: the frame captured at thumbnailId ms, the part of it to draw
 * (srcRect) and where (destRect), and whether its left or right edge is cut.
 */
public class ThumbCacheEntry {
    public Integer thumbnailId;
    public Rect srcRect;
    public Rect destRect;
    public boolean cutLeft;
    public boolean visible;
    public Bitmap bitmap;

    public ThumbCacheEntry(Integer thumbnailId, Rect srcRect, Rect destRect, boolean cutLeft, boolean visible) {
        this.thumbnailId = thumbnailId;
        this.srcRect = srcRect;
        this.destRect = destRect;
        this.cutLeft = cutLeft;
        this.visible = visible;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
