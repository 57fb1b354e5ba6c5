package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The transition panel, on a host with two clips that keeps what the panel previews. */
@RunWith(RobolectricTestRunner.class)
public class VideoTransitionFragmentTest {

    @Test
    public void setsATransitionBetweenTwoClips() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        VideoTransitionFragment panel = new VideoTransitionFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // The slot between the clips, then "none": the two clips' meeting ends, no transition.
        LinearLayout media = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id2);
        media.getChildAt(1).findViewById(R.id.iv_horizontal_item_image).performClick();
        assertEquals(2, host.previewed.size());
        assertEquals(6000, host.previewed.get(0).getClipStart());

        // "To the left" (the list's sixth entry): the preview holds the transition after the clips.
        LinearLayout styles = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        styles.getChildAt(5).performClick();
        assertEquals(3, host.previewed.size());
        assertTrue(host.previewed.get(2) instanceof TransitionLeft);

        panel.save();
        assertEquals(1, panel.getTransitions().size());
        // Leaving the panel previews the whole edit again.
        host.getFragmentManager().beginTransaction().remove(panel).commitNow();
        assertNull(host.previewed);
    }

    public static class Host extends Activity implements EditorHost {
        List<ImageObject> clips = new ArrayList<>();
        List<MediaObject> previewed;

        public Host() {
            clips.add(new VideoObject("/sdcard/a.mp4", 8000, 640, 360));
            clips.add(new VideoObject("/sdcard/b.mp4", 5000, 640, 360));
        }

        public void refreshEffects(boolean wordMode, List<MediaObject> list) {
            previewed = list;
        }

        public List<ImageObject> getMediaObjects() {
            return clips;
        }

        public EnhanceVideoEditor getEditor() {
            return null;
        }

        public boolean isPlaying() {
            return false;
        }

        public int getCurrentPosition() {
            return 0;
        }

        public int getDuration() {
            return 13000;
        }

        public int getPlayPosition() {
            return 0;
        }

        public void setPlayPosition(int position) {
        }

        public void addPlaybackListener(PlaybackListener listener) {
        }

        public void removePlaybackListener(PlaybackListener listener) {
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
        }

        public void setControlsEnabled(boolean enabled) {
        }

        public void refresh(boolean onlySound) {
        }
    }
}
