/*
 * Backs a single-choice list of résumés with the platform's simple_list_item_single_choice row, a
 * CheckedTextView. The adapter holds the chosen position itself: getView checks a row only when
 * its position equals selectPosition, and setSelectPosition redraws all rows so the old check
 * clears.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelrotia.recruit.api.ResumeList;

import java.util.List;

/**
 * Résumés to choose one from: each row shows the résumé's name, the chosen one checked. No row is
 * chosen at first (position -1).
 */
public class SelectResumeAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, so changes the caller makes to it show after the next
     * refresh.
     */
    private final List<ResumeList> mList;
    private final LayoutInflater inflater;
    private int selectPosition = -1;

    public SelectResumeAdapter(Context context, List<ResumeList> list) {
        mList = list;
        inflater = LayoutInflater.from(context);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Passing -1, or a position past the end of the list, leaves every row unchecked.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // The cast holds because the root of the platform's single-choice layout is a
        // CheckedTextView.
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(mList.get(position).resume_name);
        row.setChecked(position == selectPosition);
        return convertView;
    }
}
