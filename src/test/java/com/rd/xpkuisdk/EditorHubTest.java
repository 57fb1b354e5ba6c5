/*
 * Checks three editor parts without starting the editor screen: a playback view set up as the
 * editor rebuilds its preview, the music history MusicManager keeps, and the clean-up ViewCleaner
 * runs on release. The history test calls AppManager.clear() and MusicManager.init again between
 * the saves and the read, so the history read back is what init loads.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.manager.AppManager;
import com.rd.xpkuisdk.manager.MusicManager;
import com.rd.xpkuisdk.manager.ViewCleaner;
import com.rd.xpkuisdk.model.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The editor hub's parts that run before the whole kit compiles (its licence gate refuses here). */
@RunWith(RobolectricTestRunner.class)
public class EditorHubTest {
    /** As the editor rebuilds its preview: the chosen frame, then the edit's position. */
    @Test
    public void rebuiltPreviewPreparesAtItsPositionInTheChosenFrame() {
        EnhancePlaybackView view = new EnhancePlaybackView(RuntimeEnvironment.getApplication());
        view.addMedia(new VideoObject("/sdcard/b.mp4", 8000, 640, 360));
        // With an aspect ratio of 1, the 640x360 clip is reported as 640x640. The position is set
        // before idling and reads back as 3000 while not playing.
        view.setAspectRatio(1f);
        view.setPosition(3000);
        ShadowLooper.idleMainLooper();
        assertEquals(8000, view.getDuration());
        assertEquals(3000, view.getCurrentPosition());
        assertFalse(view.isPlaying());
        assertEquals(640, view.getVideoWidth());
        assertEquals(640, view.getVideoHeight());
    }

    @Test
    public void musicHistoryIsLatestFirstAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        AppManager.getInstance().clear();
        MusicManager.getInstance().init(context);
        MusicManager.getInstance().saveMusic("/sdcard/a.mp3", "a", 1000);
        MusicManager.getInstance().saveMusic("/sdcard/b.mp3", "b", 2000);
        // Three saves of two paths give two entries. Saving a.mp3 again puts it first as the
        // latest, and b.mp3, with its 2000, comes second.
        MusicManager.getInstance().saveMusic("/sdcard/a.mp3", "a", 1000);
        AppManager.getInstance().clear();
        MusicManager.getInstance().init(context);
        ArrayList<HistoryItem> history = MusicManager.getInstance().getHistory();
        assertEquals(2, history.size());
        assertEquals("/sdcard/a.mp3", history.get(0).getPath());
        assertEquals(2000, history.get(1).getDuration());
    }

    @Test
    public void closingTheEditorDeletesItsDoodlesOnly() throws Exception {
        // AppConst.init with a null second argument gives the cache directory both files are made
        // in; release must then delete doodle_1.png and leave subtitle_0.png.
        AppConst.init(RuntimeEnvironment.getApplication(), null);
        File dir = new File(AppConst.getCacheDir());
        File doodle = new File(dir, "doodle_1.png");
        // Subtitle pictures stay: the edit's settings still play them.
        File other = new File(dir, "subtitle_0.png");
        assertTrue(doodle.createNewFile() && other.createNewFile());
        ViewCleaner.getInstance().release();
        assertFalse(doodle.exists());
        assertTrue(other.exists());
    }
}
