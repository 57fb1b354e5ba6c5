package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The music panel's horizontal row of songs.
 */
@SuppressWarnings("deprecation")
public class ExpTwoWayView extends Gallery {

    public ExpTwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
