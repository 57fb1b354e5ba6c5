/*
 * Tests the arranging screen with clips given as the extra_media_objects list, in the way the
 * screens hand clips to each other. A start is caught from the Robolectric shadow, the started
 * screen is built from a parcelled copy of its intent, and its result is fed back through
 * receiveResult. The private videoObs records and the adapter's items are read by reflection to
 * check that each record holds the very clip that is shown. A third test sends a clip and a group
 * through a parcel alone.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.ViewGroup;

import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.MediaObjectGroup;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The arranging screen, started with the extras XpkSdk gives it (its licence gate refuses here). */
@RunWith(RobolectricTestRunner.class)
public class EditPreviewActivityTest {
    /** What the other screen gets: the extras copied through a parcel, as between activities. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start of what was written; without it, createFromParcel would begin
        // reading at the end of the data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Two videos: the second one is cropped, and each clip keeps its own record. */
    @Test
    public void cropsAClipOneToOneAndKeepsTheCrop() {
        ArrayList<MediaObject> media = new ArrayList<MediaObject>();
        media.add(new VideoObject("/sdcard/first.mp4", 5000, 1280, 720));
        media.add(new VideoObject("/sdcard/clip.mp4", 8000, 1280, 720));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPreviewActivity.class)
                .putParcelableArrayListExtra("extra_media_objects", media);
        EditPreviewActivity preview = Robolectric.buildActivity(EditPreviewActivity.class, intent).setup().get();
        // Idles 1100 ms so the screen's delayed start-up work has run before the clip grid is
        // used; child 1 is the second clip, the one the crop button then acts on.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        ((ViewGroup) preview.findViewById(R.id.gridVideosDstArray)).getChildAt(1).performClick();

        preview.findViewById(R.id.preview_crop).performClick();
        // The crop screen is started for a result. The recorded request is kept so the same intent
        // can be passed to receiveResult, which ties the result to that request.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CropVideoActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Built from a parcelled copy, so the cropper works on its own copy of the clip, as in a
        // separate activity, not on the preview's object.
        CropVideoActivity cropper = Robolectric.buildActivity(CropVideoActivity.class, parcelled(crop.intent)).setup().get();
        ShadowLooper.idleMainLooper();
        cropper.findViewById(R.id.ivCropMode1x1).performClick();
        cropper.findViewById(R.id.public_menu_sure).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The cropper's result is parcelled as well, so the preview reads a fresh clip from the
        // parcel rather than the cropper's object.
        shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, parcelled(shadowOf(cropper).getResultIntent()));
        ShadowLooper.idleMainLooper();

        // Cropping again starts from the clip as the edit now holds it.
        preview.findViewById(R.id.preview_crop).performClick();
        VideoObject held = shadowOf(preview).getNextStartedActivity().getParcelableExtra("video_info_key");
        // After both parcel round trips, the held clip keeps the 1:1 crop (280, 0) to (1000, 720)
        // and a speed of 1.
        assertEquals(new Rect(280, 0, 1000, 720), held.getCropRect());
        assertEquals(1f, held.getSpeed(), 0f);
        ArrayList<VideoOb> records = ReflectionHelpers.getField(preview, "videoObs");
        // The first clip's record still holds its own path, so the crop reached only the selected
        // clip's record.
        assertEquals("/sdcard/first.mp4", records.get(0).mediaObject.getPath());
    }

    /** A split's pieces stand where the clip stood, each with its part of the clip. */
    @Test
    public void splitPutsThePiecesInTheClipsPlace() throws Exception {
        ArrayList<MediaObject> media = new ArrayList<MediaObject>();
        media.add(new VideoObject("/sdcard/talk.mp4", 5000, 1280, 720));
        media.add(new VideoObject("/sdcard/walk.mp4", 3000, 1280, 720));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPreviewActivity.class)
                .putParcelableArrayListExtra("extra_media_objects", media);
        EditPreviewActivity preview = Robolectric.buildActivity(EditPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The split's hint was seen before: the button splits at once.
        GuideHelper.init(preview);
        GuideHelper.markSplitShown();
        preview.findViewById(R.id.preview_spilt).performClick();
        TimelineHorizontalScrollView strip = (TimelineHorizontalScrollView) preview.findViewById(R.id.priview_edit_split);
        // Waits up to 200 rounds of 10 ms, about 2 s, for the strip's content to grow wider than
        // the strip, that is, until it can scroll; the sleep gives work off the main thread time
        // between idles.
        for (int i = 0; i < 200 && strip.getChildAt(0).getWidth() <= strip.getWidth(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The preview plays the clip and moves the strip with it: a tap pauses it, then the strip
        // is scrolled to 2 s of its 5.
        if (((EnhancePlaybackView) preview.findViewById(R.id.epvPreview)).isPlaying()) {
            preview.findViewById(R.id.rlPreview).performClick();
        }
        // If unitScale is the strip's span for the clip's 5000 ms, then 2000 ms sits at 2000 *
        // unitScale / 5000; with a unitScale of 1000 that is 400. The (double) cast unboxes the
        // field read by reflection before the int truncation.
        strip.appScrollTo((int) (2000 * (double) ReflectionHelpers.getField(strip, "unitScale") / 5000), false);
        ShadowLooper.idleMainLooper();
        // prepare_split and then split_sure carry out the split at the strip's position; the 300
        // ms of idling lets the list update that follows run.
        preview.findViewById(R.id.prepare_split).performClick();
        preview.findViewById(R.id.split_sure).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // The adapter's items are what the grid shows. assertSame requires each of them to be the
        // same object its videoObs record holds, so the pieces and the records stay in step.
        ArrayList<MediaObject> shown = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(preview, "adapter"), "getItems");
        ArrayList<VideoOb> records = ReflectionHelpers.getField(preview, "videoObs");
        StringBuilder clips = new StringBuilder();
        for (int i = 0; i < shown.size(); i++) {
            MediaObject clip = shown.get(i);
            assertSame(clip, records.get(i).mediaObject);
            // Start and end are divided by 100 with integer division, so 2000 ms reads as 20, and
            // so does anything from 2000 to 2099: the split only has to land within that tenth of
            // a second.
            clips.append(clip.getPath()).append(' ').append(clip.getClipStart() / 100).append('-').append(clip.getClipEnd() / 100).append(' ');
        }
        // talk.mp4 is split at 2 s into 0-2 s and 2-5 s, both in its old first place, and walk.mp4
        // follows unchanged at 0-3 s.
        assertEquals("/sdcard/talk.mp4 0-20 /sdcard/talk.mp4 20-50 /sdcard/walk.mp4 0-30", clips.toString().trim());
    }

    /** What travels between screens keeps a clip's shared frame and a group's children. */
    @Test
    public void aClipAndAGroupKeepTheirPartsThroughAParcel() {
        VideoObject clip = new VideoObject("/sdcard/a.mp4", 8000, 640, 360);
        ArrayList<MediaObject> titles = new ArrayList<>();
        titles.add(new VideoObject("/sdcard/b.mp4", 5000, 640, 360));
        titles.add(new VideoObject("/sdcard/c.mp4", 5000, 640, 360));
        // A clip and a group of two clips travel together in one intent through the parcel helper.
        Intent copy = parcelled(new Intent().putExtra("clip", clip).putExtra("group", new MediaObjectGroup(titles)));
        // The copy keeps the clip's frame key, and the group keeps both of its children.
        assertEquals(clip.getFrameKey(), ((VideoObject) copy.getParcelableExtra("clip")).getFrameKey());
        assertEquals(2, ((MediaObjectGroup) copy.getParcelableExtra("group")).getChildCount());
    }
}
