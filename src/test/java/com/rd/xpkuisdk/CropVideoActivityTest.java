/*
 * Drives the crop screen on its own through Robolectric. It starts the screen with a 1280x720,
 * 8000 ms clip under the video_info_key extra, clicks the 1:1 mode and then the confirm button,
 * and reads the result the screen finishes with from that same key, as an ImageObject.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Started as EditPreviewActivity starts it for a clip. */
@RunWith(RobolectricTestRunner.class)
public class CropVideoActivityTest {
    @Test
    public void cropsAClipOneToOneAndGivesTheCropBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropVideoActivity.class);
        intent.putExtra("video_info_key", new VideoObject("/sdcard/clip.mp4", 8000, 1280, 720));
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.ivCropMode1x1).performClick();
        activity.findViewById(R.id.public_menu_sure).performClick();
        // Idling the main looper for 200 ms lets any work the confirm click posts run, so the
        // finish and the result are in place before they are checked.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A square as tall as the frame has a side of 720; centred in a width of 1280, it starts
        // at (1280 - 720) / 2 = 280 and ends at 280 + 720 = 1000.
        ImageObject cropped = shadowOf(activity).getResultIntent().getParcelableExtra("video_info_key");
        // The largest square in the middle of the 1280x720 frame.
        assertEquals(new Rect(280, 0, 1000, 720), cropped.getCropRect());
    }
}
