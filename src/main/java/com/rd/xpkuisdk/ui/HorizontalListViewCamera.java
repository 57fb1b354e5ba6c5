package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of the adapter's items (the camera's filters) with one selected item.
 * Selecting an item, by a tap or by setSelection, tells the item listener.
 */
public class HorizontalListViewCamera extends HorizontalScrollView {
    public interface OnItemClickListener {
        void onItemClick(View parent, int position, boolean selected);

        boolean onItemLongClick(View parent, int position);
    }

    private final LinearLayout row;
    private OnItemClickListener listener;
    private int selectedIndex = -1;

    public HorizontalListViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows one item a row of the adapter; nothing is selected until setSelection.
     */
    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener != null && listener.onItemLongClick(v, position);
                }
            });
            row.addView(item);
        }
    }

    public int getCount() {
        return row.getChildCount();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Positions outside the strip are ignored. The item is scrolled into view.
     */
    public void setSelection(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectedIndex = position;
        for (int i = 0; i < getCount(); i++) {
            row.getChildAt(i).setSelected(i == position);
        }
        View item = row.getChildAt(position);
        smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
        if (listener != null) {
            listener.onItemClick(item, position, true);
        }
    }
}
