/*
 * Tests EnhancePlaybackView's playlist timing by driving Robolectric's main looper. The playlist
 * helper builds a view with a picture and a trimmed, sped-up video, 6000 ms in all. Its listener
 * appends prepared, completed and stopped events, with duration or position, to events. The tests
 * advance the looper to prepare and play, and then check positions, seek clamping, the reset on
 * stop, and VideoObject's clip-range check.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnhancePlaybackViewTest {
    private final List<String> events = new ArrayList<String>();

    private EnhancePlaybackView playlist() {
        EnhancePlaybackView view = new EnhancePlaybackView(RuntimeEnvironment.getApplication());
        view.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            public void onPrepared(EnhancePlaybackView v) { events.add("prepared " + v.getDuration()); }
            public void onProgress(EnhancePlaybackView v, int position) { }
            public boolean onError(EnhancePlaybackView v, int what, int extra) { return false; }
            public void onCompletion(EnhancePlaybackView v) { events.add("completed " + v.getCurrentPosition()); }
            public void onStop(EnhancePlaybackView v) { events.add("stopped"); }
        });
        // A picture with no duration shows 4 s; a video clip of 1..5 s at double speed lasts 2 s.
        view.addMedia(new ImageObject("/sdcard/a.jpg", 0, 640, 360));
        VideoObject video = new VideoObject("/sdcard/b.mp4", 8000, 640, 360);
        // Returns true because 1000..5000 lies inside the 8000 ms file.
        assertTrue(video.setClipRange(1000, 5000));
        assertTrue(video.setSpeed(2f));
        view.addMedia(video);
        return view;
    }

    @Test
    public void playlistDurationIsItsClipsAndPlaysToTheEnd() {
        EnhancePlaybackView view = playlist();
        view.play();
        // Preparation runs on the main looper. Idling it fires onPrepared with the total 4000 +
        // 2000 = 6000 and starts playback.
        ShadowLooper.idleMainLooper();
        assertEquals("[prepared 6000]", events.toString());
        assertTrue(view.isPlaying());

        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // After 2500 ms of looper time the position is 2500, within a tolerance of 100.
        assertEquals(2500, view.getCurrentPosition(), 100);
        // 2500 + 4000 = 6500 ms passes the 6000 ms end, so playback stops and the completion event
        // reports 6000, not 6500.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertFalse(view.isPlaying());
        assertEquals("[prepared 6000, completed 6000]", events.toString());

        // Playing again after the end starts over.
        view.play();
        // Right after play, before any idling, the position is back at 0.
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void seeksStayInsideThePlaylist() {
        EnhancePlaybackView view = playlist();
        // refresh followed by idling is enough to log the prepared event.
        view.refresh();
        ShadowLooper.idleMainLooper();
        // A seek past the end clamps to 5900, which is 100 ms before the 6000 ms end. A negative
        // seek clamps to 0.
        view.seekTo(9000);
        assertEquals(5900, view.getCurrentPosition());
        view.seekTo(-50);
        assertEquals(0, view.getCurrentPosition());
        view.seekTo(3000);
        // stop resets the position from 3000 to 0 and logs "stopped".
        view.stop();
        assertEquals(0, view.getCurrentPosition());
        assertEquals("[prepared 6000, stopped]", events.toString());
    }

    @Test
    public void clipRangePastTheEndIsRefused() {
        VideoObject video = new VideoObject("/sdcard/b.mp4", 8000, 640, 360);
        assertTrue(video.setClipRange(1000, 5000));
        // The clip duration is end − start = 5000 − 1000 = 4000.
        assertEquals(4000, video.getClipDuration());
        // A range starting past the 8000 ms length is refused.
        assertFalse(video.setClipRange(9000, 9500));
    }
}
