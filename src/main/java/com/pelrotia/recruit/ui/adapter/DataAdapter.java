/*
 * Backs a list whose items may be Dict, Course, CourseItem or Keyword; add appends items and clear
 * empties the list. getView inflates or reuses an item_data row. It first hides the title, image
 * and sub text and clears the selected state, then shows only the parts that the item's type fills
 * in, testing the types with instanceof in that order. setSelectedId stores the id that Dict rows
 * compare against to mark themselves; it does not refresh the list, so the mark appears on the
 * next bind.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrotia.common.api.Dict;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Course;
import com.pelrotia.recruit.api.CourseItem;
import com.pelrotia.recruit.api.Keyword;
import com.pelrotia.recruit.ui.dict.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of items for the simple pickers and lists (layout item_data): a Dict (with its group
 * title above the first of a group, marked when it is the id chosen before), a Course (image and
 * title), a CourseItem (title and length) or a Keyword. With an ItemClickListener, a row's click
 * hands its item to it.
 */
public class DataAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final ItemClickListener mListener;
    /**
     * The adapter owns this list: add copies the given items into it, so later changes to the
     * caller's list are not seen.
     */
    private final List<T> mList = new ArrayList<T>();
    /**
     * While this is null, equals in getView gives false for every Dict, so no row is marked.
     */
    private String mSelectedId;

    public DataAdapter(Context context) {
        this(context, null);
    }

    public DataAdapter(Context context, ItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setSelectedId(String selectedId) {
        mSelectedId = selectedId;
    }

    public void add(List<T> list) {
        // A null list adds nothing but still refreshes the rows.
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may have shown another type of item, which is why every optional part is
        // reset below before it is filled.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_data, parent, false);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_data_title);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_data);
        TextView nameTv = (TextView) view.findViewById(R.id.tv_data_name);
        TextView subTv = (TextView) view.findViewById(R.id.tv_data_sub);
        titleTv.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        subTv.setVisibility(View.GONE);
        // Example: a row that showed a selected Dict and is reused for a Course would otherwise
        // keep its selected state.
        nameTv.setSelected(false);
        final T item = getItem(position);
        if (item instanceof Dict) {
            Dict dict = (Dict) item;
            nameTv.setText(dict.getName());
            nameTv.setSelected(dict.getId().equals(mSelectedId));
            // A group title is shown only on Dicts whose title is not null; other Dicts in the
            // group leave it hidden.
            if (dict.title != null) {
                titleTv.setText(dict.title);
                titleTv.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof Course) {
            Course course = (Course) item;
            nameTv.setText(course.title);
            imageView.setVisibility(View.VISIBLE);
            // The image loads through the shared ImageLoader that the app sets up in its onCreate.
            ImageLoader.getInstance().displayImage(course.img, imageView);
        } else if (item instanceof CourseItem) {
            CourseItem courseItem = (CourseItem) item;
            nameTv.setText(courseItem.title);
            subTv.setText(courseItem.length);
            subTv.setVisibility(View.VISIBLE);
        } else if (item instanceof Keyword) {
            nameTv.setText(((Keyword) item).title);
        }
        // A new listener replaces the row's old one on each bind; without a listener passed in,
        // rows get no click handler.
        if (mListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item was captured when the row was bound, so the click hands over the
                    // row's current item, not one from an earlier use of the view.
                    mListener.onItemClick(item);
                }
            });
        }
        return view;
    }
}
