/*
 * Lays out the styled string array as a row of equal squares and draws a larger gradient-filled
 * highlight over the selected one, labelled in bigger white text. A GestureDetector drives the
 * selection: a press shows a border, dragging slides the highlight and tracks the item under it,
 * and a tap, fling or release snaps it onto an item and reports the index. itemRects, selectedRect
 * and the text baselines are rebuilt in onLayout, so drawing, touch handling and setSelectedItem
 * rely on a layout having run.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpkuisdk.R;

/**
 * Row of items with a highlighted selection that can be dragged or tapped onto an item.
 */
public class DragItemScrollView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(boolean isSelect, int index);
    }

    private CharSequence[] items = null;
    private Rect[] itemRects = null;
    private int itemWidth;
    private int halfItemWidth;
    private final int highlightInset = 11;
    private final int itemSpacing = 4;
    private final int itemTopOffset = 30;
    private Rect highlightRect;
    private Rect borderRect;
    private Rect selectedRect;
    private int selectedIndex = 3;
    private Paint borderPaint = new Paint();
    private Paint selectedPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private OnItemSelectedListener listener;
    private Paint itemBackgroundPaint = new Paint();
    private Paint itemTextPaint = new Paint();
    private int itemTextOffset = 0;
    private int itemTextY;
    private int selectedTextOffset = 0;
    private int selectedTextY;
    private boolean scrolling;
    private float lastTouchX;
    private GestureDetector gestureDetector;
    private int sidePadding = 60;

    public DragItemScrollView(Context context) {
        this(context, null);
    }

    public DragItemScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragItemScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightRect = new Rect();
        borderRect = new Rect();
        lastTouchX = -1;
        scrolling = false;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.extdragarray);
        items = a.getTextArray(R.styleable.extdragarray_sArrays);
        a.recycle();
        // Starts on the middle item, or the left of the two middle ones for an even count: 5 items
        // give index 2 and 4 items give index 1. The attribute array must be set, since its length
        // is read here.
        selectedIndex = (int) Math.ceil(items.length / 2d - 1);


        itemRects = new Rect[items.length];
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(this.getResources().getColor(R.color.black));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        itemBackgroundPaint.setAntiAlias(true);
        itemBackgroundPaint.setColor(this.getResources().getColor(R.color.speed_line_button_back_color));

        itemTextPaint.setAntiAlias(true);
        itemTextPaint.setColor(this.getResources().getColor(R.color.speed_line_button_text_color));
        itemTextPaint.setTextSize(this.getResources().getDimension(R.dimen.text_size_16));
        Paint.FontMetrics fm = itemTextPaint.getFontMetrics();
        // This is the distance from the vertical center down to a baseline that centers the
        // glyphs. With ascent 30, descent 8 and no leading it is 19 - 8 = 11.
        float textHeight = (Math.abs(fm.ascent) + Math.abs(fm.leading) + Math
                .abs(fm.descent)) / 2 - Math.abs(fm.descent);
        itemTextOffset = (int) textHeight;

        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setColor(this.getResources().getColor(R.color.white));
        selectedTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));
        Paint.FontMetrics fm2 = selectedTextPaint.getFontMetrics();
        float textHeight2 = (Math.abs(fm2.ascent) + Math.abs(fm2.leading) + Math
                .abs(fm2.descent)) / 2 - Math.abs(fm2.descent);
        selectedTextOffset = (int) textHeight2;
        sidePadding = CoreUtils.dpToPixel(30);
        gestureDetector = new GestureDetector(context,
                new ScrollGestureListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int len = itemRects.length;
        for (int i = 0; i < len; i++) {
            Rect rect = itemRects[i];
            canvas.drawRect(rect, itemBackgroundPaint);
            String text = (String) items[i];
            int textWidth = (int) itemTextPaint.measureText(text);
            // This equals rect.right - itemWidth / 2, the item's center, so each label is centered
            // horizontally.
            canvas.drawText(text,
                    (rect.right + rect.right - itemWidth) / 2
                            - textWidth / 2, itemTextY, itemTextPaint);
        }
        // The highlight extends highlightInset past the selected square on each side. While a
        // finger is down, a black border 4 px further out frames it.
        highlightRect.set(selectedRect.left - highlightInset, selectedRect.top
                        - highlightInset, selectedRect.right + highlightInset,
                selectedRect.bottom + highlightInset);
        if (scrolling) {
            borderRect.set(highlightRect.left - 4, highlightRect.top - 4,
                    highlightRect.right + 4, highlightRect.bottom + 4);
            canvas.drawRect(borderRect, borderPaint);
        }
        canvas.drawRect(highlightRect, selectedPaint);

        String text = (String) items[selectedIndex];

        int textWidth = (int) selectedTextPaint.measureText(text);
        canvas.drawText(text,
                highlightRect.left + ((highlightRect.width() - textWidth) / 2),
                selectedTextY, selectedTextPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int numItems = items.length;
        // Items are squares of side itemWidth placed from sidePadding, 4 px apart. Example: width
        // 1080, sidePadding 60 and 5 items give itemWidth (1080 - 16 - 120) / 5 = 188, with lefts
        // at 60, 252, 444, 636 and 828.
        itemWidth = (getWidth() - itemSpacing * (numItems - 1) - sidePadding * 2)
                / numItems;
        halfItemWidth = itemWidth / 2;
        int tempLeft = sidePadding;
        for (int i = 0; i < numItems; i++) {
            Rect rect = new Rect(tempLeft, itemTopOffset, tempLeft + itemWidth,
                    itemTopOffset + itemWidth);
            itemRects[i] = rect;
            tempLeft += itemWidth + itemSpacing;
        }
        // All items share the same top and height, so the baseline taken from the selected item
        // serves every label.
        itemTextY = itemRects[selectedIndex].height()
                / 2
                + 0
                + itemTextOffset
                + itemRects[selectedIndex].top;
        // Each layout rebuilds the highlight from selectedIndex, which drops any drag offset.
        selectedRect = new Rect(itemRects[selectedIndex]);

        selectedTextY = selectedRect.height() / 2 + 0 + selectedTextOffset
                + selectedRect.top;

        // Both x values are equal, so the gradient runs vertically from the item's top to its
        // bottom, and the first color holds over the top tenth. The shader is fixed in canvas
        // coordinates, so moving the highlight sideways does not change how it looks.
        LinearGradient lg = new LinearGradient(selectedRect.width()/2,selectedRect.top,selectedRect.width()/2, selectedRect.bottom, new int[] { this.getResources().getColor(
                R.color.gradient_button_back_color_begin),
                this.getResources().getColor(
                        R.color.gradient_button_back_color_end),
                },new float[]{0.1F,1},
                Shader.TileMode.MIRROR);
        selectedPaint.setShader(lg);
    }

    /**
     * Height is one item plus 30px above and below. The item width is worked out from the
     * measured width, the same way onLayout does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int measuredItemWidth = (width - itemSpacing * (items.length - 1) - sidePadding * 2)
                / items.length;
        // The parent's height spec is ignored. With the 1080 px example, the height comes to 188 +
        // 60 = 248 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredItemWidth+itemTopOffset*2, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that a tap or fling settles and clears scrolling during
        // ACTION_UP. The check below then skips, and the listener is not called twice.
        gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (scrolling) {
                lastTouchX = event.getX();
                settle();
            }
        }

        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Centers the highlight on the last touch x, ends the drag, and snaps to an item with a
     * notification.
     */
    private void settle() {
        selectedRect.offsetTo((int) lastTouchX - (itemWidth / 2),
                selectedRect.top);
        scrolling = false;
        updateSelection(true, true);
    }

    private void updateSelection(boolean updateRect, boolean smooth) {
        int rectCount = itemRects.length;
        for (int i = 0; i < rectCount; i++) {
            Rect rect = itemRects[i];
            // Picks the first item whose span, widened by half an item on each side, holds the
            // highlight. Example with the layout above: a tap at x 400 puts the highlight at
            // 306..494, so item 0 fails on the right edge and item 1 (252..440) matches. If no
            // item matches, the previous index is kept.
            if (selectedRect.left >= rect.left - halfItemWidth
                    && selectedRect.right < rect.right
                    + halfItemWidth) {
                selectedIndex = i;
                break;
            }
        }
        // Drag updates pass false, so the index follows the finger without snapping or notifying.
        if (updateRect) {
            notifySelected(smooth);
        }
    }

    /**
     * Out-of-range indexes fall back to the middle item. The listener is not called, and itemRects
     * must already have been filled by a layout.
     */
    public void setSelectedItem(int index) {
        selectedIndex = index;
        if (selectedIndex >= items.length || selectedIndex < 0) {
            selectedIndex = (int) Math.ceil(items.length / 2D - 1);
        }
        selectedRect = new Rect(itemRects[selectedIndex]);
        invalidate();
    }

    /**
     * Snaps selectedRect onto the chosen item; settle always passes true.
     */
    private void notifySelected(boolean isSelect) {
        Rect rect = itemRects[selectedIndex];
        selectedRect = new Rect(rect);
        if (listener != null) {
            listener.onItemSelected(isSelect, selectedIndex);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private class ScrollGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The drag border stays visible until settle clears scrolling.
            scrolling = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Settles at the x of the last scroll event, since lastTouchX is updated only in
            // onScroll, on a tap and on release.
            settle();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastTouchX = e.getX();
            settle();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // The highlight moves only while the finger is more than half an item from either
            // edge, though lastTouchX still follows the finger. distanceX is the old x minus the
            // new x, which is why it is negated.
            if (e2.getX() > itemWidth / 2
                    && e2.getX() < getWidth() - itemWidth / 2) {
                selectedRect.offset(-(int) distanceX, 0);
                updateSelection(false, true);
            }
            lastTouchX = e2.getX();
            return true;
        }

    }
}
