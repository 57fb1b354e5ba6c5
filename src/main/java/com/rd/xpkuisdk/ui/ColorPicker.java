/*
 * Draws a fixed palette of 24 colors as a 4-by-6 grid of circles or squares and lets a touch pick
 * one. Swatch centers are recomputed on every layout and shared by drawing and hit testing, so
 * onDraw and selectAt depend on a layout having run first. The selected swatch is drawn enlarged
 * with an outline. Touch selection reports the color to the listener, while setSelectedIndex and
 * setSelectedColor change the selection without calling it.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.R;

import java.util.ArrayList;

public class ColorPicker extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    protected int[] colors;
    /**
     * Inset in pixels on all four sides, taken off before the grid is divided into columns and
     * rows.
     */
    private final int margin = 20;
    private boolean drawCircles = true;
    private ArrayList<Swatch> swatches = new ArrayList<Swatch>();
    /**
     * Index into both colors and swatches, which share row * 6 + col order.
     */
    private int selectedIndex = 0;
    /*
     * Extra size drawn around the selected swatch, also added to each swatch's touch target.
     */
    private final int selectionPadding = 8;
    private OnColorSelectedListener listener;
    /*
     * Whether the selection stroke turns white when the last color is selected.
     */
    protected Boolean whiteSelectionStroke = false;
    /**
     * Half the smaller of column width and row height. It is set in computeSwatches and used only
     * for hit testing, because onDraw works out its own radius.
     */
    private int radius = 0;
    private int width;
    private int height;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillPaint.setAntiAlias(true);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xff000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);

        colors = new int[]
        {
                Color.parseColor("#FFFFFF"), Color.parseColor("#F9EBD1"),
                Color.parseColor("#FFA078"), Color.parseColor("#FE6C6C"),
                Color.parseColor("#FE4241"), Color.parseColor("#7CDDFE"),
                Color.parseColor("#41C5DC"), Color.parseColor("#0695B5"),
                Color.parseColor("#2791DB"), Color.parseColor("#0271FE"),
                Color.parseColor("#DCFFA3"), Color.parseColor("#C7FE64"),
                Color.parseColor("#82E23A"), Color.parseColor("#25BA66"),
                Color.parseColor("#017E54"), Color.parseColor("#FDBACC"),
                Color.parseColor("#FF5A85"), Color.parseColor("#FF5AB0"),
                Color.parseColor("#B92CEC"), Color.parseColor("#7E01FF"),
                Color.parseColor("#848484"), Color.parseColor("#88754D"),
                Color.parseColor("#164C6E"), Color.parseColor("#000000")
        };

        // The isdrawcircle attribute chooses circles, which are the default, or squares.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.extColorPicker);
        drawCircles = a.getBoolean(R.styleable.extColorPicker_isdrawcircle,
                true);
        a.recycle();

    }

    private class Swatch {
        int x;
        int y;

        Swatch(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Fills swatches with 24 centers, with odd rows shifted right by half a column. Example: a
     * 640x340 view gives column width 100, row height 75 and radius 37; row 0, column 0 sits at
     * (45, 57) and row 1, column 0 at (95, 132).
     */
    private void computeSwatches() {
        // Cleared first so that repeated layouts do not append a second set of centers.
        swatches.clear();
        width = getWidth();
        height = getHeight();
        int columnWidth = (width - (margin) * 2) / 6;
        int rowHeight = (height - (margin) * 2) / 4;
        radius = Math.min(columnWidth, rowHeight);
        radius = radius / 2;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                int x = 0;
                if (row % 2 == 1) {
                    x = (int) (columnWidth * (col + 0.75)) + margin;
                } else {
                    x = (int) (columnWidth * (col + 0.25)) + margin;
                }

                int y = (int) (rowHeight * (row + 0.5)) + margin;
                swatches.add(new Swatch(x, y));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeSwatches();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The drawing radius is a quarter of one sixth of the padded width, for example 26 px for
        // a 640 px view with no padding, and is independent of the hit-test radius.
        int r = (((getWidth() - getPaddingLeft() - getPaddingRight()) / 6) / 2) / 2;
        if (drawCircles) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    // Reads colors[0..23] and swatches in the same order, so colors needs at least
                    // 24 entries.
                    int index = (row * 6) + col;
                    Swatch swatch = swatches.get(index);
                    fillPaint.setColor(colors[index]);
                    // The selected circle is filled 8 px larger and then outlined at the normal
                    // radius, so the outline sits inside the color.
                    if (selectedIndex == index) {
                        canvas.drawCircle(swatch.x, swatch.y, r + 8, fillPaint);
                        updateStrokeColor();
                        canvas.drawCircle(swatch.x, swatch.y, r, strokePaint);

                    } else {
                        canvas.drawCircle(swatch.x, swatch.y, r, fillPaint);
                    }

                }
            }
        } else {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 6; col++) {
                    int index = (row * 6) + col;
                    Swatch swatch = swatches.get(index);
                    fillPaint.setColor(colors[index]);
                    Rect r1 = new Rect();
                    // Uses the same scheme as the circles: an enlarged filled square, then a
                    // stroked square of normal size.
                    if (selectedIndex == index) {
                        r1.set(swatch.x - r - 8, swatch.y - r - 8, swatch.x + r
                                + 8, swatch.y + r + 8);
                        canvas.drawRect(r1, fillPaint);

                        r1 = new Rect();
                        r1.set(swatch.x - r, swatch.y - r, swatch.x + r,
                                swatch.y + r);
                        updateStrokeColor();
                        canvas.drawRect(r1, strokePaint);

                    } else {
                        // The right and bottom edges equal swatch.x + r and swatch.y + r.
                        r1.set(swatch.x - r, swatch.y - r, swatch.x - r + r * 2,
                                swatch.y - r + r * 2);
                        canvas.drawRect(r1, fillPaint);
                    }

                }
            }
        }
    }

    /**
     * The outline is white only when whiteSelectionStroke is set and the last palette entry is
     * selected, and black otherwise. It is reset before every outline is drawn.
     */
    private void updateStrokeColor() {
        if (whiteSelectionStroke && selectedIndex == colors.length - 1) { // The
            // last
            // color
            // is
            // black
            strokePaint.setColor(Color.WHITE);
        } else {
            strokePaint.setColor(Color.BLACK);
        }
    }

    public void selectFirst() {
        this.setSelectedIndex(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectAt((int) event.getX(), (int) event.getY());
                break;
        }

        // Returning false means the view does not claim the gesture. After ACTION_DOWN the
        // framework normally sends it no further events, so the down position decides the swatch.
        return false;

    }

    /**
     * Tests each swatch's square box, whose half-width is radius + selectionPadding, and stops at
     * the first hit. With radius 37, a swatch at (45, 57) accepts x from 1 to 89. A touch outside
     * every box changes nothing.
     */
    private void selectAt(int x, int y) {
        int swatchCount = swatches.size();
        for (int i = 0; i < swatchCount; i++) {
            Swatch swatch = swatches.get(i);
            if ((x > swatch.x - radius - selectionPadding)
                    && (x < swatch.x + radius + selectionPadding)
                    && (y > swatch.y - radius - selectionPadding)
                    && (y < swatch.y + radius + selectionPadding)) {
                // Touching the already selected swatch again neither redraws nor notifies.
                if (i != selectedIndex) {
                    selectedIndex = i;
                    invalidate();
                    if (listener != null && selectedIndex < swatchCount) {
                        listener.onColorSelected(colors[selectedIndex]);
                    }
                }
                return;
            }
        }
    }

    /**
     * Does not check the range or call the listener.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    /**
     * Selects the first entry equal to color, compared as full ARGB ints. A color that is not in
     * the palette leaves the selection as it was.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                setSelectedIndex(i);
                break;
            }
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
