/*
 * Draws a two-handle range selector over a time span, with a thin playhead bar, and turns drags
 * back into values. Values are longs in the same units as duration and map linearly onto the view
 * width less two handle widths. The setters compute the handle and bar rectangles; onDraw paints a
 * gradient band between the handles, then the handle drawables, then the bar; onTouchEvent
 * converts touch x back into values. During a drag the listener gets onTouchStart on down, onSeek
 * on each move, and onRangeChanged on up or cancel. touchMode tracks the highlighted handle and
 * touchedHandle the one being dragged.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rd.xpkuisdk.R;

public class ExtRangeSeekbarView extends RangSeekBarBase {

    private Drawable leftDrawable;
    private Drawable rightDrawable;

    private Paint rangePaint = new Paint();
    private Paint dimPaint = new Paint();

    private Rect leftRect = new Rect(), rightRect = new Rect(), middleRect = new Rect();

    private final String label = this.toString();

    private final int padding = 5;

    private int handleWidth;
    private int progressWidth = 10;

    private int barHeight;
    private ColorMatrix dimMatrix;
    /**
     * Value of the right handle, the end of the selected range, returned by getRightValue;
     * setMaxValue resets it to the full duration.
     */
    private long maxValue;
    /**
     * Full length in value units and the divisor of every value-to-pixel mapping, so it must be
     * set through setMaxValue before the handle setters are used.
     */
    private long duration;
    /**
     * 滑块最小间距
     */
    private final int defaultDuration = 1000;
    /**
     * Used only in ACTION_MOVE: a left drag is capped at maxValue - minGap and a right drag
     * floored at leftValue + minGap; the setters do not apply it.
     */
    private final int minGap = defaultDuration;
    /**
     * When false, onTouchEvent consumes every event and does nothing with it.
     */
    private boolean editable;
    private long leftValue;
    public final int LEFT_HANDLE = 1;
    public final int RIGHT_HANDLE = 2;
    public final int NO_HANDLE = 0;
    /**
     * Handle currently highlighted by setSelectedHandle; tapping the same handle again clears the
     * highlight.
     */
    public int touchMode = NO_HANDLE;
    /**
     * Part being dragged in the current gesture: one of the handle constants, or 3 for the
     * playhead bar, which has no named constant.
     */
    private int touchedHandle = 0;
    private RangeListener listener;
    public boolean touchable = true;

    public ExtRangeSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        leftDrawable = res.getDrawable(R.drawable.handleft);
        rightDrawable = res.getDrawable(R.drawable.handleft);

        rangePaint.setAntiAlias(true);
        dimPaint.setColor(res.getColor(R.color.white));
        dimPaint.setAntiAlias(true);

        handleWidth = res.getDimensionPixelSize(R.dimen.handWidth);
        progressWidth = res.getDimensionPixelSize(R.dimen.progressbarWidth);
        barHeight = res.getDimensionPixelSize(R.dimen.preview_rangseekbar_height);
        dimMatrix = new ColorMatrix();
        //按通道缩放颜色，用于选中滑块的着色
        dimMatrix.setScale(0.96875f, 0.4765f, 0, 1);
    }

    /**
     * Sets the total length and moves the right value to it, keeping leftValue; no rectangle is
     * recomputed here, so setRange or setRightValue must follow for the right handle to move.
     */
    public void setMaxValue(long duration) {
        this.duration = duration;
        maxValue = this.duration;
        long d = maxValue - leftValue;
        invalidate();
    }

    /**
     * 设置左滑块的值，超出范围时置为0
     */
    public void setLeftValue(long leftValue) {
        if ((leftValue > maxValue) || leftValue < 0)
            leftValue = 0;
        this.leftValue = leftValue;
        // The left handle spans 0 to the usable width, using the current getWidth, so call after
        // layout: width 720, handleWidth 20, duration 10000 and leftValue 2500 give 680 * 2500 /
        // 10000 = 170, rect 170..190.
        int left = (int) (getUsableWidth() * this.leftValue / duration);
        leftRect.set(left, 0, left + handleWidth, barHeight);
        // The playhead bar jumps to the new left value.
        setProgressValue(this.leftValue);
    }

    public void setRange(long leftValue, long rightValue) {
        // Right first because setLeftValue treats anything above maxValue, which holds the right
        // value, as out of range and sets it to 0.
        setRightValue(rightValue);//必须先rightvalue
        setLeftValue(leftValue);
    }

    public void setRightValue(long rightValue) {
        if (rightValue > duration) {
            rightValue = duration;
        }
        this.maxValue = rightValue;
        // The right handle is offset by one handleWidth, so it ends at the view's right edge: 7500
        // of 10000 with usable width 680 gives 20 + 510 = 530, rect 530..550.
        int left = (int) (handleWidth + getUsableWidth() * maxValue / duration);
        rightRect.set(left, 0, left + handleWidth, barHeight);
        // Re-placing the bar from the unchanged left value also triggers the redraw.
        setProgressValue(leftValue);
    }

    public long getLeftValue() {
        return leftValue;
    }

    public long getRightValue() {
        return maxValue;
    }

    /**
     * Moves only the playhead bar; leftValue is not changed despite the parameter name. With
     * duration 0 the bar keeps its old place but the view still redraws.
     */
    public void setProgressValue(long leftValue) {

        if (duration > 0) {
            // Same mapping as the right handle: 20 + 2500 / 10000 * 680 = 190, so the bar starts
            // at the left handle's right edge when both hold the same value.
            double left = handleWidth + (leftValue + 0.0) / duration * (getUsableWidth());

            // The bar uses the full view height, while the handles use barHeight.
            middleRect.set((int) left, 0, (int) left + progressWidth, getHeight());
        }
        invalidate();
    }

    private double getUsableWidth() {
        // Leaves room for one handle at each end of the mapped span.
        return getWidth() - handleWidth * 2 + 0.0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The band reaches 10 px under each handle and is inset 5 px top and bottom: 180..540 in
        // the example above.
        Rect range = new Rect(leftRect.right - padding * 2, padding, rightRect.left + padding * 2, getHeight() - padding);

        // The gradient is anchored at the canvas origin rather than at the band's left edge, and
        // it mirrors past the band's size.
        LinearGradient backGradient = new LinearGradient(0, 0, range
                .width(), range.height(), getResources().getColor(
                R.color.rangeseekbarstart), getResources().getColor(
                R.color.rangeseekbarend), Shader.TileMode.MIRROR);
        rangePaint.setShader(backGradient);
        canvas.drawRect(range, rangePaint);

        leftDrawable.setBounds(leftRect);
        leftDrawable.draw(canvas);
        rightDrawable.setBounds(rightRect);
        rightDrawable.draw(canvas);
        // Drawn last, so the bar stays on top of both handles.
        canvas.drawRect(middleRect, dimPaint);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setHandleVisible(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true still consumes the gesture, so touches are swallowed while the handles
        // are not editable.
        if (!editable) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                // Hit testing uses areas widened by handleWidth on each side.
                touchedHandle = getTouchedHandle(x);

                // Outside every widened area: a touch between the handles takes the bar, one
                // beyond either handle drags that handle, and anything else rejects the gesture;
                // returning false on ACTION_DOWN means Android sends no further events of it here.
                if (touchedHandle == 0) {
                    if (leftRect.right < x && x < rightRect.left) {
                        touchedHandle = 3;
                    } else if (x < leftRect.left) {
                        touchedHandle = LEFT_HANDLE;
                    } else if (x > rightRect.right) {
                        touchedHandle = RIGHT_HANDLE;
                    } else {
                        touchable = false;
                        return false;
                    }
                }

                // A tap on the highlighted handle clears the highlight; a tap on the bar always
                // clears it.
                if (LEFT_HANDLE == touchedHandle) {
                    if (touchMode == LEFT_HANDLE)
                        setSelectedHandle(NO_HANDLE);
                    else
                        setSelectedHandle(LEFT_HANDLE);
                } else if (RIGHT_HANDLE == touchedHandle) {
                    if (touchMode == RIGHT_HANDLE)
                        setSelectedHandle(NO_HANDLE);
                    else
                        setSelectedHandle(RIGHT_HANDLE);
                } else if (3 == touchedHandle) {
                    setSelectedHandle(NO_HANDLE);
                }
                touchable = true;
                // listener must be set before the first editable touch.
                listener.onTouchStart(touchedHandle);
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchedHandle != NO_HANDLE) {
                    long progress = 0;
                    if (LEFT_HANDLE == touchedHandle) {
                        // Inverse of the right-handle mapping: x 190 gives (190 - 20) / 680 *
                        // 10000 = 2500, capped at 6500 when the right value is 7500. A touch left
                        // of handleWidth gives a negative value, which setLeftValue resets to 0.
                        progress = (long) ((ev.getX() - handleWidth) / getUsableWidth() * duration);
                        progress = progress > (maxValue - minGap) ? maxValue - minGap : progress;
                        leftDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
                        rightDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
                        rightDrawable.setColorFilter(null);
                        setSelectedHandle(LEFT_HANDLE);
                        setLeftValue(progress);
                    } else if (RIGHT_HANDLE == touchedHandle) {
                        progress = (long) ((ev.getX() - handleWidth) / getUsableWidth() * duration);
                        // The floor keeps the gap; the top is clamped to duration inside
                        // setRightValue.
                        progress = progress < (leftValue + minGap) ? leftValue + minGap : progress;
                        leftDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
                        rightDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
                        leftDrawable.setColorFilter(null);
                        setSelectedHandle(RIGHT_HANDLE);
                        setRightValue(progress);
                    } else if (3 == touchedHandle) {
                        // A bar seek stays within the selected range, leftValue to maxValue.
                        progress = (long) ((ev.getX() - handleWidth) / getUsableWidth() * duration);
                        if (leftValue > progress) {
                            progress = leftValue;
                        } else if (progress > maxValue) {
                            progress = maxValue;
                        }
                        setProgressValue(progress);
                    }

                    // onSeek gets the clamped value of whichever part moved.
                    listener.onSeek(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedHandle != NO_HANDLE) {
                    // Values are read back from the rectangles, inverting the setter mappings:
                    // left 170 / 680 * 10000 = 2500, right (530 - 20) / 680 * 10000 = 7500, bar
                    // (190 - 20) / 680 * 10000 = 2500. Pixel truncation can make them differ
                    // slightly from the values sent to onSeek.
                    long newLeft = (long) (leftRect.left / getUsableWidth() * duration);
                    long newRight = (long) ((rightRect.left - handleWidth) / getUsableWidth() * duration);
                    long newMe=(long) ((middleRect.left-handleWidth)/getUsableWidth()*duration);
                    listener.onRangeChanged(newLeft, newRight,newMe);
                }
                invalidate();
                // Reset so MOVE events without a new DOWN are ignored.
                touchedHandle = NO_HANDLE;
                break;
        }
        return true;
    }

    private int getTouchedHandle(float touchX) {
        int touchedHandle = NO_HANDLE;

        final boolean leftSelected = isInHandleArea(touchX, leftRect);
        final boolean rightSelected = isInHandleArea(touchX, rightRect);
        final boolean inMiddle = isInHandleArea(touchX, middleRect);
        // When both widened areas contain x, as when the handles are close, the view's midpoint
        // decides: a touch in the right half yields LEFT_HANDLE.
        if (leftSelected && rightSelected) {
            touchedHandle = (touchX / getWidth() > 0.5f) ?
                    LEFT_HANDLE : RIGHT_HANDLE;
        } else if (leftSelected) {
            touchedHandle = LEFT_HANDLE;
        } else if (rightSelected) {
            touchedHandle = RIGHT_HANDLE;
        } else if (inMiddle) {
            touchedHandle = 3;
        }
        return touchedHandle;
    }

    private boolean isInHandleArea(float x, Rect rect) {
        // Strict bounds: rect 170..190 with handleWidth 20 accepts 150 < x < 210.
        return x > rect.left - handleWidth && x < rect.right + handleWidth;
    }

    public void setRangeListener(RangeListener rangeSeekBarListener) {
        this.listener = rangeSeekBarListener;
    }

    /**
     * Clears the handle selection (handle 0) when another clip is shown.
     */
    public void resetRange(int handle) {
        setSelectedHandle(handle);
    }

    public void setSelectedHandle(int handle) {
        // No-op when unchanged, so color filters are rebuilt only on a real change.
        if (touchMode == handle)
            return;
        touchMode = handle;
        // The selected handle gets the dimMatrix tint and the other is cleared; NO_HANDLE clears
        // both.
        if (touchMode == LEFT_HANDLE) {
            rightDrawable.setColorFilter(null);
            leftDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
        } else if (touchMode == RIGHT_HANDLE) {
            leftDrawable.setColorFilter(null);
            rightDrawable.setColorFilter(new ColorMatrixColorFilter(dimMatrix));
        } else {
            leftDrawable.setColorFilter(null);
            rightDrawable.setColorFilter(null);

        }
    }
}
