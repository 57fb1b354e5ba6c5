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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The player XpkSdk.onPlayVideo opens (its licence gate refuses here, so it is started as onPlayVideo starts it). */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Test
    public void playsTheFinishedFileSeeksAndStopsAtTheEnd() throws Exception {
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/resume.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class);
        intent.putExtra("视频路径", path);
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) activity.findViewById(R.id.svpriview);
        ShadowVideoView video = Shadow.extract(videoView);
        assertEquals(path, video.getVideoPath());

        // The platform's player reports the file 65 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.tvEditorDuration)).getText().toString());
        assertTrue(videoView.isPlaying());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbEditor);
        assertEquals(65000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        assertFalse(videoView.isPlaying());
        seek.onProgressChanged(seekBar, 30000, true);
        seek.onStopTrackingTouch(seekBar);
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals("00:30", ((TextView) activity.findViewById(R.id.tvEditorCurrentPos)).getText().toString());
        assertTrue(videoView.isPlaying());

        video.getOnCompletionListener().onCompletion(player);
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(0, seekBar.getProgress());
    }
}
