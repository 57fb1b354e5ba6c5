/*
 * Shows a bitmap in a rectangle and, from the touches handed to it, moves that rectangle so its
 * centre follows the finger, reporting each position to the move listener. When the gesture ends,
 * the picture is cleared and the outcome goes to one of two listeners, chosen by the active flag:
 * a lift above dragCenterY counts as a drop or delete, anything else as a cancel. startDrag is the
 * usual entry point: it makes the view visible and sets the picture and its first rectangle.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The floating picture of an item being dragged over the preview. PriviewLayout passes it the
 * touches of the drag; it follows the finger and, when the finger lifts above the drag centre
 * line (the trash), reports a drop, otherwise a cancel. While active (split mode) it reports to
 * the DragListener, otherwise to the EventListener.
 */
public class DraggedView extends View {

    public interface DragListener {
        void onCancel();

        void onDelete();
    }

    public interface EventListener {
        void onCancel();

        void onDrop();
    }

    public interface MoveListener {
        void onMove(int x, int y);
    }

    private Bitmap bitmap;
    /**
     * Where the bitmap is drawn, in view coordinates; the bitmap is scaled to fit it, and a drag
     * moves the rectangle without resizing it.
     */
    private Rect bitmapRect = new Rect();
    /**
     * Y in view coordinates above which a lift counts as a drop; set by setDragCenterY or
     * showBitmap.
     */
    private int dragCenterY;
    private boolean active;
    private DragListener dragListener;
    private EventListener eventListener;
    private MoveListener moveListener;

    public DraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDragCenterY(int y) {
        dragCenterY = y;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void showBitmap(int dragCenterY) {
        setDragCenterY(dragCenterY);
        setVisibility(View.VISIBLE);
    }

    public void showBitmapAt(Bitmap bitmap, int left, int top, int right, int bottom) {
        this.bitmap = bitmap;
        bitmapRect.set(left, top, right, bottom);
        invalidate();
    }

    public void startDrag(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Passes the current dragCenterY back in, so the line is kept and only the visibility
        // changes.
        showBitmap(dragCenterY);
        showBitmapAt(bitmap, left, top, right, bottom);
    }

    public void hide() {
        bitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, before startDrag or after hide, touches are refused so the parent
        // receives them.
        if (bitmap == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Centres the rectangle on the finger: a 100x60 rectangle with the finger at (300,
                // 400) moves to left 250, top 370.
                bitmapRect.offsetTo(x - bitmapRect.width() / 2, y - bitmapRect.height() / 2);
                invalidate();
                if (moveListener != null) {
                    moveListener.onMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never counts as a drop, wherever the finger is.
                boolean drop = event.getAction() == MotionEvent.ACTION_UP && y < dragCenterY;
                // The picture is cleared before any listener runs.
                hide();
                if (active) {
                    if (dragListener != null) {
                        if (drop) {
                            dragListener.onDelete();
                        } else {
                            dragListener.onCancel();
                        }
                    }
                } else if (eventListener != null) {
                    if (drop) {
                        eventListener.onDrop();
                    } else {
                        eventListener.onCancel();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
