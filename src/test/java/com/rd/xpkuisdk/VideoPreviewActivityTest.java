package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {
    @Test
    public void playerShowsTheVideosLength() throws Exception {
        String path = "/sdcard/resume.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3725500, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("视频路径", path);
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        VideoView video = (VideoView) activity.findViewById(R.id.svpriview);
        shadowOf(video).getOnPreparedListener().onPrepared(player);

        // 1 h 2 min 5.5 s: hours shown, the half second cut.
        assertEquals("1:02:05", ((TextView) activity.findViewById(R.id.tvEditorDuration)).getText().toString());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.tvEditorCurrentPos)).getText().toString());
    }
}
