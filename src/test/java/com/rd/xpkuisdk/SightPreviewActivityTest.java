/*
 * Robolectric test that launches SightPreviewActivity with a 3 s picture clip and a 9 s video clip
 * in the "extra_media_objects" extra. It checks the total-duration label and that playback starts
 * on its own. It then drags across the progress view, checking that playback pauses while
 * dragging, seeks, and resumes on release. The main looper is idled after setup() so queued
 * start-up work has run before any view is read.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Started as EditPreviewActivity starts it with all its clips. */
@RunWith(RobolectricTestRunner.class)
public class SightPreviewActivityTest {
    @Test
    public void previewsAllClipsAndSeeks() {
        ArrayList<MediaObject> clips = new ArrayList<MediaObject>();
        clips.add(new ImageObject("/sdcard/a.jpg", 3000, 640, 360));
        clips.add(new VideoObject("/sdcard/b.mp4", 9000, 640, 360));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SightPreviewActivity.class);
        intent.putExtra("extra_media_objects", clips);
        SightPreviewActivity activity = Robolectric.buildActivity(SightPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        EnhancePlaybackView player = (EnhancePlaybackView) activity.findViewById(R.id.epvPreview);
        // The picture's 3000 ms plus the video's 9000 ms give 12000 ms, shown as minutes and
        // seconds: "00:12".
        assertEquals("00:12", ((TextView) activity.findViewById(R.id.tvEditorDuration)).getText().toString());
        assertTrue(player.isPlaying());

        // Drag the progress bar by half its width: playback pauses, seeks 6 s on, resumes.
        int from = ((ProgressBar) activity.findViewById(R.id.pbPreview)).getProgress();
        View bar = activity.findViewById(R.id.progressView);
        long t = SystemClock.uptimeMillis();
        // Every touch is sent at mid-height so it lands inside the bar vertically; only x changes.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        // The move goes from x = 0 to half the width, so it covers half of the 12000 ms total:
        // 6000 ms beyond the progress read before the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        assertFalse(player.isPlaying());
        // The position is checked while the finger is still down, so the seek happens during the
        // move, not only on release.
        assertEquals(from + 6000, player.getCurrentPosition());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        assertTrue(player.isPlaying());
    }
}
