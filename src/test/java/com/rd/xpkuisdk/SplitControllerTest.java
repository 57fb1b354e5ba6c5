/*
 * Robolectric test of SplitController inside the edit-preview layout, run under a plain
 * Application. The Callback records split, done and cancel reports as strings in events, writing
 * each clip list as its clipStart-clipEnd ranges. The test asserts those strings in order: a
 * split, a delete by dragging a piece onto the trash view, a refused delete of the last piece
 * shown as a toast, and the final done.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.ui.DraggedView;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplitControllerTest {
    /**
     * Reports in arrival order; index 0 is the split, 1 the delete and 2 the done.
     */
    private final List<String> events = new ArrayList<String>();

    private final SplitController.Callback callback = new SplitController.Callback() {
        public void onSplitCancel() { events.add("cancel"); }
        public void onSplitSeek(int position) { }
        public void onSplitStart(ArrayList<VideoObject> videos, int at) { events.add("split " + ranges(videos)); }
        public void onSplitDone(ArrayList<VideoObject> videos) { events.add("done " + ranges(videos)); }
        public void onSplitStop() { }
        public void onSplitPaused(int at) { }
        public void onSplitProgress(int at) { }
    };

    /**
     * Joins each clip's clipStart-clipEnd with spaces, e.g. "1000-4000 4000-8000"; the test later
     * splits this on spaces and dashes.
     */
    private static String ranges(ArrayList<VideoObject> videos) {
        StringBuilder b = new StringBuilder();
        for (VideoObject v : videos) {
            b.append(v.getClipStart()).append('-').append(v.getClipEnd()).append(' ');
        }
        return b.toString().trim();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        // The event goes back to the pool once it has been dispatched.
        e.recycle();
    }

    @Test
    public void splitsAVideoDeletesAPieceAndKeepsTheLast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_edit_preview);
        ((PreviewFrameLayout) activity.findViewById(R.id.rlPreview)).setAspectRatio(1.15f);
        View root = activity.findViewById(R.id.mroot_priview_layout);
        SplitController controller = new SplitController(activity, root, callback);
        // The arrange screen sends its dragged-view drops to the split panel while it splits.
        ((DraggedView) root.findViewById(R.id.dragged_info_trash_View)).setActive(true);

        // Trimmed to 1-8 s and played at twice its speed: 3.5 s on the strip.
        VideoObject video = new VideoObject("/sdcard/a.mp4", 8000, 640, 360);
        video.setClipRange(1000, 8000);
        video.setSpeed(2f);
        controller.setSource(new VideoOb(0, 8000, 0, 8000, 0, 8000, video, 1f, 0, null));
        TimelineHorizontalScrollView timeline = (TimelineHorizontalScrollView) root.findViewById(R.id.priview_edit_split);
        // Waits up to 200 rounds of 10 ms until the content inside the scroll view is wider than
        // the view itself, so the strip is laid out before the cursor moves.
        for (int i = 0; i < 200 && timeline.getChildAt(0).getWidth() <= timeline.getWidth(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // The cursor at about 1.5 s (a pixel of the strip's): "split" cuts the clip twice as far into it.
        timeline.setProgress(1500);
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.prepare_split).performClick();
        // events.get(0) reads "split 1000-C C-8000". Splitting on spaces and dashes gives split,
        // 1000, C, C, 8000, so index 2 is the cut C.
        int cut = Integer.parseInt(events.get(0).split("[ -]")[2]);
        // 1500 ms on the strip at speed 2 is 3000 ms of source after the 1000 ms trim start, so
        // the cut is expected near 4000, within 50.
        assertEquals(4000, cut, 50);
        assertEquals("split 1000-" + cut + " " + cut + "-8000", events.get(0));

        // A long press on the first piece drags it; dropped on the trash above, it goes.
        int x = timeline.getHalfParentWidth() - 5;
        touch(timeline, MotionEvent.ACTION_DOWN, x, 5);
        // A second of idle time passes the platform long-press delay, so the drag has begun before
        // the move.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The move and the up go to the root view at y 0, up where the trash view sits.
        touch(root, MotionEvent.ACTION_MOVE, x, 0);
        touch(root, MotionEvent.ACTION_UP, x, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("split " + cut + "-8000", events.get(1));

        // The last piece can't be deleted.
        touch(timeline, MotionEvent.ACTION_UP, x, 5);
        touch(timeline, MotionEvent.ACTION_DOWN, x, 5);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.last_split_cannt_del), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.split_sure).performClick();
        // Confirming reports the one piece that remains.
        assertEquals("done " + cut + "-8000", events.get(2));
    }
}
