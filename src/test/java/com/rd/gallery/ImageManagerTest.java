/*
 * Tests ImageManager's photo and video lists against a stub media provider registered under the
 * "media" authority. The add helper creates an empty file and inserts a row with its path, date
 * taken and duration into the images or videos table. It returns the absolute path, which the test
 * later compares with getDataPath. The test adds two photos in two folders and one video. It then
 * checks the order, the bucket maps, filtering to one bucket and the video's fields.
 */
package com.rd.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrotia.stub.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    /**
     * The resolver is taken when the test instance is built. The provider is registered later but
     * before any insert or query.
     */
    private ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private String add(boolean video, File dir, String name, long taken) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("datetaken", taken);
        // Every row gets a 3000 ms duration, but only the video's getDuration is checked.
        v.put("duration", 3000);
        cr.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getAbsolutePath();
    }

    @Test
    public void listsBucketsAndTheirMedia() throws Exception {
        // This must run before add inserts rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Shots");
        String older = add(false, camera, "a.jpg", 1000);
        String newer = add(false, shots, "b.jpg", 2000);
        String clip = add(true, camera, "c.mp4", 1500);

        // The video is left out, so two photos remain, newest first: b.jpg (taken at 2000) comes
        // before a.jpg (taken at 1000).
        IImageList all = ImageManager.makeImageList(cr, ImageManager.allPhotos(true, true));
        assertEquals(2, all.getCount());
        assertEquals(newer, all.getImageAt(0).getDataPath());
        assertEquals(older, all.getImageAt(1).getDataPath());
        assertTrue(all.getImageAt(1).isValid());
        HashMap<String, String> buckets = all.getBucketIds();
        // One bucket each for DCIM/Camera and Pictures/Shots. Only Camera is among the DCIM
        // buckets.
        assertEquals(2, buckets.size());
        assertEquals("[Camera]", all.getDCIMBucketIds().values().toString());

        ImageManager.ImageListParam ip = ImageManager.allPhotos(true);
        // getBucketIds maps an id to a folder name. The id whose name is "Shots" goes into
        // mBucketId, so the list holds only that folder's photo.
        for (String id : buckets.keySet()) {
            if (buckets.get(id).equals("Shots")) ip.mBucketId = id;
        }
        IImageList one = ImageManager.makeImageList(cr, ip);
        assertEquals(1, one.getCount());
        assertEquals(newer, one.getImageAt(0).getDataPath());

        IImageList videos = ImageManager.makeImageList(cr, ImageManager.allVideos(true, true));
        assertEquals(1, videos.getCount());
        IVideo video = (IVideo) videos.getImageAt(0);
        assertEquals(clip, video.getDataPath());
        assertEquals(3000, video.getDuration());
        assertTrue(video.getId() > 0);

        // With its first argument false, allVideos gives an empty list here, even though one video
        // exists.
        assertEquals(0, ImageManager.makeImageList(cr, ImageManager.allVideos(false, true)).getCount());
    }
}
