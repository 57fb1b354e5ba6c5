/*
 * Holds a private copy of the recorder's filter names and installs itself on the strip in setup().
 * Each position stands directly for a recorder filter index. Rows are plain TextViews, reused when
 * possible, whose background swaps between amber and translucent black by selected state.
 */
package com.rd.xpkuisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.xpkuisdk.ui.HorizontalListViewCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filters by name for the filter strip; the selected one shows amber.
 */
class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> names = new ArrayList<String>();

    FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Fills the strip with the recorder's filter names (none when it has none).
     */
    void setup(HorizontalListViewCamera list, List<String> filterNames) {
        // Cleared first, so a second setup() replaces the names rather than appending; a null list
        // leaves the strip empty.
        names.clear();
        if (filterNames != null) {
            names.addAll(filterNames);
        }
        list.setAdapter(this);
    }

    /**
     * The recorder's index of the filter at this position.
     */
    int applyFilter(int position) {
        // An identity mapping, so the names must be passed in the recorder's own filter order.
        return position;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView; any other view type is replaced by a new one.
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels, so a density of 2 gives 24 px of padding on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        // StateListDrawable uses the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xFFFF8F00));
        background.addState(new int[0], new ColorDrawable(0x99000000));
        item.setBackground(background);
        item.setText(getItem(position));
        return item;
    }
}
