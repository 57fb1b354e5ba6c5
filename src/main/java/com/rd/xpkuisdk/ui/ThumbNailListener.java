package com.rd.xpkuisdk.ui;

/**
 * Callbacks of the thumbnail strip (ThumbNailLine): its segments changed, one is dragged (start and
 * end in ms), the drag ended, one was clicked. The effect panel and the music panel each take the
 * ones they use.
 */
public interface ThumbNailListener {
    public default void onThumbsChanged() {
    }

    public default void onSegmentDragged(int id, int startTime, int endTime) {
    }

    public default void onSegmentDragEnd(int id, int startTime, int endTime) {
    }

    public default void onThumbClicked(boolean selected, int id) {
    }

    public default void onDragStart() {
    }

    public default void onMove(int id, int start, int end) {
    }

    public default void onTouch(int id, int start, int end) {
    }

    public default void onCheckItem(boolean isLeft, int id) {
    }
}
