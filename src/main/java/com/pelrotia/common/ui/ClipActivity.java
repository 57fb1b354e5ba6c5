/*
 * Lets the user crop a square out of a picture file. onCreate decodes a downsized bitmap into an
 * ImageView driven by one shared Matrix and lays a ClipFrame over it. Drags and pinches change
 * that Matrix, and each change ends in fit, which pushes the picture back until it covers the
 * frame. clip inverts the Matrix to turn the frame back into bitmap pixels and writes that region
 * out. frame is the one source of the square's position for fitting, drawing and cropping alike.
 */
package com.pelrotia.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.common.FileCacheUtils;
import com.pelrotia.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop screen: the picture of "path" under a square frame; it is moved with one finger and
 * zoomed with two, always covering the frame. Done saves what the frame holds as a JPEG in the
 * image folder and answers RESULT_OK with that file in "path". Started by class or by the action
 * com.pelrotia.vancloud.clipimage.
 */
public class ClipActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * The longest side, in pixels, a decoded bitmap may keep.
     */
    private static final int MAX_SIDE = 1280;
    private ImageView mImageView;
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates; fit, the gestures and clip all work on this one
     * instance.
     */
    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        ((TextView) findViewById(android.R.id.title)).setText(R.string.clip_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView done = (TextView) findViewById(R.id.tv_right);
        done.setText(R.string.clip_done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        mBitmap = decode(getIntent().getStringExtra("path"));
        // A missing extra or an unreadable file closes the screen before any listener that uses
        // mBitmap is set.
        if (mBitmap == null) {
            finish();
            return;
        }
        mImageView = (ImageView) findViewById(R.id.clip_image);
        mImageView.setImageBitmap(mBitmap);
        mImageView.setOnTouchListener(this);
        ((FrameLayout) findViewById(R.id.clip_layout)).addView(new ClipFrame(this));
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
        // The first fit waits for layout through post, because frame needs the view's measured
        // size, which is still zero during onCreate.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                RectF frame = frame(mImageView);
                // The larger ratio makes the picture cover the frame both ways; for example, a
                // 1000x500 bitmap and a 600 px frame give max(0.6, 1.2) = 1.2, so 1200x600, which
                // is then centred on the frame.
                float scale = Math.max(frame.width() / mBitmap.getWidth(), frame.height() / mBitmap.getHeight());
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(frame.centerX() - mBitmap.getWidth() * scale / 2,
                        frame.centerY() - mBitmap.getHeight() * scale / 2);
                fit();
            }
        });
    }

    /** The picture, sampled down to at most MAX_SIDE pixels a side; null when it can't be read. */
    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while the longest side is still too big; for example, a 4000 px
        // side tries 1, 2 and 4 and is decoded at 1000 px.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The square frame: the view's shorter side less a margin, in the middle of the view. */
    private static RectF frame(View view) {
        float margin = 16 * view.getResources().getDisplayMetrics().density;
        // The margin is 16 dp in pixels; for example, a 1080x1500 view at density 3 gives side
        // 1080 − 96 = 984, placed at left 48 and top 258.
        float side = Math.min(view.getWidth(), view.getHeight()) - 2 * margin;
        float left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
        return new RectF(left, top, left + side, top + side);
    }

    /** Scales up and moves the picture as far as needed to cover the frame again. */
    private void fit() {
        RectF frame = frame(mImageView);
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(image);
        // If either side is short, the picture is scaled about the frame's centre by the larger
        // shortfall ratio, and its bounds are mapped again before the shift is worked out.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(image);
        }
        // On each axis only an edge that has come inside the frame is moved, by the gap; since the
        // picture is now at least as large as the frame, at most one edge per axis can be inside.
        float dx = image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
        mImageView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The picture is dragged only with one finger and no pinch running, so it does not
                // jump while fingers are added or lifted.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fit();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger of two lifts, the reference point switches to the finger that
                // stays, so the next move does not jump; returning early keeps the lifted finger's
                // position from replacing it.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(other);
                mLastY = event.getY(other);
                return true;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            clip();
        } else {
            finish();
        }
    }

    private void clip() {
        Matrix inverse = new Matrix();
        // The inverse turns the frame from view coordinates back into bitmap pixels; for example,
        // at scale 1.2 with no shift, a 984 px frame at left 48 becomes 820 px starting at 40.
        mMatrix.invert(inverse);
        RectF area = frame(mImageView);
        inverse.mapRect(area);
        Rect rect = new Rect();
        area.round(rect);
        // Rounding can push the rectangle a pixel past the bitmap, so it is cut to the bitmap's
        // bounds; if nothing is left, Done does nothing.
        if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
            return;
        }
        Bitmap clipped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        File file = new File(FileCacheUtils.getImageDir(this), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, the screen stays open and no result is set.
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
        finish();
    }

    /** Darkens all but the frame and outlines it. */
    private static class ClipFrame extends View {
        private final Paint mShade = new Paint(), mLine = new Paint();

        ClipFrame(Context context) {
            super(context);
            mShade.setColor(0x99000000);
            mLine.setColor(Color.WHITE);
            mLine.setStyle(Paint.Style.STROKE);
            mLine.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF frame = frame(this);
            // Four bands shade the view around the frame without covering it: full-width strips
            // above and below, then side strips only between the frame's top and bottom.
            canvas.drawRect(0, 0, getWidth(), frame.top, mShade);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShade);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShade);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShade);
            canvas.drawRect(frame, mLine);
        }
    }
}
