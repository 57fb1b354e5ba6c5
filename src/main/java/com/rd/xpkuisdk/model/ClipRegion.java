/*
 * Bundles a thumbnail id, two rectangles and two flags in public fields; the constructor sets all
 * five and the class reads none of them.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Rect;

public class ClipRegion {
    public Rect sourceRect;
    public Rect clipBounds;
    public boolean cutLeft = false;
    public int thumbnailId;
    public boolean visible = false;

    public ClipRegion(int thumbnailId, Rect sourceRect, Rect clipBounds, boolean cutLeft, boolean visible) {
        this.thumbnailId = thumbnailId;
        this.sourceRect = sourceRect;
        this.clipBounds = clipBounds;
        this.cutLeft = cutLeft;
        this.visible = visible;
    }
}
