package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.DecodeParams;
import com.rd.xpk.editor.modal.EncodeParams;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.VideoInfo;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.util.MiscUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EnhanceVideoEditor {


    private SparseArray<MediaObject> mediaObjects;
    private long m_lNativeContext;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;

    private OnSaveListener saveListener;
    private OnProgressListener progressListener;
    private OnInfoListener infoListener;
    private MessageHandler handler;


    private int videoWidth = 640;
    private int videoHeight = 360;
    private boolean snapshotTaken = false;

    private Context context;
    private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelSave();
        }
    };
    private Bitmap bitmap;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private Rect rect = new Rect();
    private double ratio;

    public EnhanceVideoEditor(Context context) {
        this.context = context;
        mediaObjects = new SparseArray<MediaObject>();
        initHandler();
    }

    /**
     * Returns the duration in milliseconds, or -1 if any metadata is missing or unparsable,
     * because parseInt throws and the exception is swallowed. The retriever is released on every
     * path.
     */
    private static int readDuration(String path, EncodeParams options) throws IOException {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            if (options != null) {
                options.setPreset(Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                // When rotation is not a multiple of 180, the width and height keys are swapped so
                // the size is the displayed one. For example, 1920x1080 stored with rotation 90
                // becomes 1080x1920.
                boolean bSwapSize = options.getPreset() % 180 != 0;
                int videoWidth = Integer.parseInt(retr.extractMetadata(bSwapSize ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(retr.extractMetadata(!bSwapSize ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                // True only when the container reports an audio track as "yes".
                options.setFlag("yes".equals(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));

                options.setSize(videoWidth, videoHeight);
            }
            return Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        } finally {
            retr.release();
        }
        return -1;
    }

    /**
     * Tries the platform retriever first and falls back to the native probe only when it fails.
     * Returns 0 if anything throws. The timer is ended on every path.
     */
    public static int getMediaInfo(String path, EncodeParams options, DecodeParams info) {
        MiscUtils.startTimer();
        int ret;
        try {
            ret = readDuration(path, options);
            if (ret == -1) {

                // The native probe needs arrays even when the caller passed no params, so
                // throwaway objects are created.
                if (options == null) {
                    options = new EncodeParams();
                }
                if (info == null) {
                    info = new DecodeParams();
                }


                ret = native_getMediaInfo(path, options.toIntArray(), info.toArray());
            }

            // Applied only outside debuggable builds, and only to params the caller supplied.
            if (options != null && !MiscUtils.isDebuggable()) {
                options.setExtraOption(1200000);
            }

        } catch (Exception e) {
            return 0;
        } finally {
            MiscUtils.endTimer("EnhanceVideoEditor", "getMediaInfo");
        }


        return ret;
    }

    /**
     * Keeps a single decoded bitmap per editor. The previous one is recycled first, so a bitmap
     * returned by an earlier call is invalid once this runs again. Synchronized with decodeBounds
     * and releaseBitmap because they share decodeOptions and the bitmap field.
     */
    private synchronized Bitmap decodeBitmap(int w, int h, String path) {
        releaseBitmap();

        if (w <= 0 || h <= 0) {
            w = videoWidth;
            h = videoHeight;
        }
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        int ratio = MiscUtils.calculateInSampleSize(decodeOptions, w, h);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = ratio;
        bitmap = BitmapFactory.decodeFile(path, decodeOptions);

        return bitmap;
    }


    /**
     * Reuses one Rect. Left/top hold the sampled size and right/bottom hold the full size; for
     * example, a 4000x3000 image with sample size 4 gives (1000, 750, 4000, 3000). Callers must
     * read it before the next call. Returns null when the file's bounds cannot be decoded.
     */
    private synchronized Rect decodeBounds(String path, int w, int h) {
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        if (decodeOptions.outWidth > 0 && decodeOptions.outHeight > 0) {

            if (w <= 0 || h <= 0) {
                w = videoWidth;
                h = videoHeight;
            }

            int ratio = MiscUtils.calculateInSampleSize(decodeOptions, w, h);
            w = decodeOptions.outWidth / ratio;
            h = decodeOptions.outHeight / ratio;
            rect.set(w, h, decodeOptions.outWidth, decodeOptions.outHeight);

            return rect;
        }

        return null;
    }

    /**
     * Picks the object type by substring of the MIME type. Returns null for other types and for
     * images whose bounds cannot be read.
     */
    public static MediaObject createMediaObject(String path) {
        MediaObject object = null;
        String type = MiscUtils.getMimeType(path);

        if (type.indexOf("video") >= 0) {
            EncodeParams options = new EncodeParams();

            int duration = getMediaInfo(path, options, null);

            object = new VideoObject(path, duration, options.getWidth(), options.getHeight());
        } else if (type.indexOf("audio") >= 0) {
            int duration = getMediaInfo(path, null, null);

            object = new AudioObject(path, duration);

        } else if (type.indexOf("image") >= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {

                object = new ImageObject(path, 0, options.outWidth, options.outHeight);
                ImageObject io = (ImageObject) object;
                // Only the three plain rotations are mapped. Any other EXIF orientation, including
                // mirrored ones, gives 0. On an IOException the rotation is left as constructed.
                try {
                    int rotateValue = 0;
                    ExifInterface exif = new ExifInterface(path);

                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateValue = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateValue = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateValue = 270;
                            break;
                    }

                    io.setRotation(rotateValue);
                } catch (IOException e) {

                }
            }


        }
        return object;
    }


    /**
     * Computes the output size from the given aspect ratio; a ratio of 0 or less
     * derives it from the video and image objects added so far.
     */
    private void updateVideoSize(float ratio) {

        // Mixing landscape with portrait, or any square item, forces a square output (ratio 1).
        // Blend and subtitle objects do not take part.
        if (ratio <= 0) {
            ratio = 0;
            int imageCount = 0;
            for (int i = 0; i < mediaObjects.size(); i++) {
                MediaObject object = mediaObjects.valueAt(i);
                if (object instanceof VideoObject || (object instanceof ImageObject && ((!(object instanceof BlendVideoObject)) && !(object instanceof SubtitleEffectsObject)))) {
                    ImageObject image = (ImageObject) object;
                    imageCount++;
                    if (ratio == 0) {
                        ratio = image.getAspectRatio();
                    } else if (ratio == 1 || image.getAspectRatio() == 1 || (ratio > 1 && image.getAspectRatio() < 1) || (ratio < 1 && image.getAspectRatio() > 1)) {
                        ratio = 1;
                        break;
                    }
                }
            }
            // Several items sharing one orientation snap to 16:9 or 9:16. A single item keeps its
            // own ratio.
            if (imageCount > 1 && ratio != 1) {
                if (ratio > 1) {
                    ratio = 1.7777778F;
                } else {
                    ratio = 0.5625F;
                }
            }
        }
        // Kept for native_setSaveParam.
        this.ratio = ratio;
        // Landscape output is 640 wide, with the height rounded up to a multiple of 16. Exact 16:9
        // only needs an even height: 640 / 1.7777778 = 360. For 3:2, 426 rounds up to 432.
        if (ratio >= 1) {
            videoWidth = 640;
            videoHeight = (int) (640.0F / ratio);
            if (ratio == 1.7777778F) {
                if (videoHeight % 2 != 0) {
                    videoHeight += (2 - videoHeight % 2);
                }
            } else {
                if (videoHeight % 16 != 0) {
                    videoHeight += (16 - videoHeight % 16);
                }
            }
        } else {
            // Portrait output is 640 high, with the width rounded up to a multiple of 16. For
            // 9:16, 0.5625 * 640 = 360, which rounds up to 368.
            videoHeight = 640;
            videoWidth = (int) (ratio * videoHeight);
            if (videoWidth % 16 != 0) {
                videoWidth += 16 - videoWidth % 16;
            }
        }
        // Every object gets the new size, so adding objects after sizing needs another size
        // update.
        for (int i = 0; i < mediaObjects.size(); i++) {
            mediaObjects.valueAt(i).setOutputSize(videoWidth, videoHeight);
        }
    }

    public static void init(Context context, String packageName, String appKey, String workPath, String id) {
        String[] info = {packageName, workPath, context.getPackageName() + "-" + appKey, MiscUtils.getDeviceId(context), id};
        native_init(MiscUtils.isNativeDebug(), MiscUtils.getProviderString(), info, context.getAssets());
        ExSurfaceTexture.native_init();
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sortMediaObjects(List<MediaObject> mediaObjects) {
        // Only MediaObjectList instances with two or more items are sorted, using the list itself
        // as the comparator (by state). Any other list is left as is.
        if (mediaObjects.size() > 1 && mediaObjects instanceof EnhanceVideoEditor.MediaObjectList) {
            EnhanceVideoEditor.MediaObjectList list = (EnhanceVideoEditor.MediaObjectList) mediaObjects;
            Collections.sort(mediaObjects, list);
        }

    }


    public static boolean getSnapshot(String sourceFile, Bitmap decodeFrame, int flag, boolean chromakey) {
        return native_getSnapshot(sourceFile, decodeFrame, flag, chromakey) >= 0;
    }


    private void initHandler() {


        // Events are delivered on the constructing thread's looper if it has one, otherwise on the
        // main looper. With neither, native events are dropped.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new MessageHandler(this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                handler = new MessageHandler(this, looper);
            } else {
                handler = null;
            }
        }

        // The native side gets only a weak reference, so it does not keep the editor alive.
        // postEventFromNative resolves it.
        native_setup(new WeakReference<EnhanceVideoEditor>(this), context.getAssets());
    }


    /** The media object for a file, as createMediaObject. */
    public static MediaObject load(String path) {
        return createMediaObject(path);
    }

    public static MediaObject createAudioObject(String path) {
        return createMediaObject(path);
    }

    /** The media info of a file, as getMediaInfo; its duration in ms, 0 or less when unknown. */
    public static int probe(String path, EncodeParams options, VideoInfo info) {
        return getMediaInfo(path, options, info);
    }

    /** A frame of a video file at time ms, as getSnapshot. */
    public static boolean getVideoFrame(String path, Bitmap output, int time, boolean chromakey) {
        return getSnapshot(path, output, time, chromakey);
    }

    public boolean addMediaObject(MediaObject mediaObject) {
        return addDataSource(mediaObject);
    }

    public boolean addVideo(VideoObject video) {
        return addDataSource(video);
    }

    public boolean build(boolean triangleVertex) {
        return prepare(triangleVertex);
    }

    /** The frame at time ms, as takeSnapshot. */
    public boolean getFrame(int time, Bitmap output) {
        return takeSnapshot(time, output);
    }

    public boolean captureFrame(int time, Bitmap output) {
        return takeSnapshot(time, output);
    }

    int getVideoWidth() {
        return videoWidth;
    }

    int getVideoHeight() {
        return videoHeight;
    }

    public static List<MediaObject> newMediaObjectList() {
        return new MediaObjectList();
    }

    private synchronized void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private native int native_addAudioSource(MediaObject data, boolean append);

    private native int native_addDataSource(MediaObject data);

    private native int native_cancelSave();

    private final native void native_finalize();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native static int native_getMediaInfo(String path, int[] encode, int[] decode);

    private native int native_getSavingProgress();

    private native int native_getSnapshot(int frameTime, int flag, Bitmap output);

    private native static int native_getSnapshot(String sourceFile, Bitmap decodeFrame, int time, boolean chromakey);

    private final native static void native_init(boolean debuggable, String providerString, String[] info, Object assets);

    private native int native_initilizeFilter(byte[] coeff);

    private native boolean native_isPlaying();

    private native void native_pause();

    private native int native_prepare(int width, int height, boolean triangleVertex);

    private native void native_prepareAsync(int width, int height, boolean triangleVertex);

    private native void native_release();

    private native void native_reset();

    private native int native_save(String savePath);

    private native void native_seekTo(int msec);

    private native int native_setAutoRepeat(boolean repeat);

    private native void native_setFilterType(int type);

    private native void native_setRenderer(SurfaceRenderer render);

    private native int native_setSaveParam(int[] encode, int[] decode, double ratio);

    private final native void native_setup(Object weakref, Object assets);

    private native void native_start();

    private native void native_stop();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj) throws IOException {
        // Returns null once the editor has been collected.
        EnhanceVideoEditor editor = ((WeakReference<EnhanceVideoEditor>) ref).get();
        if (editor == null) {
            return null;
        }

        // 300: decode a bitmap, 301: decode bounds only
        if (what >= 300 && what <= 301) {
            try {
                if (what == 300) {
                    return editor.decodeBitmap(arg1, arg2, (String) obj);
                } else {

                    return editor.decodeBounds((String) obj, arg1, arg2);
                }
            } catch (Exception e) {
            }

            return null;
        }
        // 400: media info request
        if (400 == what) {
            return editor.getMediaInfoArray((String) obj);
        }
        // All other codes are posted to the handler thread, and nothing is returned.
        if (editor.handler != null) {
            Message m = editor.handler.obtainMessage(what, arg1, arg2, obj);
            editor.handler.sendMessage(m);
        }
        return null;
    }

    private int[] getMediaInfoArray(String path) throws IOException {
        EncodeParams options = new EncodeParams();
        int duration = readDuration(path, options);
        // On a failed read, the duration stays at its EncodeParams default.
        if (duration >= 0) {
            options.setDuration(duration);
        }
        if (!MiscUtils.isDebuggable()) {
            options.setExtraOption(1200000);
        }

        return options.toIntArray();
    }


    /**
     * Gets the duration of combined video.
     *
     * @return the duration
     */
    public int getDuration() {
        return native_getDuration();
    }

    public void stop() {
        native_stop();
    }

    public boolean cancelSave() {

        return native_cancelSave() >= 0;
    }


    /**
     * Returns the playback state.
     *
     * @return true when it is playing, false otherwise.
     */
    public boolean isPlaying() {
        return native_isPlaying();
    }


    /**
     * Export data to a given path.
     * <br/><br/>
     * Optionally use the supplied params to specify the video/audio encoding format.
     *
     * @param savePath        result path
     * @param option          the video/audio encoding format, or null for defaults
     * @param audioLevels     decode parameters, may be null
     * @param saveListener    save listener
     * @param normalizeVolume output aspect ratio, 0 or less to derive it from the media objects
     * @return the native save result, or -1 if the save parameters were rejected
     */
    public int save(String savePath, EncodeParams option, DecodeParams audioLevels, OnSaveListener saveListener, float normalizeVolume) {
        // The output size must be derived before setSize below uses videoWidth and videoHeight.
        updateVideoSize(normalizeVolume);
        if (option == null) {
            option = new EncodeParams();
            // Default bitrate is 1,000,000, or 4,000,000 in debuggable builds. A caller-supplied
            // option keeps its own bitrate.
            option.setBitrate(1000000);
            if (MiscUtils.isDebuggable()) {
                option.setBitrate(4000000);
            }
        }

        option.setSize(videoWidth, videoHeight);


        option.setOption(15);

        if (MiscUtils.isDebuggable()) {
            option.setOption(24);
            option.setOption(true);
        }

        // If the parameters are rejected, this returns before the listener, wake lock or receiver
        // is touched.
        if (native_setSaveParam(option.toIntArray(), audioLevels != null ? audioLevels.toArray() : null, ratio) <= 0) {
            return -1;
        }
        // Replaces any listener from an earlier save.
        this.saveListener = saveListener;
        // A partial wake lock keeps the CPU running through the save while the screen is off. If
        // acquiring it fails, a screen-off receiver cancels the save instead. Message 102 releases
        // whichever one is in place.
        releaseSaveLock();
        wakeLock = ((PowerManager) (getContext().getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoEditorSave");
        try {


            wakeLock.acquire();
        } catch (Exception e) {
            wakeLock = null;
            getContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }

        int result = native_save(savePath);
        if (result < 0) {
            releaseSaveLock();
        }
        return result;
    }

    private void releaseSaveLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        } else {
            try {
                getContext().unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }
    }

    protected Context getContext() {
        return context;
    }


    /**
     * Seek to a given time.
     *
     * @param msec the special time
     */
    public void seekTo(int msec) {
        // Clamps to [0, duration - 100]. With a 5000 ms duration, seekTo(6000) goes to 4900.
        // Durations under 100 ms always seek to 0.
        native_seekTo(Math.max(Math.min(msec, getDuration() - 100), 0));

    }

    public void setCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }


    public void setErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }


    public void setProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setRenderer(SurfaceRenderer render) {
        native_setRenderer(render);
    }

    void prepareAsync(boolean triangleVertex, float normalizeVolume) {
        updateVideoSize(normalizeVolume);
        native_prepareAsync(videoWidth, videoHeight, triangleVertex);
    }


    /**
     * Take snapshot from filter graph into the given bitmap.
     *
     * @param frameTime in millisecond
     * @param output    frame object
     * @return true if successful
     */
    public boolean takeSnapshot(int frameTime, Bitmap output) {
        boolean ret = false;
        // The first call that succeeds with a 0 argument and no bitmap enables snapshots for the
        // life of the editor. After a failure, it is retried on the next call.
        if (!snapshotTaken && native_getSnapshot(0, 0, null) >= 0) {
            snapshotTaken = true;


        }
        if (snapshotTaken) {

            // Cleared to black first, so areas the frame does not cover come out black.
            new Canvas(output).drawColor(Color.BLACK);
            ret = native_getSnapshot(1, frameTime, output) >= 0;
        }

        return ret;
    }

    /**
     * Adds an audio source.
     *
     * @param dataSource AudioObject
     * @param resetState passed on to the native layer
     * @return true if successful
     */
    public boolean addAudioSource(AudioObject dataSource, boolean resetState) {
        // Success here means exactly 0, unlike the >= 0 checks elsewhere.
        return native_addAudioSource(dataSource, resetState) == 0;
    }

    /**
     * Adds a data source unless one with the same id was already added.
     *
     * @param dataSource MediaObject
     * @return true if successful
     */
    public boolean addDataSource(MediaObject dataSource) {
        // Ids must be unique. A duplicate or null returns false and is not passed to native code.
        if (dataSource != null && mediaObjects.get(dataSource.getId()) == null) {
            mediaObjects.append(dataSource.getId(), dataSource);

            native_addDataSource(dataSource);
            return true;
        }

        return false;
    }


    /**
     * Prepares playback at the output size derived from the added media objects.
     */

    public boolean prepare(boolean triangleVertex) {
        // Always derives the ratio from the added objects.
        updateVideoSize(0);
        return native_prepare(videoWidth, videoHeight, triangleVertex) >= 0;
    }


    /**
     * Releases resources associated with this EnhanceVideoEditor object.
     */
    public void release() {
        // Listeners are cleared first so that messages still queued reach no callback.
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        saveListener = null;
        // A nonzero m_lNativeContext is taken as a live native side. The same guard is used in
        // finalize and handleMessage.
        if (m_lNativeContext != 0) {
            native_release();
        }

        releaseSaveLock();
        releaseBitmap();

    }

    public void pause() {


        native_pause();
    }

    @Override
    protected void finalize() {
        releaseBitmap();
        if (m_lNativeContext != 0) {
            native_finalize();
        }
    }


    /**
     * Gets the current playback position.
     *
     * @return the offset in milliseconds from the start to the current position
     */
    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }


    /**
     * Starts or resumes playback. If playback is not running and the position
     * has reached the end, playback starts again at the beginning.
     */
    public void start() {
        // Replays from the start when stopped within the last 100 ms, matching the limit in
        // seekTo.
        if (!isPlaying() && getCurrentPosition() >= getDuration() - 100) {
            seekTo(0);
        }
        native_start();
    }

    /**
     * Clears the media objects and resets the editor.
     */
    public void reset() {
        // Clearing the Java map lets the same ids be added again.
        mediaObjects.clear();
        native_reset();
    }


    /**
     * Update the duration of all image objects.
     *
     * @param duration in millisecond
     * @return true if success
     */
    public boolean setDuration(int duration) {
        // Negative durations are rejected with no change, while 0 is accepted. Subtitle objects
        // keep their own durations.
        if (duration >= 0) {
            for (int i = 0; i < mediaObjects.size(); i++) {
                MediaObject dataSource = mediaObjects.valueAt(i);
                if (dataSource instanceof ImageObject && !(dataSource instanceof SubtitleEffectsObject)) {
                    ImageObject imageObject = (ImageObject) dataSource;
                    imageObject.setDuration(duration);
                }
            }
            return true;

        }
        return false;
    }



    /**
     * Set or reset to repeat under video edit mode
     *
     * @param isOnRepeat set true for repeat
     * @return true if success
     */
    public boolean setAutoRepeat(boolean isOnRepeat) {
        return native_setAutoRepeat(isOnRepeat) >= 0;
    }

    /**
     * Renders the preview and the export through the colour filter of this type (0 for none).
     */
    public void setFilterType(int type) {
        native_setFilterType(type);
    }


    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the EnhanceVideoEditor that is ready for playback
         */
        void onPrepared(EnhanceVideoEditor mp);
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the EnhanceVideoEditor that reached the end of the file
         */
        void onCompletion(EnhanceVideoEditor mp);
    }

    /**
     * Interface definition of a callback to be invoked to communicate
     * some info and/or warning about the media or its playback.
     */
    public interface OnInfoListener {
        /**
         * Called to communicate some info and/or warning about the media or its playback.
         *
         * @param mp    the EnhanceVideoEditor the info pertains to
         * @param what  the type of info or warning.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(EnhanceVideoEditor mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked to communicate
     * error about the media or its playback.
     */
    public interface OnErrorListener {
        /**
         * Called to communicate error about the media or its playback.
         *
         * @param mp    the EnhanceVideoEditor the error pertains to
         * @param what  the type of error.
         * @param extra an extra code, specific to the error.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(EnhanceVideoEditor mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked to communicate progress
     */
    public interface OnProgressListener {
        /**
         * Called to communicate playback progress.
         *
         * @param mp            the EnhanceVideoEditor the info pertains to
         * @param totalTime     first progress value
         * @param currentResult second progress value
         */
        void onProgress(EnhanceVideoEditor mp, int totalTime, int currentResult);
    }


    public interface OnSaveListener {

        void onSaveStart(EnhanceVideoEditor mp);

        /**
         * @param flag video save flag
         */
        void onSaveEnd(EnhanceVideoEditor mp, int flag);

        void onSaveProgress(EnhanceVideoEditor mp, int progress, int type);
    }


    @SuppressWarnings("rawtypes")
    static class MediaObjectList extends ArrayList implements Comparator {


        private SparseArray<MediaObject> idMap;

        public MediaObjectList() {

            idMap = new SparseArray<MediaObject>();
        }

        public int compareByState(MediaObject c1, MediaObject c2) {
            // A null item compares equal to anything.
            if (c1 == null || c2 == null) {
                return 0;
            }
            return c1.getState() < c2.getState() ? -1 : c1.getState() > c2.getState() ? 1 : 0;
        }


        public void resetAll() {
            for (Object anArray : this) {
                MediaObject t = (MediaObject) anArray;
                t.resetState();
            }
        }


        /**
         * Throw NoSuchMethodError
         */
        @Override
        public void add(int index, Object element) {

            // Positional inserts are unsupported; only appends keep idMap and the indices in step.
            insert(index, (MediaObject) element);
        }


        public void insert(int index, MediaObject element) {
            throw new NoSuchMethodError();
        }





        public boolean addItem(MediaObject element) {
            // Duplicates are rejected by id. An unset item takes the list size after the append as
            // its index, so the first item gets 1.
            if (idMap.get(element.getId()) == null) {
                if (super.add(element)) {
                    idMap.append(element.getId(), element);

                    if (element.isUnset()) {
                        element.setIndex(size());
                    }
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }


        @Override
        public boolean add(Object element) {
            return addItem((MediaObject) element);
        }





        /**
         * Throw NoSuchMethodError
         */
        @Override
        public boolean addAll(int index, Collection c) {

            throw new NoSuchMethodError();
        }


        @Override
        public boolean addAll(Collection c) {
            // New ids are registered and unset items are numbered from the current size before the
            // whole collection is appended.
            List<MediaObject> list = new ArrayList<MediaObject>();
            for (Object anC : c) {
                MediaObject dataSource = (MediaObject) anC;
                if (idMap.get(dataSource.getId()) == null) {
                    list.add(dataSource);
                    idMap.append(dataSource.getId(), dataSource);
                }
            }
            int count = size();
            for (int i = 0; i < list.size(); i++) {
                MediaObject t = list.get(i);
                if (t.isUnset()) {
                    t.setIndex(count + i);
                }
            }
            return super.addAll(list);
        }

        @Override
        public void clear() {
            // idMap is cleared too so that ids can be re-added.
            idMap.clear();
            super.clear();
        }

        public int compare(Object c1, Object c2) {

            return compareByState((MediaObject) c1, (MediaObject) c2);
        }


    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        private EnhanceVideoEditor editor;

        public MessageHandler(EnhanceVideoEditor mEditor, Looper looper) {
            super(looper);
            editor = mEditor;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Once the native context is gone, queued events are dropped with a warning.
            if (editor.m_lNativeContext == 0) {
                Log.w("EnhanceVideoEditor", "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    if (preparedListener != null) {
                        preparedListener.onPrepared(editor);
                    }
                    return;

                case 2:
                    if (completionListener != null) {
                        completionListener.onCompletion(editor);
                    }
                    return;

                case 5:
                    if (progressListener != null) {
                        progressListener.onProgress(editor, msg.arg1, msg.arg2);
                    }
                    return;

                case 100:
                    // Completion follows an error unless the error listener reports that it
                    // handled it.
                    boolean error_was_handled = false;
                    Log.e("EnhanceVideoEditor", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (errorListener != null) {
                        error_was_handled = errorListener.onError(editor, msg.arg1, msg.arg2);
                    }

                    if (completionListener != null && !error_was_handled) {
                        completionListener.onCompletion(editor);
                    }

                    return;

                case 200:
                    // 101: save started, 102: save ended, 103: progress poll
                    if (msg.arg1 >= 101 && msg.arg1 <= 103) {
                        if (msg.arg1 == 102) {
                            // The wake lock or screen-off receiver is released on 102 even when no
                            // save listener is set.
                            releaseSaveLock();
                        }
                        if (saveListener != null) {
                            switch (msg.arg1) {
                                case 101:
                                    saveListener.onSaveStart(editor);
                                    sendMessageDelayed(obtainMessage(200, 103, 0), 100L);
                                    break;
                                case 103:
                                    saveListener.onSaveProgress(editor, editor.native_getSavingProgress(), 100);
                                    sendMessageDelayed(obtainMessage(200, 103, 0), 100L);
                                    break;
                                case 102:
                                    saveListener.onSaveEnd(editor, msg.arg2);
                                    removeMessages(200);
                            }
                            break;

                        }
                    } else {
                        // Other 200 codes go to the info listener.
                        if (infoListener != null) {
                            infoListener.onInfo(editor, msg.arg1, msg.arg2);
                        }
                    }
                    return;

                default:
                    Log.e("EnhanceVideoEditor", "Unknown message type " + msg.what);
            }
        }
    }
}
