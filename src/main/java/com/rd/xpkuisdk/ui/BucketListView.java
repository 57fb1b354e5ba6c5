/*
 * Caps a list's measured size at about half the display. The two-argument constructor stores half
 * the screen's pixel width and height, and onMeasure turns them into AT_MOST limits before the
 * normal list measurement runs.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class BucketListView extends ListView {
	public BucketListView(Context context) {
		super(context);
	}

	public BucketListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BucketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHalfSizes();
	}

	private void initHalfSizes() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		halfWidth = dm.widthPixels / 2;
		halfHeight = dm.heightPixels / 2;
	}

	private int halfWidth;
	private int halfHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// On a 1080x1920 screen this allows at most 490 px of width and 860 px of height, and
		// AT_MOST still lets the list be smaller.
		if (halfWidth > -1) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(halfWidth - 50,
					MeasureSpec.AT_MOST);
		}
		if (halfHeight > -1) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(halfHeight - 100,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
