package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The badge of a picked grid cell: its number in the pick order.
 */
public class NumItemView extends TextView {

    public NumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }
}
