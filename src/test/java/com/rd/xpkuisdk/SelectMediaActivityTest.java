/*
 * Fills a media provider with one video and one photo under DCIM/Camera, picks each on its own
 * page of the picker, imports them, and follows the start into the arranging screen. The started
 * intent must list the video first, as a VideoObject, and the photo second, as an ImageObject. The
 * arranging screen built from that intent must show two clips.
 */
package com.rd.xpkuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelrotia.stub.MediaProvider;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Picking media, started as XpkSdk.onXpkVideo starts it (its licence gate refuses here). */
@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {
    /**
     * Creates an empty file of the given name under DCIM/Camera and inserts a row for it into uri,
     * with a fixed date taken of 1000 and a duration of 3000. It returns the file's absolute path,
     * the path the picked media should carry.
     */
    private static String add(Uri uri, String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        // The Camera folder must exist first, since createNewFile throws an IOException when the
        // parent directory is missing.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("datetaken", 1000L);
        v.put("duration", 3000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
        return file.getAbsolutePath();
    }

    /** Runs the main looper, giving the kit's worker thread time, until done holds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; it returns even when the wait runs out, so
        // callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Picks the first video and the first photo (cell 0 is the camera's) and submits. */
    @Test
    public void picksAVideoAndAPhotoIntoTheEditPreview() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String clip = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
        String photo = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg");
        SelectMediaActivity activity = Robolectric.buildActivity(SelectMediaActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // One pass per page fragment. Each grid holds two cells, the camera's cell at 0 and the
        // one inserted item at 1, and cell 1 is clicked.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            GridView grid = (GridView) page.getView().findViewById(R.id.gridVideosSelector);
            // The photo page loads on a worker thread.
            idleUntil(() -> grid.getAdapter().getCount() == 2);
            assertEquals(2, grid.getAdapter().getCount());
            // The view for position 1 is built from the adapter and passed to performItemClick.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        }
        activity.findViewById(R.id.import_btn).performClick();
        // Waits until the picker is finishing after the import click.
        idleUntil(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPreviewActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<MediaObject> media = next.getParcelableArrayListExtra("extra_media_objects");
        assertEquals(2, media.size());
        assertEquals(clip, media.get(0).getPath());
        assertTrue(media.get(0) instanceof VideoObject);
        assertEquals(photo, media.get(1).getPath());
        assertTrue(media.get(1) instanceof ImageObject);

        EditPreviewActivity preview = Robolectric.buildActivity(EditPreviewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // The arranging screen built from the same intent shows both picked items in its clip
        // grid.
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.gridVideosDstArray)).getChildCount());
    }
}
