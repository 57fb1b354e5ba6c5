/*
 * Draws a horizontal bar with one draggable thumb, or two once range mode is on, and maps thumb
 * positions, kept as ratios in [0, 1], onto a numeric value span set by init or setRange. Touch
 * events pick a thumb with thumbAt, move it through moveThumb and setMinRatio or setMaxRatio, and
 * report to a SeekListener. onDraw then paints the track layers and rebuilds the thumb bitmaps,
 * labelling them with times formatted from the selected values. A CountDownTimer started by
 * startAnimation advances animOffset every 200 ms, so a progress segment grows from rangeMin
 * toward rangeMax; onDraw turns that into currentRatio, which getCurrentValue reads. init must run
 * before use, since it sets the colors, paints, bitmaps and range.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.TimeFormat;

import java.math.BigDecimal;

/**
 * A SeekBar for android.
 */
@SuppressLint("ViewConstructor")
public class RangeSeekBarBaidu<T extends Number> extends View {
    public static int defaultColor = Color.GRAY;
    /**
     * Zero until init loads these from color resources, and a zero color int draws as fully
     * transparent.
     */
    protected int normalColor = 0;
    protected int betweenColor = 0;
    protected int progressColor = 0;
    protected int textColor = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selected positions as ratios of the value span; setMinRatio and setMaxRatio keep rangeMin no
     * greater than rangeMax and both within 0 to 1.
     */
    private double rangeMin = 0.0D;
    private double rangeMax = 1.0D;
    /**
     * Thumb chosen on ACTION_DOWN; null means the gesture missed every thumb and is passed to
     * View's default handling.
     */
    private Thumb pressedThumb = null;
    private boolean notifyOnMove = true;
    private Bitmap bgBitmap;
    private Bitmap hintBitmap;
    private int activePointerId = 255;
    private float thumbWidth;
    /**
     * Ratio added to animOffset on each 200 ms tick; setRange seeds it, startAnimation recomputes
     * it and stopAnimation zeroes it.
     */
    private Double tickStep;
    private float thumbTop;
    private float verticalOffset;
    private AnimationFinishListener animationFinishListener;
    private NumberType numberType;
    private final int defaultWidth = 200;
    private float touchX;
    /**
     * Which thumb was dragged last; while a finger is down, onDraw gives that thumb the enlarged
     * hint bitmap.
     */
    private boolean movingLeft = true;
    private boolean dragging;
    private int touchSlop;
    private float halfThumbWidth;
    private float horizontalPadding;
    private final RectF trackRect = new RectF();
    private String leftText;
    private String rightText;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    /**
     * Written only in onDraw, as rangeMin + animOffset, so getCurrentValue and the timer's stop
     * check see the value of the last frame drawn.
     */
    private double currentRatio;
    private int textHeight;
    private Paint textPaint;
    private Paint bigTextPaint;
    private CountDownTimer animTimer;
    private long animDuration = 5000L;
    /**
     * Progress past rangeMin as a ratio, advanced on each timer tick while animating.
     */
    private double animOffset;
    /**
     * Half of the state_width dimension; onLayout lifts the bar this far, plus 2 px, above the
     * bottom edge.
     */
    private int stateRadius = getResources().getDimensionPixelSize(R.dimen.state_width) / 2;
    private RectF barRect = new RectF();
    private double minDouble;
    private double maxDouble;
    /**
     * Width of the hint bitmaps: the wider of the thumb background and the hint bubble, so that
     * both fit when centered.
     */
    private int bigTextOffset;
    /**
     * Smallest ratio distance moveThumb keeps between the thumbs; it is zero by default, so the
     * thumbs may meet.
     */
    private double minGap;
    public boolean locked;
    /**
     * True when no finger is on a thumb; false switches onDraw to the raised hint bubble.
     */
    private Boolean normalState = true;
    /**
     * When false, only the MIN thumb is shown and draggable and the bar fills from 0; when true,
     * both thumbs and the span between them are used.
     */
    private boolean rangeMode = false;

    private T minValue;
    private T maxValue;
    private SeekListener<T> listener;

    /**
     * Inflation constructor: only the two text paints are created here, and colors, bitmaps and
     * the value range stay unset until init is called.
     */
    public RangeSeekBarBaidu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textPaint = new Paint();
        bigTextPaint = new Paint();
    }

    /**
     * Builds the bar and runs init at once; the IllegalArgumentException comes from NumberType
     * when min is not one of the supported boxed types.
     */
    public RangeSeekBarBaidu(T min, T max, Context context) throws IllegalArgumentException {
        super(context);
        textPaint = new Paint();
        bigTextPaint = new Paint();
        init(min, max, context);
    }

    public void setSeekListener(SeekListener<T> seekListener) {
        listener = seekListener;
    }

    /**
     * Labels take the new color only when onDraw next rebuilds the thumb bitmaps, which the
     * invalidate triggers.
     */
    protected void refreshTextColor() {
        textPaint.setColor(textColor);
        invalidate();
    }

    private enum Thumb {
        MIN, MAX
    }

    public void init(T minValue, T maxValue, Context context)
            throws IllegalArgumentException {

        normalColor = getResources().getColor(R.color.progress_n);
        betweenColor = getResources().getColor(R.color.progress_between);
        progressColor = getResources().getColor(R.color.progress_progress);
        textColor = getResources().getColor(R.color.item_art_txcolor);

        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_rangseekbar));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bigTextPaint.setAntiAlias(true);
        bigTextPaint.setTextAlign(Paint.Align.CENTER);
        bigTextPaint.setColor(Color.WHITE);
        bigTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_rangseekbar_bigger));

        // setRange runs before the bitmaps are loaded so that numberType and the value span are in
        // place; it also resets animOffset.
        setRange(minValue, maxValue);

        locked = false;
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.priview_music_seekbar_tv_bg);

        hintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rangseekbarbaidu_hint);

        // Both thumbs start as the plain background, and onDraw later swaps in labelled copies of
        // the same size, so thumbWidth taken here stays valid for hit-testing and padding.
        leftBitmap = bgBitmap;
        rightBitmap = bgBitmap;
        thumbWidth = leftBitmap.getWidth();
        halfThumbWidth = 0.5f * thumbWidth;

        thumbTop = 0.4f * leftBitmap.getHeight();
        verticalOffset = 0.05f * leftBitmap.getHeight();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Text height is the sum of the absolute leading, ascent and descent; the label bitmaps
        // use half of it to place the baseline near the vertical center.
        textHeight = (int) (Math.abs(fontMetrics.leading) + Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));

        // Half a thumb of padding on each side keeps a thumb at ratio 0 or 1 wholly inside the
        // view.
        horizontalPadding = thumbWidth / 2f;

        setFocusable(true);
        setFocusableInTouchMode(true);
        bigTextOffset = bgBitmap.getWidth() > hintBitmap.getWidth() ? bgBitmap.getWidth() : hintBitmap.getWidth();
        initTouchSlop();
    }

    public void setRange(T minValue, T maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        minDouble = minValue.doubleValue();
        maxDouble = maxValue.doubleValue();
        // The type of minValue decides how valueAt converts ratios back; an unsupported type
        // throws IllegalArgumentException here.
        numberType = NumberType.fromNumber(minValue);
        // Progress left over from a previous range is dropped.
        animOffset = 0.0D;
        // This is only a seed value, 100 divided by the max value; startAnimation replaces it
        // before the timer runs.
        tickStep = 100.0D / Double.parseDouble(maxValue.toString());
        invalidate();
    }

    private final void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Returns the currently selected minimum value.
     *
     * @return The currently selected minimum value.
     */
    public T getSelectedMin() {
        return valueAt(rangeMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given
     *              absolute minimum/maximum range.
     */
    @SuppressWarnings("unused")
    public void setMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero
        // when normalizing.
        if (0 == (maxDouble - minDouble)) {
            setMinRatio(0d);
        } else {
            setMinRatio(valueToRatio(value));
        }
    }

    /**
     * Returns the currently selected maximum value.
     *
     * @return The currently selected maximum value.
     */
    public T getSelectedMax() {
        return valueAt(rangeMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given
     *              absolute minimum/maximum range.
     */
    @SuppressWarnings("unused")
    public void setMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero
        // when normalizing.

        if (0 == (maxDouble - minDouble)) {
            setMaxRatio(1d);
        } else {
            setMaxRatio(valueToRatio(value));
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action handled here returns true so the view keeps receiving the gesture; actions
        // that miss a thumb fall back to View.onTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // Once the finger lifts, the parent may intercept touches again.
                getParent().requestDisallowInterceptTouchEvent(false);
                normalState = true;
                if (pressedThumb == null) {

                    return super.onTouchEvent(event);
                }
                // Touch up when we are moving the thumb
                animOffset = 0f;
                if (dragging) {
                    moveThumb(event);
                    endDrag();
                    setPressed(false);
                } else {
                    // In touch mode; quickly tap to move the slider to tapped
                    // position
                    startDrag();
                    moveThumb(event);
                    endDrag();
                }
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    // getCurrentValue reads currentRatio from the last onDraw, so the value sent
                    // here is the one drawn before this final move is painted.
                    listener.onStopTracking(getCurrentValue());
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The newest pointer becomes the tracked one; on the first touch the count is 1,
                // so this is index 0.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                int pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);
                float touchY = event.getY(pointerIndex);
                pressedThumb = thumbAt(touchX, touchY);
                // Only handle thumb presses.
                if (pressedThumb == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return super.onTouchEvent(event);
                }
                // After a thumb is hit, an ancestor such as a scrolling container must not take
                // over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Turns on hint-bubble drawing for the pressed thumb.
                normalState = false;
                setPressed(true);
                invalidate();
                // Dragging starts on the press itself, without waiting for the finger to pass
                // touchSlop.
                startDrag();
                disallowParentIntercept();

                if (listener != null) {
                    listener.onStartTracking(getCurrentValue());
                }

                break;

            }
            case MotionEvent.ACTION_MOVE: {
                normalState = false;
                if (pressedThumb != null) {
                    // Dragging restarts progress from the thumb: the offset is cleared and
                    // moveThumb sets rangeMin to the finger position, so in single mode the drawn
                    // thumb follows the finger.
                    animOffset = 0.0D;
                    if (dragging) {
                        moveThumb(event);
                    } else {
                        // Scroll to follow the motion event
                        int pointerIndex = event.findPointerIndex(
                                activePointerId);
                        final float x = event.getX(pointerIndex);
                        // A drag starts only after a horizontal move of more than the system touch
                        // slop from the recorded touchX.
                        if (Math.abs(x - touchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDrag();
                            moveThumb(event);
                            disallowParentIntercept();
                        }
                    }
                    // This cast requires T to be Long; any other number type throws
                    // ClassCastException here.
                    leftText = TimeFormat.format(((Long) getSelectedMin()).longValue());

                    // onRangeChanged fires on every move event while a thumb is held, carrying the
                    // values after moveThumb.
                    if (notifyOnMove) {
                        if (listener != null)
                            listener.onRangeChanged(
                                    this,
                                    getSelectedMin(),
                                    getSelectedMax());
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                normalState = true;
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                invalidate();
                // 300 ms after a cancel, the view gives up the focusability that init turned on.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFocusable(false);
                    }
                }, 300);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                normalState = true;
                handlePointerUp(event);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                normalState = false;
                // A second finger becomes the active pointer, and its x becomes the new reference
                // for the touch-slop check.
                int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;
            }

            default:
                normalState = true;
                break;
        }
        return true;
    }

    private final void handlePointerUp(MotionEvent event) {
        // Index of the pointer that lifted, taken from the action bits.
        int pointerIndex = (event.getAction() &
                MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.

            int newPointerIndex = (0 == pointerIndex) ? 1 : 0;
            // Lifting index 0 hands tracking to index 1, and lifting any other index hands it to
            // index 0.
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }


    public void startAnimation() {
        // Any running timer is cancelled first, so only one timer drives animOffset at a time.
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        // In single mode the end is reset to the full span, so playback runs to maxValue.
        if (!rangeMode) {
            rangeMax = 1D;
            maxDouble = maxValue.doubleValue();
        }
        // Value already played; for example, a span of 10000 with animOffset 0.25 gives 2500.
        double temp = (maxDouble - minDouble) * animOffset;
        // The remaining value span is used as milliseconds: with rangeMin 0 and rangeMax 1 over
        // 0..10000, that is 10000 - 0 - 2500 = 7500 ms. The Long casts require T to be Long.
        long duration = (long) ((Long) getSelectedMax() - (Long) getSelectedMin() - temp);
        // The remaining ratio is spread over the 200 ms ticks: 0.75 / (7500 / 200) = 0.75 / 37.5 =
        // 0.02 per tick.
        tickStep = (rangeMax - rangeMin - animOffset) / ((double) duration / 200D);
        animTimer = new CountDownTimer(duration, 200) {

            @Override
            public void onTick(long millisUntilFinished) {
                normalState = true;
                // Progress stops growing once the drawn ratio passes rangeMax, even if ticks
                // remain.
                if (currentRatio <= rangeMax)
                    animOffset += tickStep;
                invalidate();
            }

            @Override
            public void onFinish() {
                // A natural end keeps animOffset, so the bar stays filled; the SeekListener hears
                // onAnimationStopped before the finish listener runs.
                finishAnimation(false);
                if (animationFinishListener != null) {
                    animationFinishListener.onAnimationFinish();
                }
            }
        };
        animTimer.start();
    }

    public void setAnimationFinishListener(AnimationFinishListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }

    /**
     * Pauses playback: animOffset is kept, so playAnimation later resumes from the same point, and
     * startAnimation works out the remaining time from it.
     */
    public void stopAnimation() {
        if (animTimer != null) {
            tickStep = 0d;
            animTimer.cancel();
            animTimer = null;
        }
    }

    public void playAnimation() {
        startAnimation();
    }

    public void resetState() {
        normalState = true;
    }

    public void cancelAnimation() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        // Unlike stopAnimation, this returns progress to rangeMin.
        animOffset = 0;
        invalidate();
    }

    public void finishAnimation(boolean canceled) {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }


        // Only a cancelled finish clears progress.
        if (canceled) {
            animOffset = 0.0D;
        }

        // The listener is told whether or not a timer was running.
        if (listener != null) {
            listener.onAnimationStopped();
        }
        invalidate();
    }

    private final void moveThumb(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        float x = event.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            double newRatio = xToRatio(x);
            // don't exceed the right thumb
            if (rangeMax - newRatio < getMinGap()) {
                // Example: with rangeMax 0.8, minGap 0.1 and the finger at ratio 0.75, this gives
                // 0.7; setMinRatio then clamps again to [0, rangeMax].
                newRatio = rangeMax - getMinGap();
            }
            // Makes onDraw put the hint bubble on the left thumb.
            movingLeft = true;

            setMinRatio(newRatio);
        } else if (Thumb.MAX.equals(pressedThumb) && rangeMode) {
            // Reached only in range mode, with the gap kept on the other side of rangeMin.
            double newRatio = xToRatio(x);
            // don't exceed the left thumb
            if (newRatio - rangeMin < getMinGap()) {
                newRatio = rangeMin + getMinGap();
            }
            movingLeft = false;
            setMaxRatio(newRatio);
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void startDrag() {
        dragging = true;
    }

    void endDrag() {
        dragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is the spec size, or 200 px when the spec is unspecified.
        int mWidth = defaultWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
        }


        int mHeight = 0;
        if (leftBitmap != null) {
            mHeight = leftBitmap.getHeight();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            mHeight = Math.min(mHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        // Height always ends up as the rangeseekbar_height dimension, replacing the bitmap-based
        // value worked out above.
        mHeight = (int) getResources().getDimension(R.dimen.rangeseekbar_height);
        setMeasuredDimension(mWidth, mHeight);
    }

    public long getCurrentValue() {
        // This maps the ratio into the value range, e.g. ratio 0.25 with range 0..8000 gives 2000.
        return (long) (minDouble + (maxDouble - minDouble) * currentRatio);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bar is 4 px tall, its top stateRadius + 2 px above the bottom edge, and it spans
        // from the padded x of ratio 0 to that of ratio 1.
        int y = getHeight() - stateRadius - 2;
        barRect.set(horizontalPadding, y, getWidth() - horizontalPadding, y + 4);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // trackRect is reused for all three layers and keeps the progress layer's bounds, which
        // drawThumb and the hint placement read for vertical centering.
        trackRect.set(barRect);
        //绘制普通状态
        paint.setColor(normalColor);
        // First layer: the whole bar in the normal color.
        canvas.drawRect(trackRect, paint);

        //绘制中间结果区域
        if (rangeMode) {
            // Second layer runs up to rangeMax; in range mode it starts at rangeMin, in single
            // mode at 0.
            trackRect.left = ratioToX(rangeMin);
        } else {
            trackRect.left = ratioToX(0d);
        }
        trackRect.right = ratioToX(rangeMax);
        paint.setColor(betweenColor);
        canvas.drawRect(trackRect, paint);

        if (rangeMode) {
            trackRect.left = ratioToX(rangeMin);
        } else {
            trackRect.left = ratioToX(0d);
        }
        // Third layer: progress up to rangeMin + animOffset, drawn over the second layer.
        trackRect.right = ratioToX(rangeMin + animOffset);
        paint.setColor(progressColor);
        canvas.drawRect(trackRect, paint);

        // The offset advances once per onTick and stops once currentRatio passes rangeMax.
        // currentRatio drives the single-mode thumb and getCurrentValue.
        currentRatio = rangeMin + animOffset;
        // In range mode the left thumb shows its own start value; in single mode it shows the
        // current playback value.
        if (rangeMode)
            leftText = TimeFormat.format(((Long) getSelectedMin()).longValue());
        else
            leftText = TimeFormat.format(getCurrentValue());
        if (getSelectedMax() != null)
            rightText = TimeFormat.format(((Long) getSelectedMax()).longValue());
        // The thumb bitmaps are rebuilt from the label text on every frame before they are drawn.
        if (normalState) {
            updateLeftLabel();
            if (rangeMode) {
                drawThumb(leftBitmap, ratioToX(rangeMin), canvas);
                updateRightLabel();
                drawThumb(rightBitmap, ratioToX(rangeMax), canvas);
            } else {
                drawThumb(leftBitmap, ratioToX(currentRatio), canvas);
            }

        } else {

            // Hint y is the normal thumb top minus the bubble height, so the thumb part of the
            // taller hint bitmap lines up with where a plain thumb sits.
            float y = (trackRect.bottom + trackRect.top - bgBitmap.getHeight()) / 2.0F - hintBitmap.getHeight();
            if (movingLeft) {
                updateLeftHint();
                // Placed at trackRect.right, the end of the progress layer at rangeMin +
                // animOffset, which is where the left thumb is drawn.
                canvas.drawBitmap(leftBitmap, trackRect.right - halfThumbWidth, y, paint);
                if (rangeMode) {
                    updateRightLabel();
                    drawThumb(rightBitmap, ratioToX(rangeMax), canvas);
                }
            } else {
                if (rangeMode) {
                    updateLeftLabel();
                    drawThumb(leftBitmap, ratioToX(currentRatio), canvas);
                    updateRightHint();
                    canvas.drawBitmap(rightBitmap, ratioToX(rangeMax) - halfThumbWidth, y, paint);
                }
            }

        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        // Only the two ratios are saved; animation progress and the value range are not.
        bundle.putDouble("MIN", rangeMin);
        bundle.putDouble("MAX", rangeMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Assumes the parcel is the Bundle built in onSaveInstanceState.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        rangeMin = bundle.getDouble("MIN");
        rangeMax = bundle.getDouble("MAX");
    }

    private void drawThumb(Bitmap tempBitmap, float xPos, Canvas canvas) {
        if (tempBitmap != null) {
            // Centers the bitmap vertically on trackRect and horizontally on xPos.
            float top = (trackRect.bottom + trackRect.top - tempBitmap.getHeight()) / 2.0F;
            canvas.drawBitmap(tempBitmap, xPos - halfThumbWidth, top, paint);
            System.gc();

        }
    }

    private void updateLeftLabel() {
        leftBitmap = makeLabelBitmap(leftText);
        System.gc();
    }

    private void updateRightLabel() {
        rightBitmap = makeLabelBitmap(rightText);
        System.gc();
    }

    private void updateLeftHint() {
        leftBitmap = makeHintBitmap(leftText);
        System.gc();
    }

    private void updateRightHint() {
        rightBitmap = makeHintBitmap(rightText);
        System.gc();
    }

    private Bitmap makeLabelBitmap(String text) {
        Bitmap tempBitmap = null;
        if (bgBitmap != null) {
            // A fresh ARGB bitmap the size of the background; null is returned when init has not
            // loaded bgBitmap.
            tempBitmap = Bitmap.createBitmap(bgBitmap.getWidth(),
                    bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (tempBitmap != null) {
                Canvas canvas = new Canvas(tempBitmap);
                canvas.drawBitmap(bgBitmap, 0, 0, paint);
                // Baseline is (height + textHeight / 2) / 2 + 2 in integer steps; for example,
                // height 60 and textHeight 30 give 37 + 2 = 39.
                canvas.drawText(text, tempBitmap.getWidth() / 2, +((tempBitmap.getHeight() + textHeight / 2) / 2) + 2,
                        textPaint);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        }
        return tempBitmap;
    }


    private Bitmap makeHintBitmap(String text) {
        // Tall enough to hold the bubble above the thumb background, and as wide as the wider of
        // the two.
        Bitmap tempBitmap = Bitmap.createBitmap(bigTextOffset, bgBitmap.getHeight() + hintBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(hintBitmap, 0, 0, paint);
        // Large white text centered in the bubble, using the same baseline rule as
        // makeLabelBitmap.
        canvas.drawText(text, bigTextOffset / 2, (hintBitmap.getHeight() + textHeight / 2) / 2, bigTextPaint);
        // The thumb background is centered horizontally below the bubble, and the normal label is
        // repeated on it.
        canvas.drawBitmap(bgBitmap, (bigTextOffset - bgBitmap.getWidth()) / 2, hintBitmap.getHeight(), paint);
        canvas.drawText(text, bigTextOffset / 2, hintBitmap.getHeight() + ((bgBitmap.getHeight() + textHeight / 2) / 2) + 2,
                textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return tempBitmap;
    }

    /**
     * Decides which (if any) thumb is touched by the given coordinates.
     */
    private Thumb thumbAt(float x, float y) {
        Thumb hit = null;

        // In single mode the min thumb is hit-tested where it is drawn, at the progress point
        // rangeMin + animOffset. In range mode it is drawn and hit-tested at rangeMin.
        boolean minThumbPressed = hitsThumb(x, y, rangeMode ? rangeMin : rangeMin + animOffset);
        if (rangeMode) {
            boolean maxThumbPressed = hitsThumb(x, y, rangeMax);

            // Example: in a 400 px wide view, a touch at x 300 picks MIN, which has room to move
            // left, while a touch at x 100 picks MAX.
            if (minThumbPressed && maxThumbPressed) {
                // if both thumbs are pressed (they lie on top of each other),
                // choose the one with more room to drag. this avoids "stalling" the thumbs in a corner,
                // not being able to drag them apart anymore.
                hit = (x / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
            } else if (minThumbPressed) {
                hit = Thumb.MIN;
            } else if (maxThumbPressed) {
                hit = Thumb.MAX;
            }
        } else {
            if (minThumbPressed) {
                hit = Thumb.MIN;
            }
        }
        return hit;
    }

    /**
     * Decides if given coordinates in screen space need to be interpreted as
     * "within" the normalized thumb x-coordinate.
     *
     * @param x                The x-coordinate in screen space to check.
     * @param y                The y-coordinate in screen space to check.
     * @param normalizedThumbX The normalized x-coordinate of the thumb to check.
     * @return true if the coordinates are in thumb range, false otherwise.
     */
    private boolean hitsThumb(float x, float y, double normalizedThumbX) {
        // Vertical center of the bar.
        float yLeft = barRect.top + barRect.height() / 2;

        // A hit needs the touch within half a thumb width of the thumb center horizontally and
        // less than 35 px from the bar center vertically.
        return Math.abs(x - ratioToX(normalizedThumbX)) <= halfThumbWidth && Math.abs(y - yLeft) < (35);
    }

    public void setMinRatio(double newRatio) {
        // Clamped first to rangeMax, then into [0, 1]; for example, 1.2 with rangeMax 0.8 gives
        // 0.8.
        rangeMin = Math.max(0, Math.min(1, Math.min(newRatio, rangeMax)));
        invalidate();
    }

    public void setMaxRatio(double newRatio) {
        // Raised to at least rangeMin, then clamped into [0, 1].
        rangeMax = Math.max(0, Math.min(1, Math.max(newRatio, rangeMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between
     * absolute minimum and maximum.
     */
    @SuppressWarnings("unchecked")
    private T valueAt(double ratio) {
        // Example: ratio 0.25 over 0..8000 gives 2000.0, which convert then narrows to the type of
        // minValue; null is returned when setRange has not run.
        return (numberType != null ? (T) numberType.convert(minDouble + (maxDouble - minDouble) * ratio) : null);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToRatio(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero
        // when normalizing.

        if (0.0D != maxDouble - minDouble) {
            // Not clamped: values outside the span give ratios below 0 or above 1, which
            // setMinRatio and setMaxRatio then clamp.
            return (value.doubleValue() - minDouble) / (maxDouble - minDouble);
        }
        return 0.0D;
    }

    /**
     * Converts a ratio in the range [0, 1] to a pixel x value in screen space.
     *
     * @param ratio The ratio between 0 and 1 to convert to a Pixel x-Value.
     */

    private float ratioToX(double ratio) {
        // Example: width 500, padding 20 and ratio 0.5 give 20 + 460 * 0.5 = 270.
        return (float) (horizontalPadding + (getWidth() - 2 * horizontalPadding) * ratio);
    }

    /**
     * Converts a pixel x value to a ratio in the range [0, 1]
     *
     * @param xPos The screen x-coordinate to convert to a normalized value.
     * @return The normalized value.
     */
    private double xToRatio(float xPos) {
        final int width = getWidth();
        if (width <= 2 * horizontalPadding) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Inverse of ratioToX, then clamped, so a touch inside the padding maps to 0 or 1.
        double result = (xPos - horizontalPadding) / (width - 2 * horizontalPadding);
        return Math.min(1d, Math.max(0d, result));
    }

    public double getMinGap() {
        return minGap;
    }

    public void setMinGap(double minGap) {
        this.minGap = minGap;
    }

    /**
     * Keeps track of the type of the numeric range (as specified via the
     * constructor method).
     */
    private static enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value)
                throws IllegalArgumentException {
            // Checked in this order; any other Number subclass throws IllegalArgumentException,
            // and a null value fails on getClass.
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '"
                    + value.getClass().getName() + "' is not supported");
        }

        public Number convert(double value) {
            switch (this) {
                case LONG: {
                    // Narrowing casts truncate toward zero, so 2500.9 becomes 2500 for LONG, and
                    // SHORT and BYTE wrap on overflow.
                    return (long) value;
                }
                case DOUBLE: {
                    return value;
                }
                case INTEGER: {
                    return (int) value;
                }
                case FLOAT: {
                    return (float) value;
                }
                case SHORT: {
                    return new Short((short) value);
                }
                case BYTE: {
                    return new Byte((byte) value);
                }
                case BIG_DECIMAL: {
                    return new BigDecimal(value);
                }
            }
            // Unreachable for the seven constants, since each returns above.
            throw new InstantiationError(
                    "can't convert " + this + " to a Number object");
        }
    }

    /**
     * Only onRangeChanged must be implemented; the other methods default to no-ops or fan out to
     * the finer callbacks.
     */
    public interface SeekListener<T> {
        /**
         * By default tells onDragStart and onSeekStart, the names the music lists listen by.
         */
        default void onStartTracking(long serCurrentValue) {
            onDragStart();
            onSeekStart(serCurrentValue);
        }

        /**
         * By default tells onDragEnd and onSeekEnd.
         */
        default void onStopTracking(long serCurrentValue) {
            onDragEnd(serCurrentValue);
            onSeekEnd(serCurrentValue);
        }

        void onRangeChanged(RangeSeekBarBaidu<?> bar, T minValue, T maxValue);

        default void onAnimationStopped() {
        }

        default void onDragStart() {
        }

        default void onDragEnd(long position) {
        }

        default void onSeekStart(long position) {
        }

        default void onSeekEnd(long position) {
        }

        /**
         * The played position moved to value.
         */
        default void onProgressChanged(long value) {
        }

        default void onTouchIdle() {
        }
    }

    /**
     * Told when a touch on the bar ends.
     */
    public interface TouchListener {
        void onTouchEnd();
    }

    public interface AnimationFinishListener {
        void onAnimationFinish();
    }

    /**
     * No method in this class clears rangeMode, so this switch is one-way.
     */
    public void enableRangeMode() {
        rangeMode = true;
    }
}
