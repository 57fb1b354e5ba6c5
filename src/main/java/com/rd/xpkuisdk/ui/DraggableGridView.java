package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.adapter.InflaterAdapter;

/**
 * The arrange strip: one cell per item of its adapter, child index = item position. A click
 * selects a cell; a long press starts dragging it, and dragTo() moves it to the cell under the
 * given point, reordering the adapter's items.
 */
public class DraggableGridView extends LinearLayout {

    public interface DragListener {
        void onDragStart(int position, View view);

        void onDragEnd();
    }

    private InflaterAdapter adapter;
    private DragListener dragListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private int itemWidth = LayoutParams.WRAP_CONTENT;
    private int itemHeight = LayoutParams.WRAP_CONTENT;
    private int dragPosition = -1;
    private final Rect hitRect = new Rect();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Cell width and height as dimension resources.
     */
    public void setItemSize(int widthRes, int heightRes) {
        itemWidth = getResources().getDimensionPixelSize(widthRes);
        itemHeight = getResources().getDimensionPixelSize(heightRes);
    }

    public void bindAdapter(InflaterAdapter adapter) {
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }
        layoutItems();
    }

    /**
     * Binds each item to its cell, handing the adapter the cell already there to reuse, as an
     * AdapterView does, so a cell being dragged stays in place.
     */
    private void layoutItems() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            View old = i < getChildCount() ? getChildAt(i) : null;
            final View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i, new LayoutParams(itemWidth, itemHeight));
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, child, position, position);
                    }
                }
            });
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dragPosition = position;
                    adapter.onDragStart(position, child);
                    if (dragListener != null) {
                        dragListener.onDragStart(position, child);
                    }
                    return true;
                }
            });
        }
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }

    /**
     * Moves the dragged item to the cell under (x, y), in this view's coordinates.
     */
    public void dragTo(int x, int y) {
        if (dragPosition < 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains(x, hitRect.centerY()) && i != dragPosition) {
                adapter.onItemMove(dragPosition, i);
                dragPosition = i;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ends the drag without telling the listener, and lays the cells out again.
     */
    public void notifyLayoutChanged() {
        dragPosition = -1;
        layoutItems();
    }

    public void clearDragState() {
        notifyLayoutChanged();
        adapter.onDragEnd();
        if (dragListener != null) {
            dragListener.onDragEnd();
        }
    }
}
