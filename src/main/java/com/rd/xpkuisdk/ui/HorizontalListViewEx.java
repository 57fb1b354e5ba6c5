/*
 * Holds an ItemAdapter and a LinearLayout supplied from outside; layoutItems fills that layout
 * with the adapter's item views in iteration order. setContainer, setContainerLayout and
 * setHeaderView all set the same container. Both the container and the adapter must be set before
 * layoutItems runs.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.model.ItemView;

/**
 * A horizontal scrolling row showing the views of an ItemAdapter in its container layout.
 */
public class HorizontalListViewEx extends HorizontalScrollView {
    private LinearLayout container;
    private ItemAdapter adapter;

    public HorizontalListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void setContainerLayout(LinearLayout container) {
        setContainer(container);
    }

    public void setHeaderView(LinearLayout container) {
        setContainer(container);
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        // Hands this view to the adapter as soon as it is set.
        adapter.attach(this);
    }

    /**
     * Puts the adapter's item views, in order, into the container.
     */
    public void layoutItems() {
        // Clears the container before re-adding, so repeated layouts do not duplicate items.
        container.removeAllViews();
        for (ItemView item : adapter) {
            View view = item.getView();
            // A view still attached elsewhere is detached first, because Android throws if a view
            // that already has a parent is added to another layout.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }
}
