package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rd.xpkuisdk.R;

/**
 * Root of the arrange screen. While a drag runs (drag enabled, or the mask shown for a grid
 * drag) it takes the touches from its children and gives them to its DraggedView; the mask dims
 * the screen behind the dragged item.
 */
public class PriviewLayout extends FrameLayout {
    private boolean dragEnabled;
    private boolean maskVisible;

    public PriviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setMaskVisible(boolean visible) {
        maskVisible = visible;
        invalidate();
    }

    private boolean isDragging() {
        return dragEnabled || maskVisible;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DraggedView draggedView = (DraggedView) findViewById(R.id.dragged_info_trash_View);
        if (isDragging() && draggedView != null) {
            return draggedView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskVisible) {
            canvas.drawColor(0x99000000);
        }
    }
}
