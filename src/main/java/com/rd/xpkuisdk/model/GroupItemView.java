/*
 * A collapsible group tile in a filter picker: it shows a bitmap, and under it a horizontal list
 * of FilterItemView children built from TimedEntry values. Tapping the tile reports the group's
 * index to the shared listener. select then expands the list, re-highlights the child matching
 * FilterFragment.selectedType and scrolls the outer list back to the tile, while deselect
 * collapses it again. scrollX is taken from the tile's position 1050 ms after initView and is read
 * only by select's delayed step.
 */
package com.rd.xpkuisdk.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.fragment.FilterFragment;
import com.rd.xpkuisdk.ui.ExtListItemStyle;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;

public class GroupItemView extends ItemView {

	@Override
	public void initView() {
		view = inflater.inflate(R.layout.group_item_layout, null);
		itemView = (ExtListItemStyle) view.findViewById(R.id.iv_music_network);
		container = (LinearLayout) view.findViewById(R.id.ll_container_layout_id);
		horizontalListView = (HorizontalListViewEx) view.findViewById(R.id.hlv_show_styel_listview);
		horizontalListView.setContainer(container);
		folderIcon = (ImageView) view.findViewById(R.id.group_filter_floder);
		bindClick();

		if (null != horizontalListView) {
			// Reads the tile's x 1050 ms later rather than now, since getX is 0 until the view has
			// been laid out.
			itemView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollX = (int) itemView.getX();
				}
			}, 1050);
		}
	}

	@Override
	public void select(int pos) {
		int itemSize = items.getItems().size();
		for (int i = 0; i < itemSize; i++) {
			// The cast holds because the constructor adds only FilterItemView children.
			FilterItemView itemView = (FilterItemView) items.get(i);
			// Deselects every child except the one matching FilterFragment.selectedType, so only
			// one stays highlighted.
			if (FilterFragment.selectedType != itemView.getFilterIndex()) {
				itemView.deselect();
			}
		}
		// pos is not read here. The chosen child always comes from FilterFragment.selectedType, a
		// static field shared by every group.
		items.setSelected(FilterFragment.selectedType);
		// Expanding and scrolling run 100 ms later. The outer list is found two parents up and is
		// scrolled only if it is a HorizontalListViewEx.
		horizontalListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				horizontalListView.setVisibility(View.VISIBLE);
				folderIcon.setImageResource(R.drawable.folder_n);
				ViewParent parent = horizontalListView.getParent().getParent();
				if (parent instanceof HorizontalListViewEx) {
					((View) parent).scrollTo(scrollX, 0);
				}
			}
		}, 100);
	}

	/** Whether one of this group's filters has this number. */
	public boolean holds(int filterIndex) {
		for (ItemView item : items) {
			if (((FilterItemView) item).getFilterIndex() == filterIndex) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void deselect() {
		// GONE frees the list's space, and the folder_p icon marks the collapsed state; select
		// reverses both.
		horizontalListView.setVisibility(View.GONE);
		folderIcon.setImageResource(R.drawable.folder_p);
	}

	private void bindClick() {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					// Reports the group's own index, not a child's. Each child gets the same
					// listener through the constructor.
					selectListener.onItemClick(index);
				}
			}
		});
	}

	/**
	 * These fields have no initializers. If one were added and initView ran inside super(...),
	 * Java would apply the initializer afterwards and overwrite what initView set.
	 */
	private int scrollX;
	private ItemAdapter items;
	private HorizontalListViewEx horizontalListView;
	private ImageView folderIcon;
	private LinearLayout container;
	private ExtListItemStyle itemView;

	public GroupItemView(Context context, int image, int index, ItemView.OnItemClickListener selectListener, ArrayList<TimedEntry> timedInfos) {
		super(context, index);
		itemView.setBitmap(BitmapFactory.decodeResource(context.getResources(), image));
		items = new ItemAdapter();
		int size = timedInfos.size();
		for (int i = 0; i < size; i++) {
			TimedEntry info = timedInfos.get(i);
			// Each entry becomes one child in list order; an empty list leaves the group with no
			// children.
			items.add(new FilterItemView(context, selectListener, info.getInfo(), info.getTime(), true));
		}
		horizontalListView.setAdapter(items);
		items.refresh();
	}
}
