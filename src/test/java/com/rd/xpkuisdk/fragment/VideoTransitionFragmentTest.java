package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpkuisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The transition panel, on a host with two clips that keeps what the panel previews. */
@RunWith(RobolectricTestRunner.class)
public class VideoTransitionFragmentTest {

    @Test
    public void setsATransitionBetweenTwoClips() {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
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

    @Test
    public void keepsAStyleSetOnlyOnTheSecondBoundary() {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        host.clips.add(new VideoObject("/sdcard/c.mp4", 4000, 640, 360));
        VideoTransitionFragment panel = new VideoTransitionFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // The slot between the second and third clips, then "to the left"; the first slot stays untouched.
        LinearLayout media = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id2);
        media.getChildAt(3).findViewById(R.id.iv_horizontal_item_image).performClick();
        LinearLayout styles = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        styles.getChildAt(5).performClick();
        panel.save();

        // The panel is shown again, as the editor does when its tab is picked again.
        host.getFragmentManager().beginTransaction().remove(panel).commitNow();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, panel.getTransitions().size());
        assertTrue(panel.getTransitions().get(0) instanceof TransitionLeft);
    }
}
