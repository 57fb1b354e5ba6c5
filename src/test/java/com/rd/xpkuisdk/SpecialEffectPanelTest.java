/*
 * Robolectric tests of SpecialEffectPanel hosted in Host, an EditorHost activity whose
 * EnhanceVideoEditor holds one 10 s video. Caption styles come from the server started by
 * Server.start(). The first test walks one caption through adding, dragging along the
 * ThumbNailLine, restyling through its bubble, layout into SubtitleEffectsObject frames, and
 * deletion. The second test sends two "special_downLoaded" broadcasts and expects a single bubble.
 * Host's position field is the playhead the panel sees: seekTo and setPlayPosition write it,
 * getCurrentPosition and getPlayPosition read it, and the tests also assign it directly to move
 * the cursor.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pelrotia.recruit.Server;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.manager.ResourceCleaner;
import com.rd.xpkuisdk.model.SpecialInfo;
import com.rd.xpkuisdk.model.WordInfo;
import com.rd.xpkuisdk.ui.ThumbNailLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Captions on the effect panel, with styles downloaded from the stub server, over a 10 s clip. */
@RunWith(RobolectricTestRunner.class)
public class SpecialEffectPanelTest {

    @Test
    public void addsMovesRestylesAndDeletesACaption() {
        Server.start();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SpecialEffectPanel panel = host.panel;
        View add = host.findViewById(R.id.add_subtitle);
        GridView grid = (GridView) host.findViewById(R.id.special_style_gridview);
        FrameLayout words = (FrameLayout) host.findViewById(R.id.linear_words);
        panel.enter();
        // 300 ms of main-looper time runs what enter() posts before the style list is awaited.
        idle(300);

        // Entering loads the server's styles; the first tap shows them and adds a caption at the
        // cursor (0 s) in the first style, which is downloaded, then its bubble shows.
        await(() -> grid.getAdapter().getCount() == 2);
        add.performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.special_menu_layout).getVisibility());
        await(() -> words.getChildCount() == 1);
        // With the cursor then moved to 3000 ms, the second tap on add is expected to close the
        // caption begun at 0, giving the 0..3000 span checked below.
        host.findViewById(R.id.save_special).performClick();
        host.position = 3000;
        add.performClick();
        WordInfo word = panel.wordAtTime(1500);
        assertEquals(3000, word.getEndTime());
        // Effect types are compared as the hashCode of the style name, so the first listed style
        // is bubble_red.
        assertEquals("bubble_red".hashCode(), word.getEffectType());
        // With no caption being edited, a tap on the downloaded style changes nothing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("bubble_red".hashCode(), panel.wordAtTime(1500).getEffectType());

        // Dragging its segment a second later moves it to 1..4 s.
        ThumbNailLine line = (ThumbNailLine) host.findViewById(R.id.subline_view);
        int[] range = line.getSegmentRange(word.getId());
        // mid is the segment's centre in pixels. Moving a third of its width on a 3000 ms segment
        // shifts it by 1000 ms, which gives the 1000..4000 span asserted next.
        float mid = (range[0] + range[1]) / 2f;
        touch(line, MotionEvent.ACTION_DOWN, mid, 5);
        touch(line, MotionEvent.ACTION_MOVE, mid + (range[1] - range[0]) / 3f, 5);
        touch(line, MotionEvent.ACTION_UP, mid + (range[1] - range[0]) / 3f, 5);
        idle(300);
        assertEquals(1000, panel.wordAtTime(2000).getStartTime());
        // After the move nothing covers 500 ms, so the lookup there finds no caption.
        assertNull(panel.wordAtTime(500));

        // At 2 s its bubble shows; a tap on it opens the styles, and the second style, once
        // downloaded, becomes its style.
        host.listener.onProgress(2000, 10000);
        await(() -> words.getChildCount() == 1);
        View bubble = words.getChildAt(0);
        // A down and an up at the same point on the bubble act as a tap.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 30);
        touch(bubble, MotionEvent.ACTION_UP, 10, 30);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        View progress = grid.getChildAt(1).findViewById(R.id.ttf_pbar);
        // The style item's progress bar is hidden once its download ends; the extra idle lets the
        // new style apply before saving.
        await(() -> progress.getVisibility() == View.GONE);
        idle(300);
        host.findViewById(R.id.save_special).performClick();
        assertEquals("star_blue".hashCode(), panel.wordAtTime(2000).getEffectType());

        // Laid out on the video, it is the style's two frames in turn over 1..4 s.
        List<SpecialInfo> specials = new ArrayList<>();
        // loadSpecials reports through a callback, so its result is collected into specials and
        // awaited; 640 by 360 are the clip's dimensions.
        panel.loadSpecials(640, 360, specials::addAll);
        await(() -> specials.size() == 1);
        List<SubtitleEffectsObject> effects = specials.get(0).getEffects();
        assertEquals(8, effects.size());
        // The first frame ends 400 ms after the 1000 ms start. The eighth frame is cut at the
        // caption's 4000 ms end, because 8 × 400 from 1000 would reach 4200.
        assertEquals(1400, effects.get(0).getTimelineEnd());
        assertEquals(4000, effects.get(7).getTimelineEnd());

        // Scrolled to 2 s, the delete button removes the caption under the cursor; saving keeps none.
        host.findViewById(R.id.priview_subtitle_line).scrollTo((int) (line.getTotalWidth() / 5), 0);
        host.findViewById(R.id.subtitle_del_item).performClick();
        assertNull(panel.wordAtTime(2000));
        panel.saveEditing();
        // After saveEditing, the word list in the shared ThemeSettings is expected to be empty.
        assertEquals(0, ThemeSettings.getInstance().getWords().size());
    }

    @Test
    public void twoDownloadsOfTheNewCaptionsStyleShowOneBubble() {
        Server.start();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GridView grid = (GridView) host.findViewById(R.id.special_style_gridview);
        FrameLayout words = (FrameLayout) host.findViewById(R.id.linear_words);
        host.panel.enter();
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        host.findViewById(R.id.add_subtitle).performClick();
        // The style tapped twice while it downloads: both downloads report within 100 ms.
        for (int i = 0; i < 2; i++) {
            // Both broadcasts name style position 0 and are sent before the looper is idled, so
            // they reach the receiver registered in Host.onCreate back to back.
            host.sendBroadcast(new Intent("special_downLoaded").putExtra("position", 0));
        }
        idle(300);
        assertEquals(1, words.getChildCount());
    }

    /**
     * Sends one single-pointer event at the current uptime, with down time and event time equal.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Advances the main looper's clock by ms and runs every task due within that time.
     */
    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls the condition, each round advancing the looper 50 ms and sleeping 10 ms of real time
     * so work on other threads can progress too. After 10 s of wall-clock time it throws an
     * AssertionError.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test with an unchecked exception instead of being
                // swallowed.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The editor hub as the panel sees it: one 10 s clip; the position is where it was sought. */
    public static class Host extends Activity implements EditorHost {
        SpecialEffectPanel panel;
        EnhanceVideoEditor editor;
        PlaybackListener listener;
        /**
         * Playhead in milliseconds, shared by the seek and position methods below; it starts at 0.
         */
        int position;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_edit);
            ((com.rd.lib.ui.PreviewFrameLayout) findViewById(R.id.rlPreviewLayout)).setAspectRatio(1.15f);
            AppConst.init(this, null);
            ResourceCleaner.getInstance().register(this);
            editor = new EnhanceVideoEditor(this);
            editor.addMediaObject(new VideoObject("/sdcard/a.mp4", 10000, 640, 360));
            panel = new SpecialEffectPanel(findViewById(R.id.edit_video_special_layout), this,
                    (FrameLayout) findViewById(R.id.linear_words), new SpecialEffectPanel.PanelListener() {
                        public void onRightButtonVisible(boolean visible) {
                        }

                        public void onReload() {
                        }
                    });
            // The panel's own receiver is registered for "special_downLoaded", the action the
            // second test broadcasts directly.
            registerReceiver(panel.specialReceiver, new IntentFilter("special_downLoaded"));
        }

        public EnhanceVideoEditor getEditor() {
            return editor;
        }

        public List<ImageObject> getMediaObjects() {
            // A new empty list on each call, so the panel sees no picture clips from this host.
            return new ArrayList<ImageObject>();
        }

        public boolean isPlaying() {
            // Always false, so the panel always sees playback as paused.
            return false;
        }

        public int getCurrentPosition() {
            return position;
        }

        public int getDuration() {
            // Delegates to the editor holding the single 10000 ms clip.
            return editor.getDuration();
        }

        public int getPlayPosition() {
            return position;
        }

        public void setPlayPosition(int position) {
            this.position = position;
        }

        public void addPlaybackListener(PlaybackListener listener) {
            // Keeps only the latest listener; the first test calls it to push a progress update.
            this.listener = listener;
        }

        public void removePlaybackListener(PlaybackListener listener) {
            this.listener = null;
        }

        public void dismissLoading() {
        }

        public void enterMoreMusic() {
        }

        public void start() {
        }

        public void pause() {
        }

        public void stop() {
        }

        public void seekTo(int position) {
            this.position = position;
        }

        public void setControlsEnabled(boolean enabled) {
        }

        public void refresh(boolean onlySound) {
        }

        public void refreshEffects(boolean wordMode, List<MediaObject> list) {
        }
    }
}
