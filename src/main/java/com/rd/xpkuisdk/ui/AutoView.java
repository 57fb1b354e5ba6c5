package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The hint bubble PopupHelper shows: the text of the string resource it is given, measured
 * so the popup window can take its size.
 */
public class AutoView extends TextView {

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * textResId is the hint's string resource, passed by PopupHelper's callers in its
     * maxItemCount place.
     */
    public void setup(boolean showTop, int itemHeight, int textResId, boolean needTriangle,
                      double maxHeightPercent) {
        setText(textResId);
    }

    public int[] getSize() {
        return new int[]{getMeasuredWidth(), getMeasuredHeight()};
    }
}
