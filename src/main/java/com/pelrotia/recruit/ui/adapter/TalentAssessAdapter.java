/*
 * Binds TalentAssess items to item_talent_assess rows. The image loads through the shared
 * ImageLoader, the name and introduction are set as text, the price line shows either a free label
 * or a formatted price, and the action button's label follows the status. Each bind gives the
 * button a new click listener that hands that row's item to the ClickResumeListener set through
 * setClickResumeListener. myNotifyDataSetChanged swaps in a whole new list and redraws, and
 * getMlist returns the list in use.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.TalentAssess;

import java.util.List;

/**
 * The assessments (layout item_talent_assess): image, name, introduction, price, and a button
 * that takes the test (status "N") or shows the report; the button goes to the ClickResumeListener.
 */
public class TalentAssessAdapter extends BaseAdapter {

    /**
     * Gets the item whose action button was clicked, for both statuses; the receiver tells the two
     * cases apart from item.status.
     */
    public interface ClickResumeListener {
        void typeAction(TalentAssess item);
    }

    private final Context mContext;
    /**
     * This list is replaced as a whole by myNotifyDataSetChanged, not appended to.
     */
    private List<TalentAssess> mlist;
    private ClickResumeListener mListener;

    public TalentAssessAdapter(Context context, List<TalentAssess> list) {
        mContext = context;
        mlist = list;
    }

    public void setClickResumeListener(ClickResumeListener listener) {
        mListener = listener;
    }

    public List<TalentAssess> getMlist() {
        return mlist;
    }

    public void myNotifyDataSetChanged(List<TalentAssess> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No view holder is kept, so the child views are looked up again on each bind.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_talent_assess, parent, false);
        final TalentAssess item = mlist.get(position);
        ImageLoader.getInstance().displayImage(item.img_url, (ImageView) view.findViewById(R.id.iv_assess));
        ((TextView) view.findViewById(R.id.tv_assess_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.tv_assess_intro)).setText(item.introduction);
        // Example: an empty price, "0" or "0.00" counts as free, while "19.9" goes into the
        // assess_price format. A price that is not a number makes parseFloat throw
        // NumberFormatException.
        boolean free = TextUtils.isEmpty(item.price) || Float.parseFloat(item.price) <= 0;
        ((TextView) view.findViewById(R.id.tv_assess_price)).setText(free ? mContext.getString(R.string.assess_free)
                : mContext.getString(R.string.assess_price, item.price));
        TextView button = (TextView) view.findViewById(R.id.btn_assess);
        // Only the exact status "N" gets the start label; any other value, null included, gets the
        // report label.
        button.setText("N".equals(item.status) ? R.string.assess_start : R.string.assess_report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows are drawn still
                // gets the click; while none is set, clicks do nothing.
                if (mListener != null) mListener.typeAction(item);
            }
        });
        return view;
    }
}
