/*
 * loadImage checks the memory cache first. On a miss it puts into the view an AsyncDrawable
 * holding the loading bitmap and a new BitmapWorkerTask, and runs the task on the thread pool. The
 * task waits while work is paused, tries the disk cache and then processBitmap, stores the result
 * in both cache tiers, and sets it only if the view still points to this task. setPauseWork and
 * setExitTasksEarly steer tasks already running, through mPauseWorkLock. Nothing is cached unless
 * addImageCache is called before loading.
 */
package com.rd.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the main thread, through an ImageCache, sampled down to the
 * requested size. Subclasses say how an item becomes a bitmap (processBitmap); here an Integer is
 * a drawable resource.
 */
public class ImageResizer {
    protected int mImageWidth;
    protected int mImageHeight;
    protected Resources mResources;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    /**
     * Read by worker threads; when it is set they skip decoding, and results are not shown.
     */
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    /**
     * Guards mPauseWork and is the monitor that paused tasks wait on.
     */
    private final Object mPauseWorkLock = new Object();

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mResources = context.getResources();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Shows the item's bitmap from the memory cache, or the loading image while a task makes it.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        // The key is String.valueOf(data), the same key the task stores under; with no cache,
        // every load starts a task.
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(String.valueOf(data)) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Wakes paused tasks so they see the exit flag and finish at once.
        setPauseWork(false);
    }

    /**
     * While paused (a fling), tasks wait before they decode.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Uses notifyAll, because every paused task waits on this monitor.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * The disk cache writes each file as it is added, so there is nothing left to write.
     */
    public void flushCache() {
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    /**
     * Base decoding reads data as a drawable resource id; subclasses that take other data must
     * override this.
     */
    protected Bitmap processBitmap(Object data) {
        return decodeSampledBitmapFromResource(mResources, (Integer) data, mImageWidth, mImageHeight);
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
            int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample factor is known before any pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,
            int reqWidth, int reqHeight, ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * A new bitmap of the requested size, cut from the middle of the source; the source is left
     * for the caller to recycle.
     */
    public static Bitmap extractSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth,
            int reqHeight, ImageCache cache) {
        Bitmap bm = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight);
        // extractThumbnail can return the source itself; an immutable copy is made then, so the
        // result is always a separate bitmap.
        return bm != bitmap ? bm : bitmap.copy(bitmap.getConfig(), false);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // For a 4000×3000 source and a 1000×1000 request, 2 keeps 2000×1500. A factor of 4 would
        // give 1000×750, and 750 is below 1000, so 2 is returned.
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= reqHeight
                && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.data != null && task.data.equals(data)) {
                return false;
            }
            // cancel(true) also interrupts the thread, which ends a paused wait.
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        // The drawable holds its task weakly and the task holds its view weakly, so neither keeps
        // the other alive.
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskReference.get() : null;
    }

    /**
     * One load for one view; its data, through String.valueOf, is also the key in both cache
     * tiers.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private Object data;
        private final WeakReference<ImageView> imageViewReference;

        BitmapWorkerTask(Object data, ImageView imageView) {
            this.data = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            String key = String.valueOf(data);
            synchronized (mPauseWorkLock) {
                // Checking isCancelled here ends the wait once a cancel's interrupt wakes the
                // thread.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            Bitmap bitmap = null;
            // Each tier is tried only while the task is still current for a live view and tasks
            // aren't exiting, so a cancelled or orphaned task does no I/O.
            if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
                    && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(key);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                    && !mExitTasksEarly) {
                bitmap = processBitmap(data);
            }
            // Stored even if the view has moved on, so the next load of this key finds it.
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToCache(key, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = getAttachedImageView();
            // Cancelled or exiting tasks show nothing, leaving the loading image in place.
            if (isCancelled() || mExitTasksEarly) {
                bitmap = null;
            }
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * The view, while it still waits for this task (a reused row may wait for another).
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            // An identity check: the view's current drawable must point back to this very task.
            return this == getBitmapWorkerTask(imageView) ? imageView : null;
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<BitmapWorkerTask>(task);
        }
    }
}
