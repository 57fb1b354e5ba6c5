/*
 * Drives two editing screens on Robolectric and reads their result intents. ImageDurationActivity
 * sets a picture's duration from a SeekBar, either for that one picture or as an apply-to-all
 * value. SortMediaActivity reorders the media list and its VideoOb list together. The videoOb
 * helper wraps a MediaObject, passing its clip start and end into all three start/end pairs, with
 * 1f, 0 and null as the remaining arguments.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrangeScreensTest {

    private static VideoOb videoOb(MediaObject object) {
        return new VideoOb(object.getClipStart(), object.getClipEnd(), object.getClipStart(),
                object.getClipEnd(), object.getClipStart(), object.getClipEnd(), object, 1f, 0, null);
    }

    @Test
    public void imageDurationSetsOnePictureOrAll() {
        ImageObject picture = new ImageObject("/sdcard/a.jpg", 3000, 640, 360);
        Intent intent = new Intent().putExtra("video_info_key", videoOb(picture));
        Activity one = Robolectric.buildActivity(ImageDurationActivity.class, intent).setup().get();
        ((SeekBar) one.findViewById(R.id.sbImageDuration)).setProgress(55);
        one.findViewById(R.id.public_menu_sure).performClick();
        // The returned VideoOb has endPos, totalLength and its picture's clip duration all set to
        // 5500.
        VideoOb result = shadowOf(one).getResultIntent().getParcelableExtra("extra_media_objects");
        assertEquals(5500, result.endPos);
        assertEquals(5500, result.totalLength);
        assertEquals(5500, result.mediaObject.getClipDuration());

        // A second screen is built from the same intent with the apply-to-all box checked. Its
        // SeekBar is never moved, yet the asserted apply-to-all value is 5500, the same as the
        // first screen's.
        Activity all = Robolectric.buildActivity(ImageDurationActivity.class, intent).setup().get();
        ((CheckBox) all.findViewById(R.id.cbApplyToAll)).setChecked(true);
        all.findViewById(R.id.public_menu_sure).performClick();
        assertEquals(5500, shadowOf(all).getResultIntent().getIntExtra("extra_media_objects_ext_applytoall", 0));
    }

    @Test
    public void sortMovesAClipInBothLists() {
        ArrayList<MediaObject> media = new ArrayList<MediaObject>();
        media.add(new VideoObject("/sdcard/a.mp4", 8000, 640, 360));
        media.add(new ImageObject("/sdcard/b.jpg", 3000, 640, 360));
        media.add(new ImageObject("/sdcard/c.jpg", 2000, 640, 360));
        ArrayList<VideoOb> obs = new ArrayList<VideoOb>();
        for (MediaObject m : media) {
            obs.add(videoOb(m));
        }
        Intent intent = new Intent().putExtra("sort_media_objects", media).putExtra("sort_mediaob_objects", obs);
        Activity activity = Robolectric.buildActivity(SortMediaActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvSortMedia);
        // Selects row 2 (c.jpg). The first sort_up moves it to 1, the second to 0, and the third
        // leaves it at the top. The result order is c, a, b.
        assertTrue(list.performItemClick(null, 2, 2));
        activity.findViewById(R.id.sort_up).performClick();
        activity.findViewById(R.id.sort_up).performClick();
        activity.findViewById(R.id.sort_up).performClick();
        activity.findViewById(R.id.public_menu_sure).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<MediaObject> sorted = result.getParcelableArrayListExtra("sort_media_objects");
        ArrayList<VideoOb> sortedObs = result.getParcelableArrayListExtra("sort_mediaob_objects");
        assertEquals("/sdcard/c.jpg /sdcard/a.mp4 /sdcard/b.jpg", sorted.get(0).getPath() + " "
                + sorted.get(1).getPath() + " " + sorted.get(2).getPath());
        for (int i = 0; i < 3; i++) {
            // The ids must match index by index, which shows both lists were moved in step.
            assertEquals(sorted.get(i).getId(), sortedObs.get(i).mediaObject.getId());
        }
    }
}
