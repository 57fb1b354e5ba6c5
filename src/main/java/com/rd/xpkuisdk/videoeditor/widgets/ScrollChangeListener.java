package com.rd.xpkuisdk.videoeditor.widgets;

import android.view.View;

/**
 * tracking is false while scrolling follows a touch, and true after programmatic scrolls and idle.
 * onScrollTouched always passes false. The panels listen under two names for a scroll step
 * (onScrollChanged, onScrollStarted) and for the scroll coming to rest (onScrollIdle,
 * onScrollEnded); each is told under both.
 */
public interface ScrollChangeListener {

	default void onScrollChanged(View view, int scrollX, int scrollY, boolean tracking) {
	}

	default void onScrollStarted(View view, int scrollX, int scrollY, boolean tracking) {
	}

	void onScrollTouched(View view, int scrollX, int scrollY, boolean tracking);

	default void onScrollIdle(View view, int scrollX, int scrollY, boolean tracking) {
	}

	default void onScrollEnded(View view, int scrollX, int scrollY, boolean tracking) {
	}
}
