package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The trash area shown over the preview while an item is dragged: dropping the item above the
 * drag centre line deletes it.
 */
public class DraggedTrashLayout extends FrameLayout {

    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
