/*
 * Records finger strokes as paths, each with its own paint, while drawing is enabled, and draws
 * them all in order on every redraw. undo and clear edit the recorded strokes, and getBitmap
 * replays the same strokes onto a new bitmap the size of the view, so the picture matches what is
 * on screen.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The doodle layer over the editor's preview: while drawing is on, a finger draws strokes on it.
 * The strokes can be undone one by one, cleared, or taken as a picture of the view's size.
 */
public class DrawingView extends View {
    /**
     * Parallel to paints: the stroke at index i is drawn with paints.get(i), so both lists are
     * always added to and removed from together.
     */
    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final ArrayList<Paint> paints = new ArrayList<Paint>();
    private final int color = Color.RED;
    private final float strokeWidth = 8;
    private boolean drawingEnabled;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    /** Removes the last stroke. */
    public void undo() {
        // Undo on an empty view does nothing and skips the redraw.
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    /** The strokes on a transparent picture of this view's size; null while it has no size. */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so only the strokes show in it.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means no later events of that gesture reach this view.
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh paint for each stroke; the round cap and join give smooth ends and
                // corners at width 8.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Guards against a move or up arriving with no stroke recorded, for example when
                // drawing was enabled partway through a gesture.
                if (!paths.isEmpty()) {
                    paths.get(paths.size() - 1).lineTo(x, y);
                }
                break;
        }
        // Redraws on every event, including ones that changed nothing.
        invalidate();
        return true;
    }
}
