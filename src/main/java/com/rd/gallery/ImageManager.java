/*
 * Callers build an ImageListParam with the factory methods. makeImageList then runs one MediaStore
 * query on external storage and copies each row into an in-memory MediaImage or MediaVideo,
 * collecting bucket names as it goes. The returned MediaList holds no cursor. An empty list comes
 * back when storage is marked unavailable or the query yields no cursor.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the photos or videos of the MediaStore, all of them or one bucket's.
 */
public class ImageManager {

    /**
     * What makeImageList queries: photos or videos, newest or oldest first, one bucket or all.
     */
    public static class ImageListParam {
        public boolean mStorageAvailable;
        public boolean mVideos;
        public boolean mDescending;
        /**
         * Null lists every bucket. The factories leave it null, so callers set it to narrow the
         * query.
         */
        public String mBucketId;
    }

    /**
     * Newest first by default.
     */
    public static ImageListParam allPhotos(boolean storageAvailable) {
        return allPhotos(storageAvailable, true);
    }

    public static ImageListParam allPhotos(boolean storageAvailable, boolean descending) {
        ImageListParam param = new ImageListParam();
        param.mStorageAvailable = storageAvailable;
        param.mDescending = descending;
        return param;
    }

    /**
     * The same as the photo param with mVideos set, so only the table and the duration column
     * differ.
     */
    public static ImageListParam allVideos(boolean storageAvailable, boolean descending) {
        ImageListParam param = allPhotos(storageAvailable, descending);
        param.mVideos = true;
        return param;
    }

    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        MediaList list = new MediaList();
        // Checked before any query, so the caller decides availability, with hasStorage for one.
        if (!param.mStorageAvailable) {
            return list;
        }
        Uri uri = param.mVideos ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = param.mVideos
                ? new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION }
                : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN };
        // The bucket_id, datetaken and _id column names are shared by the image and video tables,
        // so the Images constants serve both queries.
        String selection = param.mBucketId != null ? MediaStore.Images.Media.BUCKET_ID + " = ?" : null;
        String[] args = param.mBucketId != null ? new String[] { param.mBucketId } : null;
        String order = param.mDescending ? " DESC" : " ASC";
        Cursor c = cr.query(uri, projection, selection, args,
                MediaStore.Images.Media.DATE_TAKEN + order + ", " + MediaStore.Images.Media._ID + order);
        if (c == null) {
            return list;
        }
        // The trailing separator makes ".../DCIM/Camera/a.jpg" count but not ".../DCIMX/a.jpg".
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + File.separator;
        try {
            while (c.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 path, 2 bucket id, 3 bucket name,
                // 4 date, and 5 duration, which only the video projection has.
                MediaImage image = param.mVideos ? new MediaVideo(c.getLong(5)) : new MediaImage();
                image.mId = c.getLong(0);
                image.mDataPath = c.getString(1);
                image.mDateTaken = c.getLong(4);
                list.mImages.add(image);
                String bucketId = c.getString(2);
                // Every row puts its bucket again, so one entry per bucket id remains, with the
                // last row's name.
                list.mBuckets.put(bucketId, c.getString(3));
                if (image.mDataPath != null && image.mDataPath.startsWith(dcim)) {
                    list.mDCIMBuckets.put(bucketId, c.getString(3));
                }
            }
        } finally {
            // Closed even if reading a row throws; the rows read so far are already copied.
            c.close();
        }
        return list;
    }

    private static class MediaList implements IImageList {
        private ArrayList<MediaImage> mImages = new ArrayList<MediaImage>();
        private HashMap<String, String> mBuckets = new HashMap<String, String>();
        private HashMap<String, String> mDCIMBuckets = new HashMap<String, String>();

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public IImage getImageAt(int i) {
            return mImages.get(i);
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            return mBuckets;
        }

        @Override
        public HashMap<String, String> getDCIMBucketIds() {
            return mDCIMBuckets;
        }

        @Override
        public void close() {
            // Only the image list is cleared; the bucket maps keep their entries.
            mImages.clear();
        }
    }

    private static class MediaImage implements IImage {
        long mId;
        String mDataPath;
        long mDateTaken;

        @Override
        public String getDataPath() {
            return mDataPath;
        }

        @Override
        public long getDateTaken() {
            return mDateTaken;
        }

        @Override
        public boolean isValid() {
            // A row whose path is null or no longer names a regular file is invalid.
            return mDataPath != null && new File(mDataPath).isFile();
        }

        /**
         * The path keys the thumbnail caches.
         */
        @Override
        public String toString() {
            return mDataPath;
        }
    }

    private static class MediaVideo extends MediaImage implements IVideo {
        private long mDuration;

        MediaVideo(long duration) {
            mDuration = duration;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public long getDuration() {
            return mDuration;
        }

        @Override
        public Bitmap miniThumbBitmap() {
            // Decodes from the file on every call, and returns null when the platform can't make a
            // thumbnail.
            return ThumbnailUtils.createVideoThumbnail(mDataPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }
    }
}
