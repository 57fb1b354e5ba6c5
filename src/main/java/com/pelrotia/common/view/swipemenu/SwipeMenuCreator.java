package com.pelrotia.common.view.swipemenu;

/**
 * This creator could help you to create menu when you drag to left or right. 
 */
public interface SwipeMenuCreator {

	/**
	 * Fills the menu that is passed in; nothing is returned.
	 */
	void create(SwipeMenu menu);
	
}
