/*
 * Shows a clip thumbnail cropped to fill the view and keeps the bitmap for getBitmap. On each draw
 * it adds a white frame when the view is selected and a half-transparent red cover while the
 * delete mark is on. Both can show at once, with the cover drawn over the frame.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.xpkuisdk.R;

/**
 * A clip's thumbnail in the arrange strip: framed when selected, tinted red when marked for
 * deletion.
 */
public class ExtListItemView extends ImageView {
    /**
     * Kept separately so that getBitmap returns exactly what setBitmap last received.
     */
    private Bitmap bitmap;
    private boolean deleteShown;
    private final Paint paint = new Paint();

    public ExtListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void showDelete() {
        deleteShown = true;
        invalidate();
    }

    public void hideDelete() {
        deleteShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(getResources().getColor(R.color.white));
            // A 4px stroke is centred on its path, so the inset of 2 keeps the whole frame inside
            // the view.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        }
        if (deleteShown) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.red));
            // Alpha 128 out of 255 gives about half cover; it is reset to opaque afterwards
            // because the frame shares this paint.
            paint.setAlpha(128);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setAlpha(255);
        }
    }
}
