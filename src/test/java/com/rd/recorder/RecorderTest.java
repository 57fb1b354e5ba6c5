package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Here only: as a global shadow of SurfaceView it breaks every VideoView and GLSurfaceView.
@Config(shadows = ShadowCameraSurface.class)
public class RecorderTest {
    private final List<String> events = new ArrayList<String>();

    private final StatusListener listener = new StatusListener() {
        public void onWarning(int code, String msg) { events.add("warning " + code); }
        public void onRecordStatus(int time, int fps, int delay) { events.add("status " + time); }
        public void onRecordFailed(int code, String msg) { events.add("failed " + code); }
        public void onStopped(int code, String msg) { events.add("stopped " + code); }
        public void onPaused(int code, String msg) { events.add("paused " + code); }
        public void onCameraError(int code, String msg) { events.add("camera " + code); }
        public void onStarted(int code, String msg) { events.add("started " + code); }
        public void onReady(int code, String msg) { events.add("ready " + code); }
    };

    /** Runs the main looper (and gives the recorder's worker thread time) until event arrives. */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    private Activity openCamera() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        RecorderManager.setVideoConfig(640, 360, 30, 1228800, false);
        RecorderManager.attachPreview(container, listener);
        await("ready 1");
        return activity;
    }

    /** A file take begins behind the licence gate, which refuses it: nothing records or is written. */
    @Test
    public void fileTakeIsRefusedByTheLicence() throws Exception {
        Activity activity = openCamera();
        File file = new File(activity.getCacheDir(), "take.mp4");
        RecorderManager.startRecording(file.getPath(), "take");
        await("failed -1");
        assertFalse(RecorderManager.isRecording());
        assertFalse(file.exists());
        RecorderManager.release(activity);
    }

    /** Native errors carry the source line above the error number; the table gives the app's code, and a code with neither is left to the caller. */
    @Test
    public void nativeErrorsMapToAppResults() {
        ErrorInfo sendFailed = Recorder.findErrorByCode(-((120 << 16) | 3));
        assertEquals(-10, sendFailed.appResult);
        assertEquals("推送直播数据失败！", sendFailed.message);
        ErrorInfo unknown = Recorder.findErrorByCode(-((120 << 16) | 99));
        assertEquals(-99, unknown.appResult);
        assertEquals(120, unknown.line);
        assertNull(Recorder.findErrorByCode(-2));
    }
}
