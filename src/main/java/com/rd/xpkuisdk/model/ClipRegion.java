package com.rd.xpkuisdk.model;

import android.graphics.Rect;

/**
 * Public fields hold the rects as given, not copies, so caller changes show here.
 */
public class ClipRegion {
    public Rect rect;
    public Rect clipBounds;
    public boolean enabled = false;
    public int index;
    public boolean visible = false;

    public ClipRegion(int index, Rect rect, Rect clipBounds, boolean enabled, boolean visible) {
        this.index = index;
        this.rect = rect;
        this.clipBounds = clipBounds;
        this.enabled = enabled;
        this.visible = visible;
    }
}
