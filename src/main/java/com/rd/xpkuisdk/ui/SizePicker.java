package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scale of a caption, picked on a ruler of SIZES (one tick each, STEP_DP apart) that TimeLine
 * scrolls under its centre.
 */
public class SizePicker extends View {
    static final double[] SIZES = {0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 2.5, 3.0};
    static final int STEP_DP = 30;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SizePicker(Context context) {
        this(context, null);
    }

    public SizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    static int getStep(Context context) {
        return (int) (STEP_DP * context.getResources().getDisplayMetrics().density);
    }

    public int getPickerWidth() {
        return (SIZES.length - 1) * getStep(getContext());
    }

    /** @return the index of the size nearest to scale */
    public int getSizeAt(float scale) {
        int index = 0;
        for (int i = 1; i < SIZES.length; i++) {
            if (Math.abs(SIZES[i] - scale) < Math.abs(SIZES[index] - scale)) {
                index = i;
            }
        }
        return index;
    }

    /** @return the scale at index and the value shown for it */
    public double[] getSizeValues(int index) {
        double size = SIZES[Math.max(0, Math.min(SIZES.length - 1, index))];
        return new double[]{size, size};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int step = getStep(getContext());
        for (int i = 0; i < SIZES.length; i++) {
            canvas.drawRect(i * step - 1, getHeight() / 3f, i * step + 1, getHeight(), paint);
        }
    }
}
