/*
 * Turns touches into camera gestures: the down of each new gesture goes to the swipe listener's
 * onTouch, events with two or more pointers go to the separate touch listener, and single-pointer
 * events feed a gesture detector whose flings become left or right swipes. It claims every gesture
 * it receives, except that a multi-pointer event is unclaimed when the touch listener returns
 * false.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the camera preview: a horizontal fling is a swipe to the next or previous filter, a
 * touch going down is reported, and touches of two fingers go to the touch listener (zoom).
 */
public class GlTouchView extends View {
    public interface SwipeListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onTouch(MotionEvent event);
    }

    private SwipeListener swipeListener;
    private View.OnTouchListener glTouchListener;
    private final GestureDetector gestureDetector;

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count; for example, velocityX -1200 with velocityY
                // 300 is a left swipe.
                if (swipeListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        swipeListener.onSwipeLeft();
                    } else {
                        swipeListener.onSwipeRight();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setGlTouchListener(View.OnTouchListener listener) {
        glTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the pointer check, so the down of every gesture reaches onTouch.
        if (swipeListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeListener.onTouch(event);
        }
        // Two-finger events never reach the gesture detector, so a pinch is not read as a fling.
        if (event.getPointerCount() > 1 && glTouchListener != null) {
            return glTouchListener.onTouch(this, event);
        }
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
