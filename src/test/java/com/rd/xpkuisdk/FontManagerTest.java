package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelrotia.recruit.Server;
import com.rd.http.MD5;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.manager.FontManager;
import com.rd.xpkuisdk.model.ScannedMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The subtitle fonts the server lists, and the font file the kit keeps under its name. */
@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @Test
    public void listedFontIsUsedFromTheFileKeptUnderItsName() throws Exception {
        Server.start();
        AppConst.init(RuntimeEnvironment.getApplication(), null);
        ArrayList<ScannedMedia> fonts = FontManager.fetchFontList();
        assertEquals("方正卡通", fonts.get(0).title);
        assertNull(fonts.get(0).fontPath);

        // Once its file is kept under the MD5 of its name, the list points at it.
        String path = AppConst.getFontPath(MD5.getMD5("方正卡通"));
        try (InputStream in = new URL("http://api.example/openapi/video/font/fzkatong.ttf").openStream()) {
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
        ScannedMedia font = FontManager.fetchFontList().get(0);
        assertEquals(path, font.fontPath);
        assertNotNull(FontManager.loadTypeface(font.fontPath));
    }
}
