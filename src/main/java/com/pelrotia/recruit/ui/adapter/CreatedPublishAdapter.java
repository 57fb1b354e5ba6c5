package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.CreatedPublish;

import java.util.List;

/**
 * Lists the entries of one résumé section: the entry's title and its start and end dates. The
 * section screens refill the list from getMlist and remove swiped rows with removeItemAction.
 */
public class CreatedPublishAdapter extends BaseAdapter {

	private Context mContext;
	private List<CreatedPublish> mlist;

	public CreatedPublishAdapter(Context context, List<CreatedPublish> mlist) {
		this.mContext = context;
		this.mlist = mlist;
	}

	public List<CreatedPublish> getMlist() {
		return mlist;
	}

	public void myNotifyDataSetChanged(List<CreatedPublish> list) {
		this.mlist = list;
		notifyDataSetChanged();
	}

	public void removeItemAction(int position) {
		mlist.remove(position);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (null == convertView) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_created_publish, null);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			mViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		CreatedPublish createdPublish = mlist.get(position);
		mViewHolder.titleView.setText(createdPublish.title);
		// Languages have no dates and certificates one date; such rows show what they have.
		if (TextUtils.isEmpty(createdPublish.start_time)) {
			mViewHolder.timeView.setText("");
		} else if (TextUtils.isEmpty(createdPublish.end_time)) {
			mViewHolder.timeView.setText(createdPublish.start_time);
		} else {
			mViewHolder.timeView.setText(createdPublish.start_time + " ~ " + createdPublish.end_time);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleView;
		TextView timeView;
	}
}
