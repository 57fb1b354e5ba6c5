/*
 * setAdapter wraps any adapter in a HeaderAdapter, which puts one row of cells per header before
 * the wrapped items. addHeaderView rebuilds the wrapper when an adapter is already set. Positions
 * below headers × columns are header cells; the rest are shifted down by that amount into the
 * wrapped adapter. Header cells are built anew on each getView call. The header view moves into
 * its row's first cell, while the row's other cells stay invisible at the header's measured
 * height.
 */
package com.pelrotia.recruit.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above its cells. Each header takes a whole row: its first cell
 * holds the header across the grid's width, the rest of the row is left empty. Item positions
 * (and getItemAtPosition) count the header rows' cells; their items are null.
 */
public class HeaderGridView extends GridView {
    private final List<View> mHeaders = new ArrayList<View>();
    /**
     * The caller's adapter, kept so addHeaderView can wrap it again.
     */
    private ListAdapter mAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        if (mAdapter != null) {
            // A new wrapper is set so the grid reads counts that include the added header row.
            super.setAdapter(new HeaderAdapter(mAdapter));
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private int columns() {
        // Clamped to at least 1, so the division and modulo in getView never see zero or a
        // negative count.
        return Math.max(1, getNumColumns());
    }

    /**
     * A header's cell: the first one holds the header at the grid's full width, the others keep
     * the row as high as the header.
     */
    private class HeaderCell extends FrameLayout {
        private final View mHeader;

        HeaderCell(Context context, View header) {
            super(context);
            mHeader = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A cell that does not hold the header, one of the row's other cells, takes the
            // header's last measured height, so the whole row is as tall as the header.
            if (mHeader.getParent() != this) {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
                return;
            }
            // The holding cell is measured at the grid's inner width rather than the column width,
            // so the header spans the row and the cell is wider than its column.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        HeaderAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        private int headerCells() {
            // Each header fills a whole row: 2 headers in 3 columns take positions 0 to 5, and
            // wrapped item 0 sits at position 6.
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mWrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mWrapped.getItemId(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return mWrapped.getView(position - headerCells(), convertView, parent);
            }
            // Integer division gives the header's row. With 3 columns, positions 3, 4 and 5 belong
            // to header 1, and only position 3 (3 % 3 == 0) holds it.
            View header = mHeaders.get(position / columns());
            // convertView is not reused for header cells. Their view type is
            // IGNORE_ITEM_VIEW_TYPE, which keeps them out of recycling.
            HeaderCell cell = new HeaderCell(parent.getContext(), header);
            if (position % columns() == 0) {
                // A view can have only one parent, so the header leaves its previous cell before
                // it is added to the new one.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            } else {
                // Invisible rather than gone, so the cell still takes space and keeps the row's
                // height.
                cell.setVisibility(View.INVISIBLE);
            }
            return cell;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked; for the same reason
            // areAllItemsEnabled returns false.
            return position >= headerCells() && mWrapped.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            // Empty only with no items and no headers, so a header still shows above an empty
            // list.
            return mWrapped.isEmpty() && mHeaders.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its change notifications refresh the grid.
            // Header changes come from replacing the wrapper in addHeaderView.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }
    }
}
