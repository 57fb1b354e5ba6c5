/*
 * Robolectric tests of VideoEditActivity, the editor hub, which open() launches with a 5 s video,
 * an 8 s video and a picture. The tests cover each tab in turn, export and hand-off to
 * EditPreviewActivity, transitions, filters, the music tab's chosen song, multi-track music,
 * subtitles in a downloaded font, dubbing takes and a cancelled export. Edits pass between tabs
 * through the ThemeSettings singleton, which is why several tests reset it first. Private fields
 * are read with ReflectionHelpers: videoEditor is the exporter created when the title bar's right
 * button exports, and exported() counts its mediaObjects by class. Server.await repeatedly runs a
 * lambda that idles the looper and tests a condition.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrotia.recruit.Server;
import com.rd.http.MD5;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.fragment.AudioInfo2;
import com.rd.xpkuisdk.fragment.FilterFragment;
import com.rd.xpkuisdk.fragment.MusicFragment;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.model.AudioInfo;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.MoreMusicInfo;
import com.rd.xpkuisdk.ui.ExpRangeSeekBarMusic;
import com.rd.xpkuisdk.ui.ThumbNailLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The editor hub, opened as EditPreviewActivity opens it (XpkSdk's licence gate refuses here):
 * two videos and a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    /**
     * Filled by open(), three clips per call; the first test reuses it to start
     * EditPreviewActivity.
     */
    private final ArrayList<ImageObject> clips = new ArrayList<ImageObject>();

    private VideoEditActivity open() throws Exception {
        AppConst.init(RuntimeEnvironment.getApplication(), null);
        // A three-byte file is written so the videos' path exists on disk; both videos share it.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{1, 2, 3});
        out.close();
        clips.add(new VideoObject(video.getPath(), 5000, 640, 360));
        clips.add(new VideoObject(video.getPath(), 8000, 640, 360));
        // The picture is given 0 ms; the duration check below expects the hub to count it as 4000
        // ms.
        clips.add(new ImageObject("/sdcard/a.jpg", 0, 640, 360));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putParcelableArrayListExtra("extra_media_objects", clips);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void everyTabThenExportReachesTheCaller() throws Exception {
        VideoEditActivity activity = open();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.edit_groups);
        // Prepared: 5 s and 8 s of video and 4 s of picture, on the music tab.
        assertEquals(17000, activity.getDuration());
        assertEquals(R.id.rb_music, tabs.getCheckedRadioButtonId());
        // Tabs are visited in this order ending with rb_music, so rb_music is checked again after
        // the loop.
        int[] tabIds = {R.id.rb_filter, R.id.rb_transition, R.id.rb_audio, R.id.rb_word, R.id.rb_special,
                R.id.rb_doodle, R.id.rb_music};
        // Expected text of each tab button and of the title bar, index for index with tabIds.
        String[] titles = {"滤镜", "转场", "配音", "字幕", "特效", "涂鸦", "配乐"};
        for (int i = 0; i < tabIds.length; i++) {
            // Each tab's button says the page it opens.
            assertEquals(titles[i], ((TextView) activity.findViewById(tabIds[i])).getText().toString());
            activity.findViewById(tabIds[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(titles[i], ((TextView) activity.findViewById(R.id.title)).getText().toString());
            // The title bar's confirm leaves a sub-mode for the last main tab.
            activity.findViewById(R.id.right).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(R.id.rb_music, tabs.getCheckedRadioButtonId());

        // With the music tab showing and no sub-mode open, right starts the export; 1500 ms of
        // idle time lets it finish.
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPreviewActivity.class.getName(), result.getComponent().getClassName());
        // The exported path travels in the extra "导出的视频的地址" and names a file that exists.
        assertTrue(new File(result.getStringExtra("导出的视频的地址")).isFile());
        assertTrue(activity.isFinishing());

        // EditPreviewActivity hands the path on to XpkSdk's receiver.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditPreviewActivity.class)
                .putParcelableArrayListExtra("extra_media_objects", clips);
        // newIntent delivers the export result to an already set-up EditPreviewActivity, which is
        // expected to broadcast the path.
        Robolectric.buildActivity(EditPreviewActivity.class, edit).setup().newIntent(result);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier ones may come from elsewhere.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("导出的视频的广播", broadcast.getAction());
        assertEquals(result.getStringExtra("导出的视频的地址"), broadcast.getStringExtra("导出的视频的地址"));
    }

    @Test
    public void aTransitionIsExportedWithEveryClip() throws Exception {
        // Resets the singleton so settings left by another test do not carry over.
        ThemeSettings.getInstance().reset();
        VideoEditActivity activity = open();
        activity.findViewById(R.id.rb_transition).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The slot between the second video and the picture, then "to the left".
        ((LinearLayout) activity.findViewById(R.id.ll_container_layout_id2)).getChildAt(3)
                .findViewById(R.id.iv_horizontal_item_image).performClick();
        ((LinearLayout) activity.findViewById(R.id.ll_container_layout_id)).getChildAt(5).performClick();
        // This right confirms the transition and returns to the main tabs; the next right exports.
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Object exporter = ReflectionHelpers.getField(activity, "videoEditor");
        // Three clips plus the one chosen transition make four entries in the exporter's
        // mediaObjects.
        assertEquals(4, ((SparseArray<?>) ReflectionHelpers.getField(exporter, "mediaObjects")).size());
    }

    private static int filterOf(Object engine) {
        // Reads filterType from the Robolectric shadow of the given editor, i.e. the filter number
        // that engine was set to.
        return ReflectionHelpers.getField(Shadow.extract(engine), "filterType");
    }

    @Test
    public void aFilterReachesThePreviewTheExportAndThePanelAgain() throws Exception {
        VideoEditActivity activity = open();
        activity.findViewById(R.id.rb_filter).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The second group's first filter, 暴走 (number 11).
        View group = ((LinearLayout) ((FilterFragment) ReflectionHelpers.getField(activity, "filterFragment")).getView()
                .findViewById(R.id.ll_container_layout_id)).getChildAt(2);
        group.findViewById(R.id.iv_music_network).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((LinearLayout) group.findViewById(R.id.ll_container_layout_id)).getChildAt(0)
                .findViewById(R.id.iv_item_thubmnail).performClick();
        // Picking the item sets filter 11 on the preview editor at once, before any export.
        assertEquals(11, filterOf(activity.getEditor()));

        // Each tab slides in.
        activity.findViewById(R.id.rb_music).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.rb_filter).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The fragment's view is looked up again after the tab switch, and the chosen filter's
        // selection mark must still be visible.
        group = ((LinearLayout) ((FilterFragment) ReflectionHelpers.getField(activity, "filterFragment")).getView()
                .findViewById(R.id.ll_container_layout_id)).getChildAt(2);
        assertEquals(View.VISIBLE, ((LinearLayout) group.findViewById(R.id.ll_container_layout_id)).getChildAt(0)
                .findViewById(R.id.iv_item_selected).getVisibility());

        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The exporter created by this right click carries the same filter 11.
        assertEquals(11, filterOf(ReflectionHelpers.getField(activity, "videoEditor")));
    }

    private static int exported(VideoEditActivity activity, Class<?> kind) {
        // Counts entries of the exporter's mediaObjects that are instances of kind; the tests use
        // it to count AudioObjects after an export.
        SparseArray<?> media = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "videoEditor"), "mediaObjects");
        int count = 0;
        for (int i = 0; i < media.size(); i++) {
            count += kind.isInstance(media.valueAt(i)) ? 1 : 0;
        }
        return count;
    }

    private static File song(String name) throws Exception {
        // Creates an empty file in the cache directory and registers it with ShadowMediaPlayer as
        // a 20000 ms track with no preparation delay, so a MediaPlayer on that path reports that
        // duration.
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // exists() is checked first, so a second call for the same name in one test still passes.
        assertTrue(song.exists() || song.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return song;
    }

    @Test
    public void aTrimmedSongIsConfirmedWithoutAnExport() throws Exception {
        VideoEditActivity activity = open();
        String song = song("calm.mp3").getPath();
        // What more music hands back.
        activity.onActivityResult(226, Activity.RESULT_OK,
                new Intent().putExtra("musicinfo.....", new AudioMusicInfo(song, "calm", 0, 20000)));
        // Waits until ThemeSettings holds an AudioObject for this song's path.
        Server.await(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            AudioObject audio = ThemeSettings.getInstance().getAudio();
            return audio != null && song.equals(audio.getPath());
        });

        // The song's tick opens its trim bar, and the title bar confirms instead of exporting.
        ((MusicFragment) ReflectionHelpers.getField(activity, "musicFragment")).onSelectClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music_soundtrack_layout).getVisibility());
        // While the trim bar is open, the right button shows no text.
        assertEquals("", ((TextView) activity.findViewById(R.id.right)).getText().toString());
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // videoEditor is still null, so the confirm closed the trim bar without creating an
        // exporter.
        assertNull(ReflectionHelpers.getField(activity, "videoEditor"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_music_soundtrack_layout).getVisibility());
        // Once the trim bar is gone, the right button shows the export string again.
        assertEquals(activity.getString(R.string.export), ((TextView) activity.findViewById(R.id.right)).getText().toString());
    }

    /** Adds a track at the play position on the multi-track timeline, lets it play 1.5 s, and confirms it. */
    private static void addTrack(VideoEditActivity activity, View panel, String song) {
        // The first tap on add_subtitle in the more-music panel starts MoreMusicActivity for a
        // result.
        panel.findViewById(R.id.add_subtitle).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MoreMusicActivity.class.getName(), pick.getComponent().getClassName());
        // receiveResult hands back the song as MoreMusicActivity would, 0..20000 ms under
        // "musicinfo.....", then 1500 ms of looper time pass.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("musicinfo.....", new AudioMusicInfo(song, "beat", 0, 20000)));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Whatever dialog was shown last must have been dismissed by then.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second tap on the same button confirms the track after its 1.5 s of playback.
        panel.findViewById(R.id.add_subtitle).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void twoTracksOnTheMultiTrackTimelineAreDrawnSavedAndExported() throws Exception {
        ThemeSettings.getInstance().reset();
        VideoEditActivity activity = open();
        activity.findViewById(R.id.gotomoremusic).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View panel = ((Fragment) ReflectionHelpers.getField(activity, "moreMusicFragment")).getView();
        String song = song("beat.mp3").getPath();
        addTrack(activity, panel, song);
        addTrack(activity, panel, song);

        // Each track has its own range on the timeline, as drawn.
        List<MoreMusicInfo> tracks = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "moreMusicFragment"), "musicList");
        assertEquals(2, tracks.size());
        for (MoreMusicInfo track : tracks) {
            int start = track.getMediaObject().getTimelineStart(), end = track.getMediaObject().getTimelineEnd();
            // Each track spans more than 1000 and less than 2500 ms, bracketing the 1500 ms it
            // played.
            assertTrue(start + " " + end, end > start + 1000 && end < start + 2500);
        }
        // The second track starts at or after the first one's end, so the two do not overlap.
        assertTrue(tracks.get(1).getMediaObject().getTimelineStart() >= tracks.get(0).getMediaObject().getTimelineEnd());

        // The title bar's confirm saves them and returns to the tabs; the export has them.
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Confirmed tracks are read back from ThemeSettings' music list.
        assertEquals(2, ThemeSettings.getInstance().getMusicList().size());
        assertEquals(R.id.rb_music, ((RadioGroup) activity.findViewById(R.id.edit_groups)).getCheckedRadioButtonId());
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Both tracks reach the exporter as AudioObjects.
        assertEquals(2, exported(activity, AudioObject.class));
    }

    /** A track dragged on the reopened timeline, then left with back: the prompt, and discarding keeps its saved place. */
    @Test
    public void aTrackMovedThenLeftWithBackIsPromptedAndDiscarded() throws Exception {
        ThemeSettings.getInstance().reset();
        VideoEditActivity activity = open();
        activity.findViewById(R.id.gotomoremusic).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        addTrack(activity, ((Fragment) ReflectionHelpers.getField(activity, "moreMusicFragment")).getView(), song("beat.mp3").getPath());
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        MoreMusicInfo saved = ThemeSettings.getInstance().getMusicList().get(0);
        // The saved place is recorded before reopening, to compare with after the discard.
        int start = saved.getAudioInfo().getStart(), end = saved.getAudioInfo().getEnd();

        // Reopened, the track is dragged 2 s later along the timeline.
        activity.findViewById(R.id.gotomoremusic).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ThumbNailLine line = (ThumbNailLine) activity.findViewById(R.id.more_music_view);
        int[] span = line.getSegmentRange(saved.getId());
        // step is 2 × 40 dp in pixels; at the 40 dp per second the test assumes, it moves the
        // track 2000 ms.
        float x = (span[0] + span[1]) / 2f, y = line.getHeight() / 2f, step = 2 * 40 * line.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + step, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + step, y, 0));
        ShadowLooper.idleMainLooper();

        // left is the title bar's back; with an unsaved move it is expected to prompt instead of
        // leaving.
        activity.findViewById(R.id.left).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertEquals("多段配乐有变,是否放弃保存?", shadowOf(prompt).getMessage().toString());
        // The positive button discards the move, so the saved start and end must be unchanged.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AudioInfo kept = ThemeSettings.getInstance().getMusicList().get(0).getAudioInfo();
        assertEquals(start, kept.getStart());
        assertEquals(end, kept.getEnd());
    }

    @Test
    public void aSubtitleInADownloadedFontKeepsThatFont() throws Exception {
        // The server is started before open() so that the subtitle tab's font list comes from it.
        Server.start();
        VideoEditActivity activity = open();
        activity.findViewById(R.id.rb_word).performClick();
        Spinner fonts = (Spinner) activity.findViewById(R.id.subtitle_font);
        Server.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return fonts.getAdapter() != null && fonts.getAdapter().getCount() == 2;
        });
        // The server's 方正卡通 is not on the phone yet: it is downloaded, then written in.
        fonts.setSelection(1);
        // The downloaded font is stored under AppConst's font path for the MD5 of its name;
        // subtitleController's fontPath changes to it once the download ends.
        String kept = AppConst.getFontPath(MD5.getMD5("方正卡通"));
        Object subtitles = ReflectionHelpers.getField(activity, "subtitleController");
        Server.await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return kept.equals(ReflectionHelpers.getField(subtitles, "fontPath"));
        });
        ((EditText) activity.findViewById(R.id.subtitle_text)).setText("Hello");
        activity.findViewById(R.id.subtitle_add_text).performClick();
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        List<?> saved = ReflectionHelpers.getField(subtitles, "saved");
        assertEquals(kept, ReflectionHelpers.getField(saved.get(0), "fontPath"));
        // The file at that path is non-empty, so the download wrote it.
        assertTrue(new File(kept).length() > 0);
    }

    @Test
    public void aDubbingTakeIsKeptAtItsPlaceAndExported() throws Exception {
        ThemeSettings.getInstance().reset();
        VideoEditActivity activity = open();
        activity.findViewById(R.id.rb_audio).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The seek sets where the recording will begin.
        activity.seekTo(3000);
        // 录音, 2 s of the video playing, 停止.
        activity.findViewById(R.id.dubbing_record).performClick();
        // Recording runs through 2000 ms of looper time, so the take is expected to span
        // 3000..5000 within 50 ms.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.dubbing_record).performClick();
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // ThemeSettings keeps one entry per confirmed take.
        List<AudioInfo2> takes = ThemeSettings.getInstance().getAudioInfos();
        assertEquals(1, takes.size());
        assertEquals(3000, takes.get(0).getStartRecordTime());
        assertEquals(5000, takes.get(0).getEndRecordTime(), 50);
        assertEquals(2000, takes.get(0).getAudioObject().getClipDuration(), 50);
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The take is the only AudioObject exported, since ThemeSettings was reset and no song was
        // chosen.
        assertEquals(1, exported(activity, AudioObject.class));
    }

    /** Waits until the music tab, shown again, has listed its songs and chosen one or none. */
    private static AudioObject musicTabReloaded(AudioObject before) throws Exception {
        // Polls by identity until ThemeSettings' audio differs from before, so each reload must
        // produce a new AudioObject, even for the same song, and callers must pass the object from
        // the previous reload.
        Server.await(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return ThemeSettings.getInstance().getAudio() != before;
        });
        return ThemeSettings.getInstance().getAudio();
    }

    @Test
    public void aChosenSongStaysAcrossTabsAndIsExportedBesideATake() throws Exception {
        ThemeSettings.getInstance().reset();
        VideoEditActivity activity = open();
        String song = song("calm.mp3").getPath();
        // A 20000 ms duration is also registered with the metadata retriever shadow, beside the
        // player shadow set up by song().
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        activity.onActivityResult(226, Activity.RESULT_OK,
                new Intent().putExtra("musicinfo.....", new AudioMusicInfo(song, "calm", 0, 20000)));
        // null as before waits for the first song to appear.
        AudioObject chosen = musicTabReloaded(null);
        ((MusicFragment) ReflectionHelpers.getField(activity, "musicFragment")).onSelectClick();
        ShadowLooper.idleMainLooper();
        ExpRangeSeekBarMusic range = (ExpRangeSeekBarMusic) activity.findViewById(R.id.rs_music_track_range_seek_bar);
        // Trims the song to 2000..12000 ms and sets its volume bar to 80 before confirming.
        range.setStartValue(2000L);
        range.setEndValue(12000L);
        ((SeekBar) activity.findViewById(R.id.sb_musictrack_proportion)).setProgress(80);
        activity.findViewById(R.id.right).performClick();
        // Each musicTabReloaded call takes the AudioObject returned by the previous one.
        chosen = musicTabReloaded(chosen);

        // 滤镜 and back, then a confirmed 配音 take, which comes back to the music tab by itself.
        activity.findViewById(R.id.rb_filter).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.rb_music).performClick();
        chosen = musicTabReloaded(chosen);
        activity.findViewById(R.id.rb_audio).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.dubbing_record).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.dubbing_record).performClick();
        activity.findViewById(R.id.right).performClick();
        // Right after the take's confirm, before any idling, the music tab is already the checked
        // one.
        assertEquals(R.id.rb_music, ((RadioGroup) activity.findViewById(R.id.edit_groups)).getCheckedRadioButtonId());
        AudioObject audio = musicTabReloaded(chosen);

        assertEquals(song, audio.getPath());
        // The reloaded song keeps its trim and volume, and the no-music item is not selected.
        assertEquals(2000, audio.getClipStart());
        assertEquals(12000, audio.getClipEnd());
        assertEquals(80, audio.getVolume());
        assertFalse(activity.findViewById(R.id.iv_music_itme_no_music).isSelected());
        activity.findViewById(R.id.right).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The song plus the take give two AudioObjects.
        assertEquals(2, exported(activity, AudioObject.class));
    }

    @Test
    public void cancelledExportLeavesNoFileAndStays() throws Exception {
        VideoEditActivity activity = open();
        activity.findViewById(R.id.right).performClick();
        // Right starts the export and shows its dialog; cancelling that dialog stops the export.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // outputPath is read directly from the activity; no file may remain there.
        assertFalse(new File(activity.outputPath).exists());
        assertFalse(activity.isFinishing());
        // The preview is playing again after the cancel.
        assertTrue(activity.isPlaying());
    }
}
