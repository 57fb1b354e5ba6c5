package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.model.ChartItem;

/**
 * The crop band's place over the clip's time: x is time, y the band's place in its travel. In Hand
 * mode the hand records the band at each time it is moved to; in Auto mode the chart plays back
 * what was recorded. Touching the chart seeks.
 */
public class ChartView extends View {

    public enum Mode {
        Auto, Hand
    }

    public interface ChartListener {
        void onItemSelected(int position);

        void onSeek(int position);

        void onChartPressed();
    }

    private final SparseArray<ChartItem> items = new SparseArray<ChartItem>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = CoreUtils.dpToPixel(6);
    private ChartListener listener;
    private Mode mode = Mode.Auto;
    private boolean handEnabled = true;
    private int duration;
    private int position;
    private double handValue;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF888888);
        linePaint.setStrokeWidth(CoreUtils.dpToPixel(2));
        handPaint.setColor(0xFFFF9800);
    }

    public void setChartListener(ChartListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        invalidate();
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    public void setHandEnabled(boolean enabled) {
        handEnabled = enabled;
    }

    /** The recorded points, by time. */
    public SparseArray<ChartItem> getItems() {
        return items;
    }

    /** The point in force at this time: the last one recorded at or before it. */
    public ChartItem getItemAt(int position) {
        ChartItem found = null;
        for (int i = 0; i < items.size() && items.keyAt(i) <= position; i++) {
            found = items.valueAt(i);
        }
        return found;
    }

    /** The hand was moved: recording starts (Hand mode) at this time. */
    public void updateHand(int position, RectF rect, double value) {
        if (handEnabled) {
            mode = Mode.Hand;
            record(position, rect, value);
        }
    }

    /** Playback reached this time in Hand mode: the band is recorded here. */
    public void seekHand(int position, RectF rect, double value) {
        if (handEnabled) {
            record(position, rect, value);
        }
    }

    /** Records over what was recorded between the last time and this one. */
    private void record(int position, RectF rect, double value) {
        for (int i = items.size() - 1; i >= 0; i--) {
            int key = items.keyAt(i);
            if (key > this.position && key < position) {
                items.removeAt(i);
            }
        }
        items.put(position, new ChartItem(rect, position, value));
        this.position = position;
        handValue = value;
        invalidate();
    }

    public void setHandPosition(RectF rect, double value) {
        handValue = value;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        ChartItem item = getItemAt(position);
        if (item != null) {
            handValue = item.getValue();
        }
        invalidate();
    }

    /** Back to the start, with the hand enabled again; the recording stays. */
    public void reset() {
        position = 0;
        handEnabled = true;
        invalidate();
    }

    private float x(int time) {
        return duration > 0 ? (float) getWidth() * time / duration : 0;
    }

    private float y(double value) {
        return (float) (radius + (getHeight() - 2 * radius) * value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lastX = 0, lastY = y(items.size() > 0 ? items.valueAt(0).getValue() : handValue);
        for (int i = 0; i < items.size(); i++) {
            float x = x(items.keyAt(i)), y = y(items.valueAt(i).getValue());
            canvas.drawLine(lastX, lastY, x, lastY, linePaint);
            canvas.drawLine(x, lastY, x, y, linePaint);
            lastX = x;
            lastY = y;
        }
        canvas.drawLine(lastX, lastY, getWidth(), lastY, linePaint);
        canvas.drawLine(x(position), 0, x(position), getHeight(), handPaint);
        if (mode == Mode.Hand) {
            canvas.drawCircle(x(position), y(handValue), radius, handPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int time = getWidth() > 0 ? (int) (duration * Math.max(0, Math.min(1, event.getX() / getWidth()))) : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onChartPressed();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setPosition(time);
                if (listener != null) {
                    listener.onSeek(time);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPosition(time);
                if (listener != null) {
                    listener.onItemSelected(time);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
