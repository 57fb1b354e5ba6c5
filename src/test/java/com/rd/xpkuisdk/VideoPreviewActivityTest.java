/*
 * Drives the video preview screen under Robolectric. Each test registers a media length with the
 * shadow player and starts the activity with the file path as an intent extra. It then fires the
 * VideoView's prepared listener by hand, so the screen reads the length from a separately prepared
 * player. The tests check the length and position labels, and the seek bar's pause-seek-resume
 * cycle and rewind on completion.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player XpkSdk.onPlayVideo opens (its licence gate refuses here, so it is started as onPlayVideo starts it). */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    /**
     * Both fields are set by open and read by text and the tests, so open must run before either
     * is used.
     */
    private VideoPreviewActivity activity;
    private MediaPlayer player;

    /** Opens the player on the file and lets the platform's player report it prepared, this long. */
    private VideoView open(String path, int duration) throws Exception {
        // Registers the path with the player shadow, so preparing it succeeds; MediaInfo takes the
        // duration in milliseconds and a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("视频路径", path);
        activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // A separate player is prepared on the same path so the prepared callback receives one
        // that reports the registered length.
        player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = (VideoView) activity.findViewById(R.id.svpriview);
        // Confirms the activity handed the extra's path to the VideoView before the callback is
        // fired.
        assertEquals(path, shadowOf(video).getVideoPath());
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return video;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playerShowsTheVideosLength() throws Exception {
        open("/sdcard/resume.mp4", 3725500);
        // 1 h 2 min 5.5 s: hours shown, the half second cut.
        assertEquals("1:02:05", text(R.id.tvEditorDuration));
        // Under an hour the label has no hours part and pads minutes to two digits, as 00:00 here
        // and 01:05 below.
        assertEquals("00:00", text(R.id.tvEditorCurrentPos));
    }

    @Test
    public void playsTheFinishedFileSeeksAndStopsAtTheEnd() throws Exception {
        VideoView videoView = open("/sdcard/resume.mp4", 65000);
        assertEquals("01:05", text(R.id.tvEditorDuration));
        assertTrue(videoView.isPlaying());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbEditor);
        // The maximum is the duration in milliseconds, so progress maps one to one onto playback
        // positions.
        assertEquals(65000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        assertFalse(videoView.isPlaying());
        // 30000 is reported as a user change; the position is checked only after the touch ends.
        seek.onProgressChanged(seekBar, 30000, true);
        seek.onStopTrackingTouch(seekBar);
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals("00:30", text(R.id.tvEditorCurrentPos));
        assertTrue(videoView.isPlaying());

        // Completion is simulated with the helper's player; both the video and the bar go back to
        // zero.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(0, seekBar.getProgress());
    }
}
