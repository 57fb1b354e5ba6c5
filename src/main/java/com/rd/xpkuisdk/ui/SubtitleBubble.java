/*
 * Shows a caption as a view over the preview: the decoded picture, drawn at a scale factor, with
 * its text centred on it in the chosen colour and font, turned through the view's own rotation.
 * Every change of picture, scale or centre goes through place(), which sizes the view from the
 * picture (or a fallback size) times the scale and sets its margins so the centre point lands in
 * its middle. The centre must be set before the first place(), which is why the constructor stores
 * it before calling setImage. Touches either drag the bubble in edit mode or, on a release without
 * a drag, report a click or a removal.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.xpkuisdk.manager.FontManager;
import com.rd.xpkuisdk.model.StyleInfo;

/**
 * A caption over the preview: the picture of its style's current frame with its text, at a
 * centre point in the preview (a FrameLayout), scaled and turned. In edit mode it is framed, moves
 * with the finger, and a touch on its top right corner removes it.
 */
public class SubtitleBubble extends View {
    /**
     * Fallback size in px when no picture is decoded; at scale 1.5 it lays out as 180 by 90.
     */
    private static final int MIN_WIDTH = 120;
    private static final int MIN_HEIGHT = 60;
    /**
     * Side in px of the top right zone that removes the bubble in edit mode; the red marker drawn
     * there covers only half of it.
     */
    private static final int CORNER = 40;

    public interface BubbleClickListener {
        void onBubbleClick(SubtitleBubble bubble);
    }

    public interface BubbleRemoveListener {
        void onRemove(SubtitleBubble bubble);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounds for the centre while dragging: x is kept in 0..screen.x and y in 0..screen.y.
     */
    private final Point screen;
    private Point center;
    private String text;
    private int textColor;
    private float scale;
    private float angle;
    private Bitmap image;
    private StyleInfo style;
    private boolean editMode;
    private BubbleClickListener clickListener;
    private BubbleRemoveListener removeListener;
    /**
     * Raw screen coordinates of the last accepted drag step, so each move is measured from there.
     */
    private float downX, downY;
    /**
     * Set once a drag step is accepted, so the release that ends a drag is neither a click nor a
     * removal.
     */
    private boolean moved;

    public SubtitleBubble(Context context, int textColor, String text, int textSize, String imagePath,
                          float scale, Point screen, Point center, int rotation, String fontPath,
                          StyleInfo style, String framePath) {
        super(context);
        this.textColor = textColor;
        this.text = text;
        this.scale = scale;
        this.screen = screen;
        this.center = center;
        this.style = style;
        paint.setTextAlign(Paint.Align.CENTER);
        // A size of zero or less falls back to 40.
        paint.setTextSize(textSize > 0 ? textSize : 40);
        // The paint keeps its default typeface when no typeface is loaded.
        Typeface typeface = FontManager.loadTypeface(fontPath);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        setRotation(rotation);
        // The picture comes from imagePath, or from framePath when imagePath is empty; nothing is
        // invalidated here.
        setImage(TextUtils.isEmpty(imagePath) ? framePath : imagePath, false);
    }

    /** Applies a style: its first frame's picture, at this scale. */
    public void bindStyle(boolean refresh, StyleInfo style, int duration, boolean keepCenter, float scale) {
        this.style = style;
        // With no frames the current picture stays, but the new scale below still lays the bubble
        // out again.
        if (style.frameArray.size() > 0) {
            setImage(style.frameArray.valueAt(0).pic, refresh);
        }
        setScale(scale);
    }

    public void setStyleInfo(StyleInfo style) {
        this.style = style;
    }

    /** The text colour. */
    public void setStyleId(int color) {
        textColor = color;
        invalidate();
    }

    /** The angle. */
    public void setStyleId(float angle) {
        setRotation(angle);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setImagePath(String path) {
        setImage(path, true);
    }

    public void setImage(String path, boolean refresh) {
        if (!TextUtils.isEmpty(path)) {
            // A failed decode keeps the previous picture; the layout below still runs, so a scale
            // or centre change is applied anyway.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                image = bitmap;
            }
        }
        place();
        if (refresh) {
            invalidate();
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Lays out again but does not invalidate; refresh() does both.
        place();
    }

    /** Moves the bubble's centre to this point of the preview. */
    public void setBubbleSize(Point center) {
        this.center = center;
        place();
    }

    public Point getCenter() {
        return center;
    }

    public float getAngle() {
        return getRotation();
    }

    /** The scale, which is what sets the text's size. */
    public float getTextSize() {
        return scale;
    }

    /**
     * These three getters return fixed values: no delay, full opacity and no stroke.
     */
    public Double getDelay() {
        return 0.0;
    }

    public int getOpacity() {
        return 100;
    }

    public Double getStrokeWidth() {
        return 0.0;
    }

    public float getLetterSpacing() {
        // The paint's letter spacing is never set in this class, so this is the paint's default.
        return paint.getLetterSpacing();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    public void setOnClickListener(BubbleClickListener listener) {
        clickListener = listener;
    }

    public void setOnRemoveListener(BubbleRemoveListener listener) {
        removeListener = listener;
    }

    public void refresh() {
        place();
        invalidate();
    }

    public void release() {
        // With the picture dropped, onDraw draws only text and the next place() falls back to the
        // minimum size.
        image = null;
    }

    /** Lays the bubble out at its size about its centre. */
    private void place() {
        // Example: a 200 by 100 picture at scale 0.5 gives 100 by 50; with the centre at (300,
        // 400) the margins become 250 and 375.
        int w = (int) ((image != null ? image.getWidth() : MIN_WIDTH) * scale);
        int h = (int) ((image != null ? image.getHeight() : MIN_HEIGHT) * scale);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = center.x - w / 2;
        params.topMargin = center.y - h / 2;
        // The parameters hold the position for the parent's next layout pass, while layout() moves
        // the view at once.
        setLayoutParams(params);
        layout(params.leftMargin, params.topMargin, params.leftMargin + w, params.topMargin + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger, which would
                // shift view-local ones.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (editMode) {
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // A step counts only when |dx| + |dy| exceeds 4 px; dx 3 and dy 2 give 5, so
                    // the bubble moves.
                    if (Math.abs(dx) + Math.abs(dy) > 4) {
                        moved = true;
                        // The reference resets each step, so deltas add up step by step.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        setBubbleSize(new Point(Math.max(0, Math.min(screen.x, center.x + dx)),
                                Math.max(0, Math.min(screen.y, center.y + dy))));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // View-local test: on a 200 px wide bubble, a release with x above 160 and y
                    // below 40 removes it.
                    if (editMode && event.getX() > getWidth() - CORNER && event.getY() < CORNER) {
                        if (removeListener != null) {
                            removeListener.onRemove(this);
                        }
                    } else if (clickListener != null) {
                        clickListener.onBubbleClick(this);
                    }
                }
                return true;
        }
        // Other actions are not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            canvas.save();
            // Scaling the canvas by the same factor place() used makes the picture fill the view.
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            canvas.restore();
        }
        if (!TextUtils.isEmpty(text)) {
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // With centre alignment the text is centred horizontally; its baseline sits at half
            // the height.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
        }
        if (editMode) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // Inset by 1 px so the stroke stays inside the view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(getWidth() - CORNER / 2f, 0, getWidth(), CORNER / 2f, paint);
        }
    }
}
