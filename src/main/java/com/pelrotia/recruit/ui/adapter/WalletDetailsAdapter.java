/*
 * Binds a list of wallet transactions to ListView rows, each showing a description, a formatted
 * creation time, a signed and colored amount, and a colored status label. Rows are reused through
 * a ViewHolder kept in the view's tag. The caller swaps in a new list with myNotifyDataSetChanged.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.WalletDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter{

	private Context mContext;
	private List<WalletDetail> myList;

	public WalletDetailsAdapter(Context context, List<WalletDetail> mList) {
		myList = new ArrayList<WalletDetail>();
		this.mContext = context;
		this.myList = mList;
	}

	
	public int getCount() {
		return myList.size();
	}

	
	public Object getItem(int position) {
		return myList.get(position);
	}

	
	/**
	 * Ids are just positions, so they shift when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A fresh row is inflated and its four TextViews are looked up once; recycled rows get the
		// cached holder back from the tag, so the layout must contain all four ids.
		if (null == convertView) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_details_item, null);
			mViewHolder.orderTypeView = (TextView) convertView.findViewById(R.id.order_type);
			mViewHolder.orderNameView = (TextView) convertView.findViewById(R.id.order_name);
			mViewHolder.orderAmountView = (TextView) convertView.findViewById(R.id.order_amount);
			mViewHolder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		WalletDetail walletDetail = myList.get(position);
		mViewHolder.orderNameView.setText(walletDetail.order_description);
		String time = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// create_time is read as epoch milliseconds; a null or non-numeric value throws and
			// the time is shown blank.
			time =sdf.format(Long.parseLong(walletDetail.create_time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewHolder.orderTimeView.setText(time);
		// 充值类型
		if("recharge".equals(walletDetail.order_type)){
			// Only "recharge" gets the positive format and highlight color; any other type,
			// including null, falls to the negative format in grey.
			mViewHolder.orderAmountView.setTextColor(mContext.getResources().getColor(R.color.bg_title_pe));
			mViewHolder.orderAmountView.setText(String.format(mContext.getString(R.string.job_money_positive),
					walletDetail.amount));
		}else {
			mViewHolder.orderAmountView.setTextColor(mContext.getResources().getColor(R.color.order_grey));
			mViewHolder.orderAmountView.setText(String.format(mContext.getString(R.string.job_money_negative),
					walletDetail.amount));
		}
		
		// Every branch sets both color and text because rows are recycled and would otherwise keep
		// the previous item's style; an unknown or null status is shown as paid.
		if("pending".equals(walletDetail.status)){
			mViewHolder.orderTypeView.setTextColor(mContext.getResources().getColor(R.color.order_red));
			mViewHolder.orderTypeView.setText(mContext.getResources().getString(R.string.result_pending));
		}else if("canceled".equals(walletDetail.status)){
			mViewHolder.orderTypeView.setTextColor(mContext.getResources().getColor(R.color.order_grey));
			mViewHolder.orderTypeView.setText(mContext.getResources().getString(R.string.result_canceled));
		}else{
			mViewHolder.orderTypeView.setTextColor(mContext.getResources().getColor(R.color.order_green));
			mViewHolder.orderTypeView.setText(mContext.getResources().getString(R.string.result_paid));
		}
		return convertView;
	}
	
	/**
	 * Keeps the given list reference rather than copying it, then redraws, so later changes the
	 * caller makes to that list appear on the next redraw.
	 */
	public void myNotifyDataSetChanged(List<WalletDetail> mList) {
		this.myList = mList;
		notifyDataSetChanged();
	}

	public List<WalletDetail> getList() {
		return myList;
	}
	
	
	/**
	 * Caches the row's four TextViews so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView orderTypeView,orderNameView,orderAmountView,orderTimeView;
	}
}
