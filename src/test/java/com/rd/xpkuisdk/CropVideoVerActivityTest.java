/*
 * Starts the vertical crop screen with a 720x1280, 6000 ms clip and drags its crop band upward
 * with a hand-built down, move and up sequence. It then confirms and checks the regions the
 * returned VideoObject carries. Each region pairs a rect with a value; here the two regions hold
 * the same rect, with values 0 and 6000, the clip's start and its duration.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Nothing in the kit starts this screen yet: it is started with a clip as the crop screen is. */
@RunWith(RobolectricTestRunner.class)
public class CropVideoVerActivityTest {
    @Test
    public void bandMovedToTheTopBecomesTheClipsRegion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoVerActivity.class);
        intent.putExtra("video_info_key", new VideoObject("/sdcard/tall.mp4", 6000, 720, 1280));
        CropVideoVerActivity activity = Robolectric.buildActivity(CropVideoVerActivity.class, intent).setup().get();
        // Idles 500 ms of the main looper so the screen's start-up work has run before the band is
        // touched.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        View band = activity.findViewById(R.id.cvVideoCrop);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the band's centre and ends at -y, as far above the band's top as the
        // centre is below it. That pushes the band past the top, where the checks below expect it
        // to stop.
        float x = band.getWidth() / 2f, y = band.getHeight() / 2f;
        band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, -y, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, -y, 0));
        activity.findViewById(R.id.public_menu_sure).performClick();

        VideoObject cropped = shadowOf(activity).getResultIntent().getParcelableExtra("video_info_key");
        // No time was recorded: the band holds from the start to the clip's end.
        assertEquals(2, cropped.getRegionCount());
        // The band is a square as wide as the clip, 720, against the top edge: (0, 0) to (720,
        // 720), at time 0 and again at 6000.
        assertEquals(new Rect(0, 0, 720, 720), cropped.getRegion(0).rect);
        assertEquals(0, cropped.getRegion(0).value);
        assertEquals(new Rect(0, 0, 720, 720), cropped.getRegion(1).rect);
        assertEquals(6000, cropped.getRegion(1).value);
    }
}
