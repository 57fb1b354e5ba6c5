/*
 * Feeds MusicFragment the result the more-music screen returns. It checks that the picked song
 * becomes the ThemeSettings audio, and that a non-audio file raises a toast without replacing it.
 * It also checks that exiting stores the trim range and volume from the soundtrack controls. The
 * song is an empty file whose 30000 ms length comes from the metadata and player shadows.
 */
package com.rd.xpkuisdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.SeekBar;

import com.pelrotia.recruit.Server;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ThemeSettings;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The music panel: a song picked on the more music screen becomes the soundtrack. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

    @Test
    public void picksASongTrimsItAndSetsItsVolume() throws Exception {
        PanelHost host = Robolectric.buildActivity(PanelHost.class).setup().get();
        File song = new File(host.getCacheDir(), "song.mp3");
        // The file must exist but may be empty, because both shadows registered below supply its
        // duration.
        assertTrue(song.createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        View soundtrack = host.getLayoutInflater().inflate(R.layout.activity_video_edit, null)
                .findViewById(R.id.rl_music_soundtrack_layout);
        MusicFragment panel = new MusicFragment();
        panel.setSoundtrackLayout(soundtrack);
        // commitNow attaches the panel before the result is delivered below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();

        // What more music hands back (VideoEditActivity passes its result on).
        panel.onActivityResult(226, Activity.RESULT_OK,
                new Intent().putExtra("musicinfo.....", new AudioMusicInfo(song.getPath(), "Song", 0, 30000)));
        // The history loads on a thread; the panel selects the song 200 ms after it is listed.
        Server.await(() -> {
            // Each poll advances the main looper by 250 ms, past the 200 ms selection delay, until
            // the audio path matches the song.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            AudioObject audio = ThemeSettings.getInstance().getAudio();
            return audio != null && song.getPath().equals(audio.getPath());
        });

        // A file that is no music is refused, and the song stays the soundtrack.
        File notes = new File(host.getCacheDir(), "notes.txt");
        assertTrue(notes.createNewFile());
        // Same request code and extra key as before, but a text file with a zero duration.
        panel.onActivityResult(226, Activity.RESULT_OK,
                new Intent().putExtra("musicinfo.....", new AudioMusicInfo(notes.getPath(), "Notes", 0, 0)));
        Server.await(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            // A toast is the sign of refusal checked here; that the song stayed is checked after
            // exit.
            return ShadowToast.getLatestToast() != null;
        });

        panel.onSelectClick();
        ExpRangeSeekBarMusic range = (ExpRangeSeekBarMusic) soundtrack.findViewById(R.id.rs_music_track_range_seek_bar);
        // The range is set before the handles, so 5000 and 20000 fall inside 0 to 30000.
        range.setRange(0L, 30000L);
        range.setStartValue(5000L);
        range.setEndValue(20000L);
        ((SeekBar) soundtrack.findViewById(R.id.sb_musictrack_proportion)).setProgress(80);
        // exit(true) returns true here and writes the controls' values to the ThemeSettings audio.
        assertTrue(panel.exit(true));

        AudioObject audio = ThemeSettings.getInstance().getAudio();
        assertEquals(song.getPath(), audio.getPath());
        // The clip bounds are the handle positions in milliseconds, unchanged.
        assertEquals(5000, audio.getClipStart());
        assertEquals(20000, audio.getClipEnd());
        assertEquals(80, audio.getVolume());
    }
}
