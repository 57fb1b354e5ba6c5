package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.widget.LinearLayout;

import com.pelrotia.recruit.Server;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.manager.ThemeManager;
import com.rd.xpkuisdk.theme.manager.ThemeDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The theme panel: "download", "none", then the themes on the device. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFragmentTest {

    @Test
    public void appliesATheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConst.init(app, null);
        ThemeManager.getInstance().register(app);
        File dir = new File(AppConst.getRootPath(), "theme/autumn");
        assertTrue(dir.mkdirs() && new File(dir, "a.mp3").createNewFile());
        Files.write(new File(dir, "autumn.json").toPath(),
                "{\"theme\": \"Autumn\", \"mid\": {}, \"music\": {\"src\": \"a.mp3\", \"begintime\": 1, \"duration\": 4}}".getBytes());
        ThemeManager.getInstance().saveTheme(9, dir.getPath(), dir.getPath());
        ThemeDataManager.getInstance().reload();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(dir, "a.mp3").getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        ThemeFragment panel = new ThemeFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        LinearLayout row = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        Server.await(() -> row.getChildCount() >= 3);
        assertNull(panel.getThemeObjects());

        // The themes follow in the order of their ids; this one's, 9, is the highest.
        row.getChildAt(row.getChildCount() - 1).findViewById(R.id.iv_item_thubmnail).performClick();
        assertEquals(1, host.refreshed);
        assertEquals(1, panel.getThemeObjects().size());
        assertEquals(new File(dir, "a.mp3").getPath(), panel.getThemeObjects().get(0).getPath());
        assertEquals(1000, panel.getThemeObjects().get(0).getClipStart());
    }

    /** A theme whose config has no "mid" part is listed and applied all the same. */
    @Test
    public void appliesAThemeWithoutAMiddlePart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConst.init(app, null);
        ThemeManager.getInstance().register(app);
        File dir = new File(AppConst.getRootPath(), "theme/winter");
        assertTrue(dir.mkdirs() && new File(dir, "w.mp3").createNewFile());
        Files.write(new File(dir, "winter.json").toPath(),
                "{\"theme\": \"Winter\", \"music\": {\"src\": \"w.mp3\", \"begintime\": 2, \"duration\": 4}}".getBytes());
        ThemeManager.getInstance().saveTheme(10, dir.getPath(), dir.getPath());
        ThemeDataManager.getInstance().reload();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(dir, "w.mp3").getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        ThemeFragment panel = new ThemeFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        LinearLayout row = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        Server.await(() -> row.getChildCount() >= 3);

        row.getChildAt(row.getChildCount() - 1).findViewById(R.id.iv_item_thubmnail).performClick();
        assertEquals(1, host.refreshed);
        assertEquals(new File(dir, "w.mp3").getPath(), panel.getThemeObjects().get(0).getPath());
        assertEquals(2000, panel.getThemeObjects().get(0).getClipStart());
    }
}
