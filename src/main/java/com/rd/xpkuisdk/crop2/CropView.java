/*
 * Keeps a crop rectangle in frame pixels and draws it over a frame fitted into the view, with the
 * area outside the crop shaded. setCropArea stores the frame size, with the sides swapped for a
 * quarter turn, and the crop. refresh, also run on every size change, centres the scaled frame as
 * contentRect. Drawing and touch share one scale, the smaller of the view-to-frame width and
 * height ratios. toView uses it to map the crop into view pixels for painting and corner hit
 * tests, and onTouchEvent divides finger movement by it before drag changes cropRect.
 */
package com.rd.xpkuisdk.crop2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;

/**
 * Crop frame drawn over the preview. The crop is kept in the frame's own pixels (the picture's
 * size), shown fitted into the view; dragging inside moves it, dragging a corner resizes it at
 * the set ratio, and a tap asks the listener to play or pause.
 */
public class CropView extends View {

    /**
     * Receives taps: a touch that goes down and up with no movement in between.
     */
    public interface CropListener {
        void onPlayPauseClick();
    }

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The frame's bounds in frame pixels; moves and resizes keep the crop inside them.
     */
    private final RectF frameRect = new RectF();
    private final RectF cropRect = new RectF();
    private final RectF contentRect = new RectF();
    /**
     * Scratch rect that toView fills with the crop in view pixels; onDraw and ACTION_DOWN each
     * refill it before reading it.
     */
    private final RectF shown = new RectF();
    /**
     * How far, in view pixels, a touch may fall from both edges of a corner and still grab it;
     * also the title's inset from the crop's top-left corner.
     */
    private final int touchSlop = CoreUtils.dpToPixel(24);
    private CropListener listener;
    private Bitmap icon;
    private String title;
    /** width / height of the crop; 0 until a ratio is set. */
    private float ratio;
    /** Dragged corner: 0 none (moving), 1 left-top, 2 right-top, 3 left-bottom, 4 right-bottom. */
    private int corner;
    /**
     * Last touch position in view pixels; each move event's delta is taken from it.
     */
    private float lastX, lastY;
    /**
     * Whether the present gesture has moved at all, which decides whether ACTION_UP counts as a
     * tap.
     */
    private boolean moved;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(CoreUtils.dpToPixel(2));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    /** The icon shown in the middle (play or pause); null hides it. */
    public void setIconBitmap(Bitmap bitmap) {
        icon = bitmap;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    /**
     * @param crop   the crop, in the frame's pixels
     * @param frame  the whole frame
     * @param rotate the frame's rotation in degrees; 90 and 270 swap its sides
     */
    public void setCropArea(RectF crop, RectF frame, int rotate) {
        // A quarter turn (90 or 270, or their negatives) swaps the sides and puts the frame at the
        // origin; other angles keep the frame's own bounds, origin included.
        if (rotate % 180 != 0) {
            frameRect.set(0, 0, frame.height(), frame.width());
        } else {
            frameRect.set(frame);
        }
        cropRect.set(crop);
        // Clips the crop to the frame; RectF.intersect leaves the crop untouched when the two do
        // not overlap.
        cropRect.intersect(frameRect);
        refresh();
    }

    /** The crop, in the frame's pixels. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setOneToOneRatio() {
        setRatio(1, 1);
    }

    /** Keeps the crop at width : height, the largest such rect centred in the present crop. */
    public void setRatio(int width, int height) {
        ratio = (float) width / height;
        float w = cropRect.width(), h = cropRect.height();
        // Trims whichever side is too long. Example: a 400x300 crop at 1:1 has 400/300 > 1, so w
        // becomes 300, giving a 300x300 square with the same centre.
        if (w / h > ratio) {
            w = h * ratio;
        } else {
            h = w / ratio;
        }
        cropRect.set(cropRect.centerX() - w / 2, cropRect.centerY() - h / 2,
                cropRect.centerX() + w / 2, cropRect.centerY() + h / 2);
        invalidate();
    }

    /** Fits the frame into the view again, as after a size change. */
    public void refresh() {
        // Example: a 1280x720 frame in a 1080x1920 view gives scale min(0.84375, 2.67) = 0.84375,
        // so the content is 1080x607.5 with its top at 656.25.
        float scale = scale();
        float w = frameRect.width() * scale, h = frameRect.height() * scale;
        contentRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
                (getHeight() + h) / 2);
        invalidate();
    }

    private float scale() {
        // Before setCropArea the frame is empty and the scale is 0, which onTouchEvent checks
        // before dividing by it.
        if (frameRect.isEmpty()) {
            return 0;
        }
        return Math.min(getWidth() / frameRect.width(), getHeight() / frameRect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    private void toView(RectF r) {
        float scale = scale();
        // Scales the rect's coordinates from 0 and offsets them by the content's top-left corner.
        shown.set(contentRect.left + r.left * scale, contentRect.top + r.top * scale,
                contentRect.left + r.right * scale, contentRect.top + r.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        toView(cropRect);
        // Four shade bands: full width above and below the crop, then left and right of it between
        // its top and bottom, so no area is shaded twice.
        canvas.drawRect(contentRect.left, contentRect.top, contentRect.right, shown.top, shadePaint);
        canvas.drawRect(contentRect.left, shown.bottom, contentRect.right, contentRect.bottom, shadePaint);
        canvas.drawRect(contentRect.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, contentRect.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
        if (title != null) {
            canvas.drawText(title, shown.left + touchSlop / 2, shown.top + touchSlop, textPaint);
        }
        if (icon != null) {
            // The icon is centred in the whole view, not in the crop.
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2f,
                    (getHeight() - icon.getHeight()) / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                toView(cropRect);
                // A corner needs both of its edges within reach. When several match, left-top
                // wins, then right-top, left-bottom and right-bottom. A touch near no corner moves
                // the whole crop.
                boolean left = Math.abs(x - shown.left) < touchSlop;
                boolean right = Math.abs(x - shown.right) < touchSlop;
                boolean top = Math.abs(y - shown.top) < touchSlop;
                boolean bottom = Math.abs(y - shown.bottom) < touchSlop;
                corner = top && left ? 1 : top && right ? 2 : bottom && left ? 3 : bottom && right ? 4 : 0;
                lastX = x;
                lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = scale();
                if (scale > 0) {
                    // The view-pixel delta divided by the scale gives frame pixels; with scale 0
                    // the crop stays still but the position is still tracked.
                    drag((x - lastX) / scale, (y - lastY) / scale);
                }
                moved |= Math.abs(x - lastX) + Math.abs(y - lastY) > 0;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    listener.onPlayPauseClick();
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, go to the default handling and leave moved as it
        // was.
        return super.onTouchEvent(event);
    }

    private void drag(float dx, float dy) {
        if (corner == 0) {
            // Clamps the move so each edge stays in the frame: with crop.left at 10 and frame.left
            // at 0, dx can go no lower than -10.
            dx = Math.max(frameRect.left - cropRect.left, Math.min(frameRect.right - cropRect.right, dx));
            dy = Math.max(frameRect.top - cropRect.top, Math.min(frameRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        // The corner moves and the opposite one stays; the ratio follows the horizontal drag.
        boolean leftSide = corner == 1 || corner == 3, topSide = corner == 1 || corner == 2;
        // The width may not shrink below a tenth of the frame width; with a ratio set, the height
        // follows the width instead of this floor.
        float min = frameRect.width() / 10;
        float w = Math.max(min, cropRect.width() + (leftSide ? -dx : dx));
        float h = ratio > 0 ? w / ratio : Math.max(min, cropRect.height() + (topSide ? -dy : dy));
        float maxW = leftSide ? cropRect.right - frameRect.left : frameRect.right - cropRect.left;
        float maxH = topSide ? cropRect.bottom - frameRect.top : frameRect.bottom - cropRect.top;
        if (w > maxW || h > maxH) {
            // With a ratio, both sides shrink by the same factor so the ratio holds; without one,
            // each side is capped on its own. Example: ratio 1, a 200x200 crop with top 900 in a
            // 1080-high frame, bottom-right corner dragged by dx 50: w = h = 250, maxH = 180, f =
            // 0.72, giving 180x180.
            float f = Math.min(maxW / w, maxH / h);
            w = ratio > 0 ? w * f : Math.min(w, maxW);
            h = ratio > 0 ? h * f : Math.min(h, maxH);
        }
        // Only the dragged corner's edges move; the opposite corner stays put.
        if (leftSide) {
            cropRect.left = cropRect.right - w;
        } else {
            cropRect.right = cropRect.left + w;
        }
        if (topSide) {
            cropRect.top = cropRect.bottom - h;
        } else {
            cropRect.bottom = cropRect.top + h;
        }
    }
}
