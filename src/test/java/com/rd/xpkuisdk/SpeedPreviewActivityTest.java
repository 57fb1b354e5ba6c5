/*
 * Robolectric test that opens SpeedPreviewActivity with an 8 s video wrapped in a VideoOb under
 * "video_info_key". It taps the fourth of the five speed cells and checks that the duration label
 * halves. It then confirms and checks that the activity finishes with RESULT_OK, carrying speed 2
 * on both the returned VideoOb and its VideoObject.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Started as EditPreviewActivity starts it for a video clip. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPreviewActivityTest {
    @Test
    public void setsAClipsSpeed() {
        VideoObject clip = new VideoObject("/sdcard/clip.mp4", 8000, 640, 360);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeedPreviewActivity.class);
        intent.putExtra("video_info_key", new VideoOb(0, 8000, 0, 8000, 0, 8000, clip, 1f, 0, null));
        SpeedPreviewActivity activity = Robolectric.buildActivity(SpeedPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView duration = (TextView) activity.findViewById(R.id.tvEditorDuration);
        assertEquals("00:08", duration.getText().toString());

        // Tap the fourth of the five speeds (0.25, 0.5, 1, 2, 4): twice as fast.
        View speeds = activity.findViewById(R.id.drag_speed);
        // Cell width is the view's width minus 16 px and a 30 dp margin on each side, shared among
        // five speeds. For example, a 480 px view at density 1 gives (480 − 16 − 60) / 5 = 80 px.
        int side = CoreUtils.dpToPixel(30), item = (speeds.getWidth() - 16 - 2 * side) / 5;
        // x is the centre of the cell at index 3, each earlier cell taking its width plus 4 px:
        // with 80 px cells, 30 + 3 × 84 + 40 = 322.
        float x = side + 3 * (item + 4) + item / 2f, y = speeds.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        speeds.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        speeds.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // 8000 ms played at twice the speed lasts 4000 ms.
        assertEquals("00:04", duration.getText().toString());

        activity.findViewById(R.id.public_menu_sure).performClick();
        // The result code and intent set by the confirm are read back through the activity's
        // shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoOb result = shadowOf(activity).getResultIntent().getParcelableExtra("video_info_key");
        assertEquals(2f, result.getSpeed(), 0);
        assertEquals(2f, ((VideoObject) result.mediaObject).getSpeed(), 0);
    }
}
