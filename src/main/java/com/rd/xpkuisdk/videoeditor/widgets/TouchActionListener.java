/*
 * Callbacks TimelineHorizontalScrollView sends on touch down, move, and up or cancel.
 */
package com.rd.xpkuisdk.videoeditor.widgets;

public interface TouchActionListener {

	void onTouchDown();
	void onTouchUp();
	void onTouchMove();
}
