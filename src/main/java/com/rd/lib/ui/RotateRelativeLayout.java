package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout whose children turn with the device orientation, each about its own centre.
 */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {
    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int degrees) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(-degrees);
        }
    }
}
