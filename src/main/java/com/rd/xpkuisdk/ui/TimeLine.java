/*
 * Maps the horizontal scroll position to a ruler tick index using SizePicker's step and reports it
 * to the listener on touch down, on every scroll change and on release. byUser records whether the
 * last scroll came from a touch or from setSelectedIndex, and the listener receives its inverse as
 * the last argument of onScrollChanged. On release the view snaps to the nearest tick. A 2 px
 * centre line and the label are drawn over the content at the middle of the visible area.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.rd.xpkuisdk.videoeditor.widgets.ScrollChangeListener;

/**
 * Scrolls the SizePicker ruler under its centre line and tells the listener the index of the tick
 * there (tracking false while the user scrolls, true after setSelectedIndex). Its label is drawn
 * over the centre.
 */
public class TimeLine extends HorizontalScrollView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScrollChangeListener listener;
    private String label = "";
    /**
     * True after a touch, false after a programmatic selection.
     */
    private boolean byUser;

    public TimeLine(Context context) {
        this(context, null);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScrollListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    /** The space left and right of the ruler, so that both ends reach the centre. */
    public int getMargin() {
        // Half the screen width, so scroll x 0 puts the ruler's first tick under the centre line.
        return getResources().getDisplayMetrics().widthPixels / 2;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setSelectedIndex(int index, boolean smooth) {
        byUser = false;
        // Example: with a step of 20 px, index 3 scrolls to x 60.
        int x = index * SizePicker.getStep(getContext());
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    private int index() {
        // Rounds to the nearest tick: scroll x 50 with step 20 gives 2.5, which rounds to 3.
        return Math.round(getScrollX() / (float) SizePicker.getStep(getContext()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        byUser = true;
        // The scroll view handles the event first, so the index read below reflects this event.
        boolean handled = super.onTouchEvent(ev);
        if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onScrollTouched(this, index(), getScrollX(), false);
        } else if (listener != null && ev.getAction() == MotionEvent.ACTION_UP) {
            // Snapping goes through setSelectedIndex, which clears byUser, so scroll changes
            // during the snap are reported with true.
            setSelectedIndex(index(), true);
            listener.onScrollIdle(this, index(), getScrollX(), false);
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, index(), l, !byUser);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // dispatchDraw draws in content coordinates, so the middle of the visible area is offset
        // by the scroll x.
        float center = getScrollX() + getWidth() / 2f;
        canvas.drawRect(center - 1, 0, center + 1, getHeight(), paint);
        // The baseline sits one text size from the top, so the label's text starts near the top
        // edge.
        canvas.drawText(label, center, paint.getTextSize(), paint);
    }
}
