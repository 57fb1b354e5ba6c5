/*
 * Builds an ExtRangeSeekbarView under Robolectric, lays it out 1000 pixels wide over values 0 to
 * 10000 with 0 to 8000 selected, and drives it with synthetic touch events. The range listener
 * stores each reported start and end in a field, which the assertions then read along with the
 * view's own touchMode and right value.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtRangeSeekbarViewTest {
    /**
     * Set only by onRangeChanged; if the view never reports a change, it stays null and the first
     * assertion on it fails with a NullPointerException.
     */
    private long[] range;

    private void touch(ExtRangeSeekbarView bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The y coordinate is fixed at 10, inside the 40-pixel height set by layout, so only x
        // differs between events.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        bar.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void draggingTheLeftHandleTrimsButKeepsOneSecond() {
        ExtRangeSeekbarView bar = new ExtRangeSeekbarView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(10000);
        bar.setRange(0, 8000);
        bar.setHandleVisible(true);
        bar.setRangeListener(new RangSeekBarBase.RangeListener() {
            public void onSeek(long progress) { }
            public boolean onTouchStart(int handle) { return true; }
            public void onRangeChanged(long start, long end, long progress) { range = new long[]{start, end}; }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        assertEquals(1, bar.touchMode);
        touch(bar, MotionEvent.ACTION_MOVE, 999);
        touch(bar, MotionEvent.ACTION_UP, 999);
        // Pulled past the right handle, the start stops a second before the end.
        assertEquals(7000, range[0], 20);
        assertEquals(8000, range[1], 20);
        assertEquals(8000, bar.getRightValue());
    }
}
