package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.pelrotia.stub.MediaProvider;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarBaidu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** More music's "my music" page lists the songs the device's media store holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MoreMusicActivityTest {

    @Test
    public void picksALocalSongAndTrimsIt() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        assertTrue(song.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentValues values = new ContentValues();
        values.put("_data", song.getPath());
        values.put("title", "Song");
        values.put("_display_name", "song.mp3");
        values.put("is_music", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        MoreMusicActivity activity = Robolectric.buildActivity(MoreMusicActivity.class).setup().get();
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getCount() < 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            list = (ListView) activity.findViewById(R.id.expandable_mymusic);
        }
        // Headers "built-in" and "local", then the song.
        assertEquals(3, list.getCount());
        shadowOf(list).populateItems();
        View row = list.getChildAt(2);
        list.performItemClick(row, 2, 2);
        ShadowLooper.idleMainLooper();

        ExpRangeSeekBarBaidu range = (ExpRangeSeekBarBaidu) row.findViewById(R.id.mrangseekbar);
        range.setRange(0L, 30000L);
        range.setStartValue(5000L);
        range.setEndValue(20000L);
        row.findViewById(R.id.item_add).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioMusicInfo info = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals(song.getPath(), info.getPath());
        assertEquals(5000, info.getStart());
        assertEquals(20000, info.getEnd());
    }
}
