/*
 * Turns a SeekBar upright by swapping width and height in measuring and sizing and by rotating the
 * canvas before the stock drawing. Touch is handled here instead of by the stock SeekBar: the y
 * distance from the bottom padding becomes the progress, and the change listener is called
 * directly with the start, change and stop callbacks.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: its minimum at the bottom, its maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept here because the touch code detaches the listener from the superclass and must put it
     * back.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass is told the swapped size, since it lays out horizontally.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The measured size is swapped back so the view takes an upright shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 makes the horizontal drawing run upward, and the translation moves it
        // back inside the view's bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume touches.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // Example: height 200 with no padding, a touch at y 50 and max 100 give 150 from
                // the bottom, so progress 75.
                int progress = height > 0 ? Math.round(getMax() * fromBottom / height) : 0;
                // Touches above or below the track clamp to max or 0.
                progress = Math.max(0, Math.min(getMax(), progress));
                // The listener is detached while setting progress, so the listener hears only the
                // single call below, flagged as from the user.
                super.setOnSeekBarChangeListener(null);
                super.setProgress(progress);
                super.setOnSeekBarChangeListener(listener);
                if (listener != null) {
                    listener.onProgressChanged(this, progress, true);
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // While enabled, every event is consumed, including unhandled actions.
        return true;
    }
}
