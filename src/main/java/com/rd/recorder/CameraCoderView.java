/*
 * Shows a live camera preview on a SurfaceView that this view adds to itself, passes each preview
 * frame to the helper while live, and on request turns one frame into a saved still image. Opening
 * and closing the camera follow the surface lifecycle: surfaceCreated opens it, surfaceDestroyed
 * releases it, and switchCamera closes it and reopens the next camera index through startRecorder.
 * Frames arrive in onPreviewFrame in one reused callback buffer, which is handed back to the
 * camera after every frame. A still is taken by copying the frame into the shared frameBuffer and
 * running a one-shot FrameEncoder thread. That thread rotates, mirrors and resizes the frame,
 * saves it, broadcasts the result and then clears outputConfig's busy flag, locking on this view
 * around the shared state.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 相机编码视频视图
 */
@SuppressWarnings("deprecation")
class CameraCoderView extends BaseCameraView implements
        Camera.PreviewCallback, SurfaceHolder.Callback {
    private final String TAG = "CameraCoderView";
    /**
     * Message codes for handler2: messageRun posts the recycler as a Runnable, and messageRecycle
     * frees its bitmap directly.
     */
    private final int messageRun = 0x60;
    private final int messageRecycle = 0x61;
    private Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any queued recycler run is dropped first, so each message leaves at most one run
            // pending.
            handler2.removeCallbacks(bitmapRecycler);
            switch (msg.what) {
                case messageRun:
                    handler2.post(bitmapRecycler);
                    break;
                case messageRecycle:
                    bitmapRecycler.recycle();
                    break;
                default:
                    break;
            }

        }
    };
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set only by surfaceCallback's surfaceChanged and 0 until then.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Milliseconds per frame from integer division; for example, 25 fps gives 1000 / 25 = 40.
     */
    private int frameDelay = 0;

    /**
     * Copy of the frame chosen for a still. It is reallocated only when too small, so its capacity
     * can exceed the current frame.
     */
    protected ByteBuffer frameBuffer;

    private BitmapRecycler bitmapRecycler;

    /**
     * On creation it takes the view size if none is set, builds a fresh recycler, computes
     * frameDelay and queues a run message; on destruction it queues a recycle.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (viewWidth == 0 && viewHeight == 0) {
                viewWidth = getWidth();
                viewHeight = getHeight();
            }
            bitmapRecycler = new BitmapRecycler();
            frameDelay = 1000 / getVideoConfig().getFrameRate();
            handler2.obtainMessage(messageRun).sendToTarget();

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                   int h) {
            surfaceWidth = w;
            surfaceHeight = h;

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            handler2.obtainMessage(messageRecycle).sendToTarget();

        }
    };

    /**
     * run() frees the bitmap unless it is keptBitmap but leaves the field set; recycle() frees the
     * bitmap and clears the field.
     */
    private class BitmapRecycler implements Runnable {
        private Bitmap bitmap = null;
        private Bitmap keptBitmap;

        public void recycle() {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    Log.e("recycle().....", "recycle...");
                    bitmap.recycle();
                }
                bitmap = null;
            }

        }

        @Override
        public void run() {
            // The kept bitmap is spared, and the reference stays so a later recycle() can still
            // free it.
            if (bitmap != null && keptBitmap != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    Log.e("recycle().....", "run recycle...");
                }

            }

        }
    }

    public CameraCoderView(Context context) {
        super(context);
        usesSurfaceView = true;
        // The SurfaceView is created in a posted task, so surfaceView is null until that task
        // runs, and startPreview reads its holder.
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                surfaceView = new SurfaceView(getContext());
                addView(surfaceView, lp);
                // This view, not surfaceCallback, is registered here, so surface creation opens
                // the camera through this class's surfaceCreated.
                surfaceView.getHolder().addCallback(CameraCoderView.this);
            }
        });
    }

    @Override
    protected void startPreview() throws IOException {
        surfaceHolder = surfaceView.getHolder();
        if (camera != null) {
            camera.setPreviewDisplay(surfaceHolder);
            // With setPreviewCallbackWithBuffer, the camera delivers frames only into queued
            // buffers, so the buffer is queued before the callback is set.
            camera.addCallbackBuffer(callbackBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            // apply screen orientation
            int previewOrientation = getPreviewOrientation();
            camera.setDisplayOrientation(previewOrientation);

            camera.startPreview();
            // The success report is skipped while switchCamera reopens the camera, because opening
            // is true then.
            if (!opening)
                StatusReporter.report(1, "打开预览成功");

        }

    }

    private int previewWidth = 0;

    @Override
    protected void prepareBuffers() {
        super.prepareBuffers();
        // NV21 preview frame: 12 bits per pixel
        callbackBuffer = new byte[(int) (getVideoConfig().getWidth()
                * getVideoConfig().getHeight() * 12.0 / 8.0)];
        if (getVideoConfig() != null) {
            focusAtCenter();
        }

    }

    @Override
    public boolean switchCamera() {
        // Marks a reopen so startPreview skips the status report; startRecorder's finally clears
        // the flag.
        opening = true;
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;

        }

        int num = getCameraCount();

        // Cycles through the cameras; with two cameras the index goes 0 → 1 → 0.
        cameraId = (cameraId + 1) % num;

        // On failure startRecorder leaves camera null and this returns false.
        return startRecorder();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            try {
                focusAtCenter();

            } catch (Exception e) {
                // Focus errors on regaining focus are only logged.
                Log.d("CameraCoderView", String.valueOf(e.getMessage()));
            }

        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected boolean checkEncoder() {
        // Returns true only if reapplying the parameters and re-registering the buffer callback
        // both succeed.
        boolean ret = false;
        try {

            applyCameraParameters();
            camera.addCallbackBuffer(callbackBuffer);
            camera.setPreviewCallbackWithBuffer(this);

            ret = true;

        } catch (Exception e) {
            Log.d("CameraCoderView", "doStartVideoRecord error!");

        }

        return ret;
    }

    /**
     * Opens the camera, then in order configures it, gives the helper the view and config, starts
     * the preview, applies parameters, attaches the recorder, resumes live output if it had
     * started, and focuses. Any exception releases the camera and returns false, and opening is
     * cleared in every case.
     */
    private boolean startRecorder() {
        boolean ret = false;
        try {
            // Camera.open(int) exists from API level 9 on; older systems fall back to the default
            // camera.
            if (Build.VERSION.SDK_INT > 8)// 2.2 later
                camera = Camera.open(cameraId);
            else
                camera = Camera.open();

            if (camera != null) {
                configureCamera();
                helper.setView(getDisplayView());
                helper.setConfig(getVideoConfig());
                startPreview();
                applyCameraParameters();
                if (recorder != null) {
                    recorder.setCamera(camera);
                    recorder.prepare();
                }
                invalidate();
                if (liveStarted) {
                    resumeLive();
                }

                focusAtCenter();

                clearPending();
                ret = true;

            }

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }

        } finally {
            opening = false;
        }

        return ret;

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens only once a surface exists, so the preview has a display to draw on.
        openCamera();
        clearPending();
        setAudioMuted(isReady());

    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        boolean ret = false;
        // Message 1 clears ready and counts as handled; other messages return false after the base
        // class has seen them.
        if (msg.what == 1) {
            ready = false;
            ret = true;

        }

        return ret;
    }

    private boolean ready = false;

    private void clearPending() {
        pending = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Fixes the surface buffer to the size the surface reports.
        holder.setFixedSize(width, height);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
        // Recording stops only when the helper is no longer active.
        if (!helper.isActive()) {
            stopRecording();

        }

    }

    private byte[] callbackBuffer;
    private long lastTime = 0;

    private FrameEncoder encoderThread = null;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive after release are ignored, and the buffer is not queued again.
        if (this.camera != null) {
            if (liveStarted) {
                if (helper.isActive()) {
                    onFrame(data);

                }

            }

            // There is only one buffer, so it must be queued again after every frame, used or not,
            // or the callbacks stop. Once queued, the camera may overwrite it, which is why
            // FrameEncoder copies the data.
            this.camera.addCallbackBuffer(callbackBuffer);
        }

    }

    private void onFrame(byte[] data) {
        // The helper gets every raw NV21 frame; a still is started only when shouldEncode allows
        // it.
        helper.putFrame(data);
        if (shouldEncode())
            startEncoder(data);

    }

    @Override
    public List<String> getSupportedCodecs() {
        // Returns the camera's supported color effects, or null if the parameters cannot be read,
        // since the exception is swallowed.
        List<String> ret = null;
        try {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                ret = params.getSupportedColorEffects();

            }

        } catch (Exception e) {

        }

        return ret;
    }

    @Override
    public void release() {
        super.release();
        frameBuffer = null;
        surfaceHolder = null;
        surfaceView = null;

    }

    /**
     * At most one FrameEncoder exists, holding a copy of the frame it was built with; later frames
     * do not replace that copy. If output is busy, the thread waits unstarted until a later frame
     * or resumeEncoder starts it, still with the older frame.
     */
    private void startEncoder(byte[] data) {
        if (encoderThread == null) {
            encoderThread = new FrameEncoder(data);

        }

        FrameEncoder thread = encoderThread;
        if (!outputConfig.isBusy() && thread != null
                && thread.getState() == Thread.State.NEW) {
            thread.start();

        }

    }

    @Override
    public void onEncodingChanged(boolean isEncoding) {

    }

    @Override
    protected void resumeEncoder() {
        // Starts a waiting encoder only if encoding is wanted, nothing is pending, output is
        // enabled and the thread is still unstarted.
        FrameEncoder thread = encoderThread;
        if (shouldEncode() && !isPending() && thread != null
                && thread.getState() == Thread.State.NEW
                && isOutputEnabled()) {
            thread.start();
        }

    }

    private boolean pending = false;

    private class FrameEncoder extends Thread {

        /**
         * Runs on the caller's thread and copies the frame under the view lock, so it waits while
         * an encode holds that lock.
         */
        public FrameEncoder(byte[] data) {
            synchronized (CameraCoderView.this) {
                if (frameBuffer == null) {
                    frameBuffer = ByteBuffer.allocate(data.length);

                }

                if (frameBuffer.capacity() < data.length) {
                    frameBuffer = ByteBuffer.allocate(data.length);

                }

                ((Buffer) frameBuffer).rewind();
                // Writes from position 0 after the rewind; with 460800-byte frames the same buffer
                // is reused each time.
                frameBuffer.put(data);

            }

        }

        @Override
        public void run() {
            // Set first so that startEncoder will not start another encoder while this one runs.
            outputConfig.setBusy(true);
            Camera.Size previewSize = null;
            try {
                // With no camera, it resets the state so the next eligible frame builds a fresh
                // encoder.
                if (camera == null) {
                    outputConfig.setBusy(false);
                    encoderThread = null;
                    return;

                }

                Camera.Parameters params = camera.getParameters();
                previewSize = params.getPreviewSize();

            } catch (Exception e) {
                outputConfig.setBusy(false);
                encoderThread = null;
                return;

            }

            // Holding the view lock keeps frameBuffer and outputConfig unchanged during the
            // encode.
            synchronized (CameraCoderView.this) {
                if (previewSize != null && frameBuffer != null) {
                    try {
                        encodeFrame(previewSize);

                    } catch (Exception e) {
                        synchronized (CameraCoderView.this) {
                            if (outputConfig.notifyResult) {
                                // A failure is broadcast once with code -1 and no path, and
                                // notifyResult is then cleared.
                                getContext()
                                        .sendBroadcast(
                                                BroadcastFactory
                                                        .createResultIntent(
                                                                -1,
                                                                null));
                                outputConfig.notifyResult = false;

                            }

                        }

                    }

                }

            }

            // This cleanup runs on both success and failure; clearing encoderThread lets the next
            // frame create a new one.
            outputConfig.setBusy(false);
            encoderThread = null;

            synchronized (CameraCoderView.this) {
                setOutputReady(false);
            }

            System.gc();

        }

        private void encodeFrame(Camera.Size previewSize) throws IOException,
                Exception {
            // YuvImage reads only width*height*1.5 bytes, so extra capacity in frameBuffer does no
            // harm.
            YuvImage image = new YuvImage(frameBuffer.array(),
                    ImageFormat.NV21, previewSize.width, previewSize.height,
                    null);
            if (image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The temporary JPEG uses a quality of at least 80 (a request of 50 becomes 80);
                // the final save uses outputConfig.quality.
                image.compressToJpeg(
                        new Rect(0, 0, previewSize.width,
                                previewSize.height), Math.max(80,
                                outputConfig.quality), stream);

                Bitmap bmp = BitmapFactory.decodeByteArray(
                        stream.toByteArray(), 0, stream.size());

                stream.close();

                Bitmap target = null;

                // Back-camera frames are rotated 90°; other frames are first mirrored horizontally
                // with scale(-1, 1) and then rotated.
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    target = CameraHelper.BitmapUtil.rotate(bmp, 90);

                } else {
                    // mirror the front camera frame before rotating
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();

                    Matrix mx = new Matrix();
                    mx.postScale(-1f, 1f);

                    Bitmap oldBmp = Bitmap.createBitmap(bmp, 0, 0, width,
                            height, mx, true);
                    target = CameraHelper.BitmapUtil.rotate(oldBmp, 90);
                    oldBmp.recycle();

                }
                bmp.recycle();

                // Aspect ratio after rotation; for example, a 640x480 preview becomes 480x640,
                // giving 0.75.
                double ratio = (double) (target.getWidth())
                        / ((double) (target.getHeight()) + 0);
                double requestRatio = (double) outputConfig.width
                        / ((double) outputConfig.height + 0);

                // Resizing happens only for a positive requested size that fits within the
                // unrotated preview dimensions.
                if (outputConfig.height > 0 && outputConfig.width > 0
                        && outputConfig.height <= previewSize.height
                        && outputConfig.width <= previewSize.width) {
                    if (ratio == requestRatio) {
                        target = Bitmap.createScaledBitmap(target,
                                outputConfig.width, outputConfig.height, true);

                    } else if (ratio > requestRatio) {
                        // Keeps the requested height and widens the width to keep the aspect
                        // ratio; for example, ratio 0.75 with a 200x400 request gives 300x400.
                        target = ThumbnailUtils
                                .extractThumbnail(
                                        target,
                                        (int) (ratio * outputConfig.height),
                                        outputConfig.height);

                    } else {
                        // Keeps the requested width and extends the height; for example, ratio
                        // 0.75 with a 300x300 request gives 300x400.
                        target = ThumbnailUtils
                                .extractThumbnail(
                                        target,
                                        outputConfig.width,
                                        (int) ((double) outputConfig.width / ratio));

                    }
                }

                String filePath = getOutputFormat();
                CameraHelper.BitmapUtil.save(target, outputConfig.quality,
                        filePath);

                synchronized (CameraCoderView.this) {
                    // Resets the request to its defaults, so the next still without a size skips
                    // resizing and uses quality 80.
                    outputConfig.width = 0;
                    outputConfig.height = 0;
                    outputConfig.quality = 80;
                    if (outputConfig.notifyResult) {
                        // Success is broadcast once with code 1 and the saved file path.
                        getContext()
                                .sendBroadcast(
                                        BroadcastFactory
                                                .createResultIntent(
                                                        1,
                                                        filePath));
                        outputConfig.notifyResult = false;

                    }
                }

            }

        }

    }

}
