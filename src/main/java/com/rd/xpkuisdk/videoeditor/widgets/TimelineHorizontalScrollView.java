/*
 * Horizontal scroller for a timeline, with a fixed indicator line drawn over its content and
 * conversion between timeline units and scroll pixels. computeScroll watches scroll movement,
 * forwards position changes to every registered ScrollChangeListener, and 400 ms after the last
 * change reports that scrolling has settled. Touch phases go to an optional TouchActionListener,
 * while dispatchTouchEvent arms a delayed long-press check that fires only if the touch neither
 * ended nor scrolled far. touchDown is set on touch and cleared by finishScroll or the long-press
 * path, and it gates the scroll callbacks, so callers end a touch through finishScroll or its
 * aliases.
 */
package com.rd.xpkuisdk.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.R;

import java.util.ArrayList;
import java.util.List;

public class TimelineHorizontalScrollView extends HorizontalScrollView {
    private final String tag = "timlinescrollview...";
    /**
     * Indicator position in view coordinates; dispatchDraw adds the scroll offset so the line
     * stays fixed on screen while the content moves.
     */
    private int indicatorX;
    /**
     * Only its top and bottom are used when drawing.
     */
    private Rect indicatorRect;
    private Rect drawRect = new Rect();
    private Paint indicatorPaint = new Paint();
    private Drawable handDrawable;
    private boolean useDrawable = false;
    /**
     * Timeline length in units; setProgress divides by it, so it must be set before a unit
     * position means anything.
     */
    private int totalUnits = 0;
    /**
     * Pixel width of all totalUnits, set by setLineWidth and its aliases.
     */
    private double unitScale = 1;
    private boolean pinchEnabled = true;
    private boolean scrollEnabled = true;
    /**
     * Scroll x seen by the previous computeScroll; a difference marks a real scroll step.
     */
    private int lastScrollX;
    private final List<ScrollChangeListener> scrollListeners = new ArrayList<>();
    private boolean userScrolled;
    /**
     * False after each settle; the first change after that only sets it, so the first step of
     * every new scroll is not reported: after idle, 0 to 10 is silent and 10 to 20 is reported.
     */
    private boolean scrollPrimed;
    private ScaleGestureDetector scaleDetector;
    private final Handler handler = new Handler();
    /**
     * 滚动静止后
     */
    private Runnable scrollSettledRunnable = new Runnable() {
        @Override
        public void run() {
            scrollPrimed = false;
            for (ScrollChangeListener scrollListener : scrollListeners) {
                scrollListener.onScrollIdle(TimelineHorizontalScrollView.this,
                        getScrollX(),
                        getScrollY(),
                        userScrolled);
                scrollListener.onScrollEnded(TimelineHorizontalScrollView.this,
                        getScrollX(),
                        getScrollY(),
                        userScrolled);
            }
            // Set after the listeners run, so they see the value from the scroll that just ended.
            userScrolled = true;
        }
    };
    /**
     * 长按
     */
    private Runnable longPressRunnable;
    /**
     * Coordinates of the latest event seen by dispatchTouchEvent, not only the down; these are
     * what onLongPress receives.
     */
    private int downX;
    private int downY;
    private boolean touchEnded;
    private boolean movedBeyondSlop;
    /**
     * Pending long-press checks: each DOWN adds one and each check run removes one, so only the
     * check of the latest DOWN can fire.
     */
    private int longPressCounter;
    private LongPressListener longPressListener;

    public TimelineHorizontalScrollView(final Context context) {
        this(context, null, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            // The indicator starts at half the screen width reported by CoreUtils; this is skipped
            // in the layout editor.
            setHalfParentWidth(CoreUtils.getMetrics().widthPixels / 2);
        }
        indicatorPaint.setColor(getResources().getColor(R.color.white));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAntiAlias(true);
        handDrawable = getResources().getDrawable(R.drawable.line_hand);
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                touchActive = false;
                longPressCounter--;
                // movedBeyondSlop is set by computeScroll, so a press that has scrolled the view
                // is not treated as a long press.
                if (longPressCounter <= 0 && !touchEnded && !movedBeyondSlop) {
                    if (longPressListener != null) {
                        longPressListener.onLongPress(downX, downY);
                    }
                    performLongClick();
                    // After 400 ms this clears touchDown and marks scrolling as programmatic, so
                    // computeScroll resumes its callbacks without waiting for finishScroll.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touchDown = false;
                            userScrolled = true;
                        }
                    }, 400);
                }
            }
        };
    }

    public int getHalfParentWidth() {
        return indicatorX;
    }

    public void setHalfParentWidth(int x) {
        indicatorX = x;
        // Built with the current height, which is 0 during construction; onSizeChanged rebuilds it
        // once the height is known.
        indicatorRect = new Rect(x - 5, 0, x + 5, getHeight());
        invalidate();
    }

    public void setPinchEnabled(boolean pinchEnabled) {
        this.pinchEnabled = pinchEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * 最后的滑动位置
     */
    private int lastTouchX = 0;
    private boolean touchDown = false;
    private boolean touchActive = false;

    @Override

    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled)
            return true;
        int act = event.getAction();

        // touchDown is only set while a touch listener is present, and ACTION_UP does not clear
        // it. Only finishScroll or the long-press path clear it, and until then computeScroll sends
        // no onScrolled or idle callback.
        if (touchListener != null) {

            if (act == MotionEvent.ACTION_DOWN) {
                touchDown = true;
                lastTouchX = (int) event.getX();
                touchListener.onTouchDown();
                userScrolled = false;
                touchActive = true;
            } else if (act == MotionEvent.ACTION_MOVE && touchDown == true) {
                touchDown = true;
                lastTouchX = (int) event.getX();
                touchListener.onTouchMove();
                userScrolled = false;
                touchActive = true;
            } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
                if (touchDown) {
                    // touchActive is cleared by any long-press check run, so no onTouchUp follows
                    // a touch held past the timeout.
                    if (touchActive) {
                        touchListener.onTouchUp();
                    }
                    lastTouchX = (int) event.getX();
                }
            }
        }

        if (act == MotionEvent.ACTION_DOWN) {
            // Sent on every DOWN, whether or not a touch listener is set or pinch is enabled.
            for (final ScrollChangeListener scrollListener : scrollListeners) {
                scrollListener.onScrollTouched(TimelineHorizontalScrollView.this,
                        getScrollX(),
                        getScrollY(),
                        false);
            }

        }

        // With pinch enabled, the scale detector sees the event and normal scrolling runs;
        // otherwise the event is consumed without scrolling, and an active scale gesture is ended
        // with a synthetic ACTION_CANCEL.
        if (pinchEnabled) {
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }

            return super.onTouchEvent(event);
        } else {
            if (scaleDetector != null && scaleDetector.isInProgress()) {
                MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(cancel);
                }
                cancel.recycle();
            }
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        // Never intercepts and skips the superclass's intercept logic, so a child that takes a
        // touch keeps it; the scale detector still sees these events.
        return false;
    }

    public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        // Adds rather than replaces; the same listener added twice is notified twice.
        scrollListeners.add(scrollChangeListener);
    }

    public void scrollToPosition(int x, boolean smooth) {
        // No-op when already at x, leaving userScrolled unchanged.
        if (getScrollX() == x)
            return;
        // Marks the coming scroll as programmatic for the callbacks computeScroll sends.
        userScrolled = true;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void finishScroll() {
        // Re-enables the computeScroll callbacks; invalidate requests a redraw, during which
        // computeScroll runs again.
        touchDown = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The superclass advances any running smooth scroll or fling, which may change getScrollX.
        super.computeScroll();
        if (!scrollEnabled)
            return;
        int currentScrollX = getScrollX();
        if (lastScrollX != currentScrollX) {
            lastScrollX = currentScrollX;
            if (!movedBeyondSlop) {
                // Compares the last touch x with the scroll offset; more than 10 px apart marks
                // the gesture as moved and blocks the long press.
                if (Math.abs(lastTouchX - currentScrollX) > 10) {
                    movedBeyondSlop = true;
                }
            }
            // Each scroll step cancels the pending settle; while touchDown holds it is not
            // re-posted, so no settle is reported until a later step after finishScroll.
            handler.removeCallbacks(scrollSettledRunnable);
            if (!touchDown) {
                handler.postDelayed(scrollSettledRunnable, 400);
                int currentScrollY = getScrollY();
                if (scrollPrimed) {
                    for (ScrollChangeListener scrollListener : scrollListeners) {
                        scrollListener.onScrollChanged(TimelineHorizontalScrollView.this,
                                currentScrollX,
                                currentScrollY,
                                userScrolled);
                        scrollListener.onScrollStarted(TimelineHorizontalScrollView.this,
                                currentScrollX,
                                currentScrollY,
                                userScrolled);
                    }
                } else {
                    scrollPrimed = true;
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated here because the height is first known after layout.
        indicatorRect = new Rect(indicatorX - 5, 0, indicatorX + 5, getHeight());
    }

    public void setUseDrawable(boolean useDrawable) {
        this.useDrawable = useDrawable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatorRect == null) {
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int scroll = getScrollX();
        // Content coordinates: the scroll offset plus the fixed screen position, so indicatorX 360
        // with scroll 500 centres the line at 860.
        int x = scroll + indicatorX;
        if (useDrawable) {
            // The drawable is 10 px wide and centred on x; the plain line is 4 px.
            x -= 5;
            drawRect.set(x, indicatorRect.top, x + 10, indicatorRect.bottom);
            handDrawable.setBounds(drawRect);
            handDrawable.draw(canvas);
        } else {
            x -= 2;
            drawRect.set(x, indicatorRect.top, x + 4, indicatorRect.bottom);
            canvas.drawRect(drawRect, indicatorPaint);
        }
    }

    public TouchActionListener touchListener;

    public void setTouchActionListener(TouchActionListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        downX = (int) ev.getX();
        downY = (int) ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each DOWN schedules a check after the system long-press timeout; earlier checks stay
            // posted, and the counter discards them.
            longPressCounter++;
            touchEnded = false;
            movedBeyondSlop = false;
            this.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchEnded = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface LongPressListener {
        void onLongPress(int downX, int downY);
    }

    public void setTotalUnits(int totalUnits) {
        this.totalUnits = totalUnits;
    }

    /**
     * Units to pixels: unitScale 2000, totalUnits 10000 and u 2500 give 2500 * 2000 / 10000 = 500,
     * reached by a smooth scroll.
     */
    public void setProgress(int u) {
        scrollToPosition((int) (u * unitScale / totalUnits), true);
    }

    public void setLineWidth(int unitScale) {
        this.unitScale = unitScale + 0.0;

    }

    public int getUnitPosition() {
        // This is the inverse of setProgress: x 500 with the same numbers gives unit 2500.
        return (int) (getScrollX() * (totalUnits / unitScale));
    }

    public void setCanScroll(boolean canScroll) {
        setScrollEnabled(canScroll);
    }

    public void appScrollTo(int x, boolean smooth) {
        scrollToPosition(x, smooth);
    }

    public void setDuration(int duration) {
        setTotalUnits(duration);
    }

    public int getProgress() {
        return getUnitPosition();
    }

    /**
     * The music and effect panels' names: the left padding is the indicator position, the unit
     * or content width the pixel width of the whole duration, and a snap or stop ends the touch.
     */
    public int getLeftPadding() {
        return getHalfParentWidth();
    }

    public void setLeftPadding(int padding) {
        setHalfParentWidth(padding);
    }

    public void setUnitWidth(int width) {
        setLineWidth(width);
    }

    /**
     * Writes the same field as setUnitWidth, so the later of the two calls wins.
     */
    public void setContentWidth(int width) {
        setLineWidth(width);
    }

    public void snapToUnit() {
        finishScroll();
    }

    /**
     * Like snapToUnit, this only clears touchDown and redraws; the scroll position is left as it
     * is.
     */
    public void stopScroll() {
        finishScroll();
    }
}
