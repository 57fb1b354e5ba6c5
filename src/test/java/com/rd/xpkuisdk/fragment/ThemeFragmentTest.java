/*
 * Writes a theme folder and registers it through ThemeManager, then opens ThemeFragment in
 * PanelHost and taps the last theme. Each test then checks that the host was refreshed once and
 * that the panel's theme objects hold the song at the config's begin time. The folder holds an
 * empty song file and a JSON config under AppConst's root. ThemeDataManager is reloaded before the
 * panel opens. The song's 10000 ms duration comes from the metadata shadow.
 */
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
        // id 9 is the highest saved in this test, so the theme is listed last.
        File dir = savedTheme("autumn", 9, "a.mp3",
                "{\"theme\": \"Autumn\", \"mid\": {}, \"music\": {\"src\": \"a.mp3\", \"begintime\": 1, \"duration\": 4}}");

        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        ThemeFragment panel = openPanel(host);
        // The panel holds no theme objects before any theme is tapped.
        assertNull(panel.getThemeObjects());

        // The themes follow in the order of their ids; this one's, 9, is the highest.
        clickLastTheme(panel);
        // One tap gives exactly one host refresh.
        assertEquals(1, host.refreshed);
        assertEquals(1, panel.getThemeObjects().size());
        assertEquals(new File(dir, "a.mp3").getPath(), panel.getThemeObjects().get(0).getPath());
        // begintime 1 in the config becomes a clip start of 1000, so the config's times are in
        // seconds.
        assertEquals(1000, panel.getThemeObjects().get(0).getClipStart());
    }

    /** A theme whose config has no "mid" part is listed and applied all the same. */
    @Test
    public void appliesAThemeWithoutAMiddlePart() throws Exception {
        // The config has only theme and music keys; id 10 again puts the theme last.
        File dir = savedTheme("winter", 10, "w.mp3",
                "{\"theme\": \"Winter\", \"music\": {\"src\": \"w.mp3\", \"begintime\": 2, \"duration\": 4}}");

        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        ThemeFragment panel = openPanel(host);
        clickLastTheme(panel);
        assertEquals(1, host.refreshed);
        assertEquals(new File(dir, "w.mp3").getPath(), panel.getThemeObjects().get(0).getPath());
        // begintime 2 gives 2000, the same seconds-to-milliseconds step as above.
        assertEquals(2000, panel.getThemeObjects().get(0).getClipStart());
    }

    /** A downloaded theme as ThemeManager keeps it: its folder with a ten-second song and its config. */
    private static File savedTheme(String name, int id, String song, String config) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppConst is set up before getRootPath is read and before ThemeManager registers with the
        // application.
        AppConst.init(app, null);
        ThemeManager.getInstance().register(app);
        File dir = new File(AppConst.getRootPath(), "theme/" + name);
        // mkdirs returns false when the folder already exists, so each test uses its own theme
        // name.
        assertTrue(dir.mkdirs() && new File(dir, song).createNewFile());
        // The config file is named after the folder.
        Files.write(new File(dir, name + ".json").toPath(), config.getBytes());
        ThemeManager.getInstance().saveTheme(id, dir.getPath(), dir.getPath());
        // The reload follows saveTheme so the data manager lists the new entry when the panel
        // opens.
        ThemeDataManager.getInstance().reload();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(dir, song).getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        return dir;
    }

    /** The panel in its host, once it lists "download", "none" and the themes. */
    private static ThemeFragment openPanel(PanelHost host) {
        ThemeFragment panel = new ThemeFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        LinearLayout row = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        // The row fills asynchronously; three children mean "download", "none" and at least one
        // theme are listed.
        Server.await(() -> row.getChildCount() >= 3);
        return panel;
    }

    private static void clickLastTheme(ThemeFragment panel) {
        LinearLayout row = (LinearLayout) panel.getView().findViewById(R.id.ll_container_layout_id);
        // The last child is the theme with the highest id, given that themes are listed in id
        // order.
        row.getChildAt(row.getChildCount() - 1).findViewById(R.id.iv_item_thubmnail).performClick();
    }
}
