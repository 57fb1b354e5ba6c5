/*
 * A TextView subclass that adds nothing of its own; both constructors pass straight through to
 * TextView.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The kit's title text view.
 */
public class ExtTextView extends TextView {
    public ExtTextView(Context context) {
        super(context);
    }

    public ExtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
