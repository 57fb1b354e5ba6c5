package com.rd.xpkuisdk.crop;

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
 * A crop band across the whole width of the preview that slides up and down. Content and crop
 * rects are in the view's pixels, the content being the frame fitted into the view. A touch first
 * tells the listener a drag starts; while dragging is off the band is locked; a tap asks it to
 * play or pause.
 */
public class CropView extends View {

    public interface CropListener {
        void onPlayPauseClick();

        void onDragStart();

        void onCropChanged();

        void onCropLocked();
    }

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frameRect = new RectF();
    private final RectF frameCrop = new RectF();
    private final RectF contentRect = new RectF();
    private final RectF cropRect = new RectF();
    private CropListener listener;
    private Bitmap icon;
    private boolean dragEnabled;
    private float lastY;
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
    }

    public void setCropListener(CropListener listener) {
        this.listener = listener;
    }

    /** The icon shown in the middle (play or pause); null hides it. */
    public void setIconBitmap(Bitmap bitmap) {
        icon = bitmap;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * @param crop   the band, in the frame's pixels
     * @param frame  the whole frame
     * @param rotate the frame's rotation in degrees; 90 and 270 swap its sides
     */
    public void setCropArea(RectF crop, RectF frame, int rotate) {
        if (rotate % 180 != 0) {
            frameRect.set(0, 0, frame.height(), frame.width());
        } else {
            frameRect.set(frame);
        }
        frameCrop.set(crop);
    }

    /** Fits the frame into the view and shows the crop set by setCropArea in it. */
    public void refresh() {
        if (frameRect.isEmpty()) {
            return;
        }
        float scale = Math.min(getWidth() / frameRect.width(), getHeight() / frameRect.height());
        float w = frameRect.width() * scale, h = frameRect.height() * scale;
        contentRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
                (getHeight() + h) / 2);
        setCropRect(new RectF(contentRect.left + frameCrop.left * scale, contentRect.top + frameCrop.top * scale,
                contentRect.left + frameCrop.right * scale, contentRect.top + frameCrop.bottom * scale));
    }

    /** A square band, as tall as the content is wide, in the middle of the content. */
    public void resetView() {
        float side = Math.min(contentRect.width(), contentRect.height());
        float top = contentRect.centerY() - side / 2;
        setCropRect(new RectF(contentRect.left, top, contentRect.right, top + side));
    }

    public RectF getContentRect() {
        return new RectF(contentRect);
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** Sets the band, kept inside the content. */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (cropRect.bottom > contentRect.bottom) {
            cropRect.offset(0, contentRect.bottom - cropRect.bottom);
        }
        if (cropRect.top < contentRect.top) {
            cropRect.offset(0, contentRect.top - cropRect.top);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(contentRect.left, contentRect.top, contentRect.right, cropRect.top, shadePaint);
        canvas.drawRect(contentRect.left, cropRect.bottom, contentRect.right, contentRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        if (icon != null) {
            canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2f,
                    (getHeight() - icon.getHeight()) / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                moved = false;
                if (listener != null) {
                    listener.onDragStart();
                    if (!dragEnabled) {
                        listener.onCropLocked();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (y != lastY) {
                    moved = true;
                    if (dragEnabled) {
                        RectF r = getCropRect();
                        r.offset(0, y - lastY);
                        setCropRect(r);
                        if (listener != null) {
                            listener.onCropChanged();
                        }
                    }
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    listener.onPlayPauseClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
