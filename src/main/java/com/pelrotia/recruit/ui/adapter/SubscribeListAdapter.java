/*
 * Lists job subscriptions. Each row shows the subscription's name, or a title built by getTitle
 * from city, industry and function when the name is empty. A job-count badge shows only for
 * positive counts. Paid subscriptions with status "expired" hide the badge and show an overdue
 * marker instead. myNotifyDataSetChanged swaps the backing list and redraws it.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Subscribes;

import java.util.ArrayList;
import java.util.List;

public class SubscribeListAdapter extends BaseAdapter {
	/**
	 * This empty list is replaced by the constructor's argument, so the adapter works on the
	 * caller's list.
	 */
	private List<Subscribes> myList = new ArrayList<Subscribes>();
	private Context mContext;

	public SubscribeListAdapter(Context context, List<Subscribes> list) {
		mContext = context;
		myList = list;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subscribe_list_item, null);
			mViewHolder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
			mViewHolder.numberView = (TextView) convertView.findViewById(R.id.number);
			mViewHolder.beOverdueView = (TextView) convertView.findViewById(R.id.be_overdue);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		Subscribes subscribes = myList.get(position);
		if (TextUtils.isEmpty(subscribes.name)) {
			mViewHolder.titleView.setText(getTitle(subscribes));
		} else {
			mViewHolder.titleView.setText(subscribes.name);
		}

		// A count of zero or less hides the badge, so a subscription with 0 jobs shows no number.
		if (subscribes.number_of_job > 0) {
			mViewHolder.numberView.setVisibility(View.VISIBLE);
			mViewHolder.numberView.setText(subscribes.number_of_job + "");
		} else {

			mViewHolder.numberView.setVisibility(View.GONE);
		}

		// The overdue marker is reset on every bind, because a recycled row may still show it from
		// an expired subscription.
		mViewHolder.beOverdueView.setVisibility(View.GONE);
		if (!subscribes.free && "expired".equals(subscribes.status)) {
			//收费过期的订阅将显示 为您过期的条目
			mViewHolder.numberView.setVisibility(View.GONE);
			mViewHolder.beOverdueView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void myNotifyDataSetChanged(List<Subscribes> list) {
		this.myList = list;
		notifyDataSetChanged();

	}

	private class ViewHolder {
		TextView titleView;
		TextView numberView;
		TextView beOverdueView;
	}

	public List<Subscribes> getDateList() {
		return myList;
	}

	/**
	 * Joins the non-empty values of city, company_industry and func_type, in that order, with "+".
	 * For example, city "Shanghai", an empty industry and func_type "Sales" give "Shanghai+Sales".
	 * If all three are empty, the result is "".
	 */
	public String getTitle(Subscribes subscribes) {
		String des = "";
		if (!TextUtils.isEmpty(subscribes.city)) {
			des = subscribes.city;
		}
		if (!TextUtils.isEmpty(subscribes.company_industry)) {
			if (TextUtils.isEmpty(des)) {
				des = subscribes.company_industry;
			} else {
				des += "+" + subscribes.company_industry;
			}
		}
		if (!TextUtils.isEmpty(subscribes.func_type)) {
			if (TextUtils.isEmpty(des)) {
				des = subscribes.func_type;
			} else {
				des += "+" + subscribes.func_type;
			}
		}
		return des;
	}
}
