/*
 * Draws a copy of the nearest section header over the top of the list after its rows are drawn.
 * The adapter must implement PinnedSectionListAdapter, since dispatchDraw casts to it.
 */
package com.rd.xpkuisdk.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers stay pinned at the top while their rows scroll under them. The
 * adapter tells which view types are headers.
 */
public class PinnedSectionListView extends ListView {
    private View pinnedView;
    private int pinnedPosition = -1;

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int section = -1;
        // Walks back from the first visible row to the nearest header row; the i >= 0 test ends
        // the walk at the top.
        for (int i = getFirstVisiblePosition(); adapter != null && i >= 0 && i < adapter.getCount(); i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            return;
        }
        // Rebuilds the header view only when the section changes, passing the old one for reuse;
        // it gets the list's exact width and its own height.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(section, pinnedView, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // Drawn at the top on every frame, over the rows.
        drawChild(canvas, pinnedView, getDrawingTime());
    }
}
