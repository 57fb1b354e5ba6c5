/*
 * Opens the camera screen with the boolean extra XpkSdk.onXpkCamera passes, under a shadow camera
 * surface and with mounted storage reporting plenty of free space, then presses record and back.
 * Because the take is refused, the record button comes back enabled, the cancel button stays
 * hidden, no other screen starts, and no recorded-video broadcast is sent once the screen
 * finishes. idleUntil waits between these steps, since each change comes only after the screen's
 * work has run.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.rd.recorder.ShadowCameraSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/**
 * The camera screen, started with the extras XpkSdk.onXpkCamera gives it. A take starts only past
 * the licence gate in RecorderManager.startRecording, which the licence stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraSurface.class)
public class LiveCameraActivityTest {
    /**
     * Polls up to 250 times, sleeping 20 ms and running the main looper each round, about 5 s at
     * most. It returns either way, so callers assert the condition afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void cameraOpensAndTheGateRefusesTheTake() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 GB free: the screen records only with more than 200 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)
                .putExtra("是否进入高级编辑界面", true);
        LiveCameraActivity activity = Robolectric.buildActivity(LiveCameraActivity.class, intent).setup().get();
        View switchCamera = activity.findViewById(R.id.btnSwitchCamera);
        // The switch-camera button turning visible marks the camera as open.
        idleUntil(() -> switchCamera.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());

        View record = activity.findViewById(R.id.btnRecord);
        record.performClick();
        // Waits for the record button to be enabled again after the refused start.
        idleUntil(record::isEnabled);
        assertTrue(record.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCancelRecord).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // No broadcast with the recorded-video action may have been sent.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "录制的视频的广播".equals(i.getAction())));
    }
}
