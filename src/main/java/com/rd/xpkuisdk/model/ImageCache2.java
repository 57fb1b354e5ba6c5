/*
 * Keeps decoded thumbnails in a process-wide memory LRU cache bounded by bytes, and fills
 * ImageViews from it. Resource images are keyed by their id as text, and files by their path
 * joined with the frame time. A cache hit sets the bitmap at once. A miss starts an AsyncTask that
 * decodes off the UI thread, caches the result and then sets it if the view is still reachable.
 * The default thumbnail size is a static pair shared by all tasks; the constructor resets it and
 * setThumbSize changes it, and file loads can override it per call.
 */
package com.rd.xpkuisdk.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpkuisdk.helper.ThumbnailConfig;

import java.lang.ref.WeakReference;

public class ImageCache2 {

    private LruCache<String, Bitmap> memoryCache;
    private Context context;
    /**
     * Static, so setThumbSize changes the size for every later decode; tasks read it when decode
     * runs in the background, not when they are queued.
     */
    private static int thumbWidth = ThumbnailConfig.thumbWidth;
    private static int thumbHeight = ThumbnailConfig.thumbHeight;


    private static ImageCache2 instance;

    /**
     * The first caller's context is stored and used for resource decoding; contexts passed on
     * later calls are ignored.
     */
    public static ImageCache2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache2(context);
        }
        return instance;
    }

    private ImageCache2(Context context) {
        // maxMemory gives the heap limit in bytes, and a quarter of it becomes the cache budget: a
        // 256 MB limit (268435456 bytes) gives 67108864 bytes.
        final int memClass = (int) Runtime.getRuntime().maxMemory();
        Log.d("ImageCacheUtils", memClass + "");
        final int cacheSize = memClass / 4;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed by getByteCount, so the budget counts bitmap bytes, not
                // entries; a 200x200 ARGB_8888 thumbnail weighs 160000.
                return byteCount(key, bitmap);
            }

            protected int byteCount(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getByteCount();
            }

        };
        this.context = context;
        setThumbSize(ThumbnailConfig.thumbWidth, ThumbnailConfig.thumbHeight);
    }

    public void setThumbSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
    }

    @SuppressLint("NewApi")
    private void putBitmap(String path, Bitmap bitmap) {
        // An existing entry under the same key is kept, so when two loads of one image race, the
        // first bitmap to finish stays cached.
        if (getBitmap(path) == null) {
            memoryCache.put(path, bitmap);
        }
    }

    private Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked case: a 2000x1000 image for a 200x100 request has halves 1000 and 500. The loop
        // doubles 1 to 2, 4 and 8, and stops when 1000/8=125 is not above 200, so it decodes at
        // 250x125. An image no larger than the request on both sides keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) > reqWidth
                    && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void loadImage(int resId, ImageView imageView) {
        Log.d("ImageCacheUtils", resId + "");
        // On a miss, the view keeps what it shows until the task finishes, and a failed decode
        // leaves it unchanged.
        Bitmap bitmap = getBitmap(String.valueOf(resId));
        if (bitmap == null) {
            ResourceThumbnailTask task = new ResourceThumbnailTask(imageView);
            task.execute(resId);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void loadImage(String path, ThumbnailOptions options,
                          ImageView imageView) {
        if (options == null) {
            options = new ThumbnailOptions();
        }
        // The caller's options object is modified, so its path ends up as this call's path; null
        // options mean a still image at the default size.
        options.path = path;
        // The key leaves out width and height, so loads of one path and time at different sizes
        // share one entry; path /a.mp4 with time 5000 gives /a.mp45000.
        Bitmap bitmap = getBitmap(path + String.valueOf(options.time));
        if (bitmap == null) {
            FileThumbnailTask task = new FileThumbnailTask(imageView);
            task.execute(options);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    static public class ThumbnailOptions {
        private String path;
        private boolean isVideo;
        private long time;
        private int width;
        private int height;

        /**
         * Width and height stay 0 here, which decode treats as the static default size.
         */
        public ThumbnailOptions(boolean isVideo, long time) {
            this.isVideo = isVideo;
            this.time = time;
        }

        public ThumbnailOptions(int thumbnailWidth, int thumbnailHeight) {
            width = thumbnailWidth;
            height = thumbnailHeight;
        }

        public ThumbnailOptions() {
        }

    }

    class FileThumbnailTask extends AsyncTask<ThumbnailOptions, Void, Bitmap> {
        /**
         * Held weakly, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewRef;
        private String path = null;
        private boolean isVideo = false;
        /**
         * decode fills path and time on the background thread, and showThumbnail reads them on the
         * UI thread to rebuild the cache key. AsyncTask runs onPostExecute after doInBackground,
         * so both are set by then.
         */
        private long time;

        public FileThumbnailTask(ImageView v) {
            imageViewRef = new WeakReference<>(
                    v);
        }

        @Override
        protected Bitmap doInBackground(ThumbnailOptions... params) {
            return decode(params);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected Bitmap decode(ThumbnailOptions... params) {
            ThumbnailOptions options = params[0];
            path = options.path;
            isVideo = options.isVideo;
            time = options.time;
            int width = thumbWidth;
            int height = thumbHeight;
            if (options.width > 0) {
                width = options.width;
            }
            if (options.height > 0) {
                height = options.height;
            }
            if (isVideo) {
                return createVideoThumbnail(path, time, width, height);
            } else {
                // Still images are decoded at full size, then scaled and center-cropped to width
                // by height.
                return ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeFile(path), width, height);
            }

        }

        protected void showThumbnail(Bitmap bitmap) {
            if (imageViewRef != null && bitmap != null) {
                // The bitmap is cached before the view check, so a result still fills the cache
                // after its view is gone.
                putBitmap(path + String.valueOf(time), bitmap);
                final ImageView imageView = imageViewRef
                        .get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        private Bitmap createVideoThumbnail(String filePath, long time,
                                            int width, int height) {
            Bitmap bitmap = null;
            // An empty or null path yields null, which showThumbnail ignores.
            if (!TextUtils.isEmpty(filePath)) {
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                if (!EnhanceVideoEditor.getVideoFrame(filePath, bitmap,
                        (int) Math.max(time, 1000), false)) {
                    bitmap.recycle();
                    bitmap = null;
                }

            }

            return bitmap;
        }
    }

    class ResourceThumbnailTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private int resId = 0;

        public ResourceThumbnailTask(ImageView v) {
            imageViewRef = new WeakReference<>(v);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decode(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected Bitmap decode(Integer... params) {
            resId = params[0];
            return decodeResource(context.getResources(), resId, thumbWidth,
                    thumbHeight);
        }

        protected void showThumbnail(Bitmap bitmap) {
            if (imageViewRef != null && bitmap != null) {
                putBitmap(String.valueOf(resId), bitmap);
                final ImageView imageView = imageViewRef
                        .get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        private Bitmap decodeResource(Resources res, int resId,
                                      int reqWidth, int reqHeight) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the dimensions, so inSampleSize can be chosen before any
            // pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            // OPTIONS_RECYCLE_INPUT frees the sampled bitmap once it is cropped. For example, a
            // resource that decodes to 600x600, requested at 120x120, is sampled by 4 to 150x150
            // and cropped to 120x120.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth,
                    reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bitmap;
        }
    }
}
