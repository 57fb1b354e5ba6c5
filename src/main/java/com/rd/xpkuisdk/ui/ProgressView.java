/*
 * Fills the view with a background colour and a progress colour covering progress/max of its
 * width. A touch that moves beyond the system touch slop becomes a scrub: the new value is the
 * progress at the down plus the finger's horizontal distance converted to bar units, clamped to
 * 0..max, and each step goes to every step callback of the listener. A touch that ends with an up
 * without passing the slop is reported as a click. Touches are ignored while touch is disabled or
 * no listener is set.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.rd.xpkuisdk.R;

/**
 * Playback progress bar of the preview screens. A tap reports a click; a horizontal drag
 * scrubs: it reports its start, the offset dragged (in the bar's units) and the new progress,
 * and its end. The screens listen under different names, so each report goes to every name of
 * it.
 */
public class ProgressView extends android.view.View {

    /**
     * Every method has an empty default, so a listener implements only the names it uses; each
     * report calls all of its names in a fixed order.
     */
    public interface ProgressListener {
        default void onDragStart() {
        }

        default void onTrackingStarted() {
        }

        default void onStartTracking() {
        }

        default void onDragOffset(int offset) {
        }

        default void onProgress(int progress) {
        }

        default void onProgressChanged(int progress) {
        }

        default void onSeek(int progress) {
        }

        default void onTimeChanged(int progress) {
        }

        default void onDragEnd() {
        }

        default void onTrackingStopped() {
        }

        default void onStopTracking() {
        }

        default void onScrubbed(int progress) {
        }

        default void onClick() {
        }

        default void onTapped() {
        }
    }

    private ProgressListener listener;
    private final Paint paint = new Paint();
    /**
     * Never below 1, so the draw and offset divisions cannot divide by zero.
     */
    private int max = 1;
    private int progress;
    private boolean touchEnabled = true;
    /**
     * When true, the bar moves its own progress during a drag.
     */
    private boolean dragging = true;
    private float downX;
    private int downProgress;
    private boolean tracking;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * A duration of 0 or less becomes 1.
     */
    public void setMax(int max) {
        this.max = Math.max(max, 1);
        invalidate();
    }

    public void setDuration(int duration) {
        setMax(duration);
    }

    public int getDuration() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * setEnabledState, setTouchEnabled and setDraggable all write this same flag.
     */
    public void setEnabledState(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDraggable(boolean draggable) {
        touchEnabled = draggable;
    }

    /**
     * While false, a drag reports its offset but the bar leaves its own progress to the screen.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.progress_n));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.progress_progress));
        // Progress above max draws a full bar; progress 30 of max 120 on a 400px bar fills 100px.
        canvas.drawRect(0, 0, getWidth() * Math.min(progress, max) / (float) max, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down sends the rest of that gesture elsewhere.
        if (!touchEnabled || listener == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Scrubbing is relative to the progress at the down, not to the touch position, so
                // touching the bar does not make it jump.
                downProgress = progress;
                tracking = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Until the finger passes the touch slop, the gesture can still end as a click.
                if (!tracking && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tracking = true;
                    listener.onDragStart();
                    listener.onTrackingStarted();
                    listener.onStartTracking();
                }
                if (tracking) {
                    // Pixels to bar units: 50px on a 500px bar with max 10000 is an offset of
                    // 1000; the width is taken as at least 1 for the division.
                    int offset = (int) (dx * max / Math.max(getWidth(), 1));
                    // From a down progress of 9500, that offset gives 10500, which is clamped to
                    // 10000.
                    int value = Math.max(0, Math.min(max, downProgress + offset));
                    if (dragging) {
                        setProgress(value);
                    }
                    listener.onDragOffset(offset);
                    listener.onProgress(value);
                    listener.onProgressChanged(value);
                    listener.onSeek(value);
                    listener.onTimeChanged(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    listener.onDragEnd();
                    listener.onTrackingStopped();
                    listener.onStopTracking();
                    // Reports the progress field, which follows the drag only while dragging is
                    // true; otherwise it holds whatever the screen last set.
                    listener.onScrubbed(progress);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onClick();
                    listener.onTapped();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
