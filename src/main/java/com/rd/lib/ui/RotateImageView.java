package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that turns its image to the device orientation.
 */
public class RotateImageView extends ImageView implements Rotatable {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int degrees) {
        setRotation(-degrees);
    }
}
