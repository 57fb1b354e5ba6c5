/*
 * Drives the more-music screen in two ways. The local test inserts one 30 s music row with its
 * file and player info, waits for the list, opens the song, sets a 5-20 s trim and adds it. The
 * web test opens the web tab, calls the pages' JavaScript interfaces as their links would, and
 * waits for the download to finish the screen. Both tests read the result from the musicinfo.....
 * extra as an AudioMusicInfo.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.recruit.Server;
import com.pelrotia.stub.MediaProvider;
import com.rd.http.MD5;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;
import com.rd.xpkuisdk.web.IJSSinger;
import com.rd.xpkuisdk.web.IJSWebMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** More music: the songs the device's media store holds, and the web music's songs. */
@RunWith(RobolectricTestRunner.class)
public class MoreMusicActivityTest {

    @Test
    public void picksALocalSongAndTrimsIt() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        assertTrue(song.createNewFile());
        // The song file is empty, so ShadowMediaPlayer is given its duration, 30000 ms, with no
        // preparation delay, for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registers the test's MediaProvider under the media authority, the one MediaStore URIs
        // use, so the insert below and the screen's queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put("_data", song.getPath());
        values.put("title", "Song");
        values.put("_display_name", "song.mp3");
        values.put("duration", 30000);
        // is_music is the MediaStore column that marks a row as music.
        values.put("is_music", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        MoreMusicActivity activity = Robolectric.buildActivity(MoreMusicActivity.class).setup().get();
        ListView list = null;
        // Polls up to 50 times at 100 ms, about 5 s, finding the list again each round, until it
        // has three rows.
        for (int i = 0; i < 50 && (list == null || list.getCount() < 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            list = (ListView) activity.findViewById(R.id.expandable_mymusic);
        }
        // Headers "built-in" and "local", then the song.
        assertEquals(3, list.getCount());
        // populateItems builds the list's rows as child views, so row 2 can be read and clicked.
        shadowOf(list).populateItems();
        View row = list.getChildAt(2);
        // The duration of 30000 ms is shown as 00:30, minutes and seconds.
        assertEquals("song.mp3 00:30", ((TextView) row.findViewById(R.id.songname)).getText() + " "
                + ((TextView) row.findViewById(R.id.duration)).getText());
        // The row's trim bar and add button are then found inside that same row.
        list.performItemClick(row, 2, 2);
        ShadowLooper.idleMainLooper();

        ExpRangeSeekBarBaidu range = (ExpRangeSeekBarBaidu) row.findViewById(R.id.mrangseekbar);
        // The trim bar spans 0 to 30000 ms and is set to 5000-20000 ms, which the result carries
        // as its start and end.
        range.setRange(0L, 30000L);
        range.setStartValue(5000L);
        range.setEndValue(20000L);
        row.findViewById(R.id.item_add).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals(song.getPath(), info.getPath());
        assertEquals("song.mp3", info.getName());
        assertEquals(5000, info.getStart());
        assertEquals(20000, info.getEnd());
    }

    @Test
    public void downloadsASongFromTheWebPageAndUsesIt() {
        Server.start();
        String url = "http://api.example/openapi/video/song?id=7";
        // The download is saved at TempDownLoad/ plus the MD5 of the url plus _.mp3, under
        // external storage. Its duration is registered for that path, so the result can carry an
        // end of 30000.
        String local = new File(Environment.getExternalStorageDirectory(), "TempDownLoad/" + MD5.getMD5(url) + "_.mp3").getPath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(local), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        Intent web = new Intent(RuntimeEnvironment.getApplication(), MoreMusicActivity.class).putExtra("type", 1);
        MoreMusicActivity activity = Robolectric.buildActivity(MoreMusicActivity.class, web).setup().get();
        // The WebView is found inside the tab's view; the singer page loads the singerlist address
        // first.
        ShadowWebView singers = shadowOf(webView(activity.findViewById(R.id.mwebmusic_view)));
        assertEquals("http://api.example/openapi/video/singerlist", singers.getLastLoadedUrl());

        // What the pages' links call: the singer Lin, then the download of the song 7.
        ((IJSWebMusic) singers.getJavascriptInterface("IJSWebMusic")).PersonalMusic("http://api.example/openapi/video/singer?name=Lin");
        ShadowLooper.idleMainLooper();
        ShadowWebView songs = shadowOf(webView(activity.findViewById(R.id.mwebview_singer)));
        ((IJSSinger) songs.getJavascriptInterface("IJSSinger")).DowningMusic(url, "7", 4096, "Morning", "Lin");
        Server.await(activity::isFinishing);

        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals(local, info.getPath());
        assertEquals(30000, info.getEnd());
        // The saved file is 4096 bytes, the size passed to DowningMusic.
        assertEquals(4096, new File(local).length());
    }

    /**
     * Depth-first search for the first WebView at or under view, taking children in order. It
     * returns null when there is none, as for any view that is neither a WebView nor a ViewGroup.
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
