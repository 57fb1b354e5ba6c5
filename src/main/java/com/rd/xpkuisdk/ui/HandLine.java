/*
 * Draws a grey track down the centre of the view and, over it, a thicker orange segment between
 * top and bottom, both fractions of the height. A drag shifts both ends by the same fraction,
 * clamped so the range stays inside the view, then reports the new range; lifting the finger
 * reports a release. setRange sets the range from outside without notifying the listener.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;

/**
 * A vertical handle beside the preview showing the crop band's range (top and bottom as
 * fractions of the height); dragging it moves the range, keeping its length.
 */
public class HandLine extends View {

    public interface HandLineListener {
        void onHandLineReleased();

        void onHandLineChanged(double top, double bottom);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HandLineListener listener;
    /**
     * Fractions of the view height, with 0 at the top; the drag clamp keeps them inside 0 to 1
     * only if they start there.
     */
    private double top, bottom;
    /**
     * Y of the previous event, so each move applies only its own step.
     */
    private float lastY;

    public HandLine(Context context) {
        this(context, null);
    }

    public HandLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFF888888);
        trackPaint.setStrokeWidth(CoreUtils.dpToPixel(2));
        rangePaint.setColor(0xFFFF9800);
        rangePaint.setStrokeWidth(CoreUtils.dpToPixel(8));
    }

    public void setListener(HandLineListener listener) {
        this.listener = listener;
    }

    public void setRange(double top, double bottom) {
        this.top = top;
        this.bottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), trackPaint);
        // With height 500 and a range of 0.2 to 0.5, the segment runs from y 100 to y 250.
        canvas.drawLine(x, (float) (top * getHeight()), x, (float) (bottom * getHeight()), rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getHeight() > 0) {
                    // Step as a fraction of the height: a 25px move on a 500px-high view is 0.05.
                    double d = (event.getY() - lastY) / getHeight();
                    // Clamps the step so neither end leaves the view: with top 0.2, bottom 0.5 and
                    // a step of 0.6, d becomes 0.5 and the range becomes 0.7 to 1.0; a step of
                    // -0.3 becomes -0.2.
                    d = Math.max(-top, Math.min(1 - bottom, d));
                    setRange(top + d, bottom + d);
                    if (listener != null) {
                        listener.onHandLineChanged(top, bottom);
                    }
                }
                // Updated even when the height is zero, so the next move measures from here.
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onHandLineReleased();
                }
                return true;
        }
        // Other actions, such as a cancel, fall to the default handling, and no release is
        // reported for them.
        return super.onTouchEvent(event);
    }
}
