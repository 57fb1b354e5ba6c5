/*
 * Shows saved job searches, one row per JobSearchRecord, with its title and its count filled into
 * the record_num format string. Tapping a row opens SearchResultActivity, passing the whole record
 * serialized by Gson under the extra key "json". myNotifyDataSetChanged replaces the backing list
 * and redraws it, and getDateList returns the current list.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobSearchRecord;
import com.pelrotia.recruit.ui.module.job.SearchResultActivity;

import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {
	private List<JobSearchRecord> myList;
	private Context mContext;
	private LayoutInflater inflater;

	public SearchRecordAdapter(Context context, List<JobSearchRecord> list) {
		mContext = context;
		myList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int i) {
		return myList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder mViewHolder = null;
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.search_record_item, null);
			mViewHolder.recordTitleView = (TextView) view.findViewById(R.id.record_title);
			mViewHolder.recordNumView = (TextView) view.findViewById(R.id.record_num);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

        final JobSearchRecord jobSearchRecord = myList.get(i);
		mViewHolder.recordTitleView.setText(jobSearchRecord.getTitle());
		// count is turned into a string by concatenation before it fills the format.
		mViewHolder.recordNumView.setText(String.format(mContext.getString(R.string.record_num), jobSearchRecord.count + ""));

        // The click listener is replaced on every bind, so a recycled row opens the record it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                // The receiving activity gets the record as JSON text, not as a parcelled object.
                intent.putExtra("json", new Gson().toJson(jobSearchRecord));
                mContext.startActivity(intent);
            }
        });
		return view;
	}

	/**
	 * Replaces the list reference instead of copying into it, so earlier getDateList results no
	 * longer match the adapter.
	 */
	public void myNotifyDataSetChanged(List<JobSearchRecord> list) {
		this.myList = list;
		notifyDataSetChanged();

	}

	private class ViewHolder {
		TextView recordTitleView;
		TextView recordNumView;
	}

    public List<JobSearchRecord> getDateList() {
        return myList;
    }
}
