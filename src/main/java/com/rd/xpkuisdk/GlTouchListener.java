package com.rd.xpkuisdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.rd.recorder.ZoomController;

/**
 * Zooms the camera with two fingers: spreading them zooms in a step, pinching zooms out. Touches
 * also go on to the next listener when one is given.
 */
class GlTouchListener extends ZoomController implements View.OnTouchListener {
    private final ScaleGestureDetector scaleDetector;
    private final View.OnTouchListener next;

    GlTouchListener(Context context, View.OnTouchListener next) {
        this.next = next;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (factor > 1.05f) {
                    setZoom(getZoom() + 1);
                } else if (factor < 0.95f) {
                    setZoom(getZoom() - 1);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (next != null) {
            next.onTouch(v, event);
        }
        return true;
    }
}
