/*
 * Runs the more-themes screen against a server started in the test. After AppConst and
 * ThemeManager are set up, the screen's page must load the theme list with a midstr query. The
 * page's IJSTheme interface is then called to download theme 1, and the wait ends once
 * ThemeManager's midstr lists id 1. ThemeDataManager is reloaded, and its entry 1 is checked for
 * its name and its one music file.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrotia.recruit.Server;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.manager.ThemeManager;
import com.rd.xpkuisdk.theme.manager.ThemeDataManager;
import com.rd.xpkuisdk.theme.model.ThemeEntry;
import com.rd.xpkuisdk.web.IJSTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** More themes: the web page of themes, a download from the stub server, the theme in the list. */
@RunWith(RobolectricTestRunner.class)
public class MoreThemeActivityTest {

    @Test
    public void downloadsAThemeAndUsesIt() {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppConst.init(app, null);
        // ThemeManager is registered before the screen is built; its getMidStr is what the wait
        // below reads.
        ThemeManager.getInstance().register(app);
        MoreThemeActivity activity = Robolectric.buildActivity(MoreThemeActivity.class).setup().get();
        ShadowWebView page = shadowOf(webView(activity.findViewById(R.id.mwebmv_view)));
        assertTrue(page.getLastLoadedUrl().startsWith("http://api.example/openapi/video/themelist?midstr="));

        // What the page's link for theme 1 calls.
        ((IJSTheme) page.getJavascriptInterface("IJSTheme"))
                .DownTheme("1", "", "http://api.example/openapi/video/theme?id=1");
        // The pattern matches 1 only as a whole comma-separated item: "1", "3,1" and "3,1,4"
        // match, while "11" and "12" do not.
        Server.await(() -> ThemeManager.getInstance().getMidStr().matches("(.*,)?1(,.*)?"));
        // When the download ends, the page is sent javascript:downend with the theme's id.
        assertEquals("javascript:downend('1' )", page.getLastLoadedUrl());

        // reload makes the entries take in the newly downloaded theme before they are searched.
        ThemeDataManager.getInstance().reload();
        ThemeEntry theme = null;
        for (ThemeEntry entry : ThemeDataManager.getInstance().getThemeEntries()) {
            if (entry.getId() == 1) theme = entry;
        }
        assertEquals("Spring", theme.getName());
        assertEquals(1, theme.getMediaList().size());
        assertTrue(theme.getMediaList().get(0).getPath().endsWith("/theme/spring/music.mp3"));
    }

    /**
     * Depth-first search for the first WebView at or under view, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
