package com.rd.xpkuisdk.ui;

/**
 * Callbacks for range edits, drags, refreshes and selection changes on the thumbnail strip.
 */
public interface ThumbNailListener {
    public void onRangeChanged(int mStart, int mEnd, int handle);

    public void onDrag(int x, int y, int offset);

    public void onRefresh();

    public void onSelectionChanged(boolean selected, int id);
}
