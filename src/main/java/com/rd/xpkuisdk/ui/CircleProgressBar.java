/*
 * Draws a faint full ring with a white arc over it. In determinate mode the arc starts at the top
 * and sweeps 360 × progress / max degrees clockwise. In indeterminate mode it is a 90° arc whose
 * start moves 10° on each redraw, which it requests every 30 ms. Each setter stores its value and
 * asks for a redraw.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with progress / max; indeterminate, it turns a quarter arc.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean indeterminate;
    private int max = 100;
    private int progress;
    private int startAngle;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp wide.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the ring's outer edge stays inside the view.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x40FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        if (indeterminate) {
            canvas.drawArc(oval, startAngle, 90, false, paint);
            // The angle wraps to stay within 0 to 359. Posting the next redraw keeps the arc
            // turning while indeterminate stays true.
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(30);
        } else if (max > 0) {
            // -90° is the top, e.g. progress 25 of 100 sweeps 90°, a quarter ring.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
