package com.rd.xpkuisdk.videoeditor.widgets;

import android.view.View;

/**
 * tracking is false while scrolling follows a touch, and true after programmatic scrolls and idle.
 * onScrollTouched always passes false.
 */
public interface ScrollChangeListener {

	void onScrollChanged(View view, int scrollX, int scrollY, boolean tracking);
	void onScrollTouched(View view, int scrollX, int scrollY, boolean tracking);
	void onScrollIdle(View view, int scrollX, int scrollY, boolean tracking);
}
