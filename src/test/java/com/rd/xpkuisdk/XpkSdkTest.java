/*
 * Calls every XpkSdk entry point after init and checks that none of them started an activity or
 * left a receiver for the export or recording broadcast actions.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The kit's entry points behind its licence gate, which the licence stand-in always refuses. */
@RunWith(RobolectricTestRunner.class)
public class XpkSdkTest {
    @Test
    public void gateRefusesEditingRecordingAndPlaying() {
        Application app = RuntimeEnvironment.getApplication();
        // The callback does nothing; no path is expected back.
        ISdkCallBack callback = new ISdkCallBack() {
            public void getVideoPath(String path) {
            }
        };
        XpkSdk.init(app, "appkey", "appsecret");
        XpkSdk.onXpkVideo(app, callback);
        XpkSdk.onXpkCamera(app, true, callback);
        XpkSdk.onPlayVideo(app, "/sdcard/resume.mp4");

        // Null means none of the four calls above started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("导出的视频的广播")).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("录制的视频的广播")).isEmpty());
    }
}
