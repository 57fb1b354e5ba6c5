package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.xpkuisdk.R;

import java.util.ArrayList;

/**
 * Rows of the bucket popup. The video list starts with "all videos"; the photo list with "all
 * photos" and "album" (the DCIM buckets). The bucket names follow, read from the live list.
 */
public class BucketListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> bucketNames;
    private String[] fixedRows;

    public BucketListAdapter(Context context, ArrayList<String> bucketNames, boolean isVideo) {
        this.context = context;
        this.bucketNames = bucketNames;
        fixedRows = isVideo ? new String[] { "\u5168\u90e8\u89c6\u9891" }
                : new String[] { "\u5168\u90e8\u56fe\u7247", "\u76f8\u518c" };
    }

    @Override
    public int getCount() {
        return fixedRows.length + bucketNames.size();
    }

    @Override
    public Object getItem(int position) {
        return position < fixedRows.length ? fixedRows[position]
                : bucketNames.get(position - fixedRows.length);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bucket_list_item, parent, false));
        view.setText((String) getItem(position));
        return view;
    }
}
