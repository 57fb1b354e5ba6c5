package com.pelrotia.common.view.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a list row shows when it is swiped to the left, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
