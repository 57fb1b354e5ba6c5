/*
 * Draws camera preview frames on a GL surface through native code and passes each drawn frame on
 * to the owning CameraPreview. onSurfaceCreated gets a texture id from native code, wraps it in a
 * SurfaceTexture, loads the asset filters and gives the texture and current EGL context to the
 * preview. onDrawFrame then runs a small state machine: one idle frame, then a configuration step
 * that waits for positive preview and surface sizes, then per-frame texture update, native
 * rendering and hand-off. Size and orientation setters, guarded by the renderer lock, send a
 * configured renderer back to the configuration step. An overlay bitmap is fetched through a
 * Handler and applied to native code under the same lock.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rd.recorder.GlViews.PreviewSurface;
import com.rd.recorder.config.VideoConfig;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

class GL2Renderer implements PreviewSurface.Renderer
{
    private static String TAG = "GL2Renderer";
    private CameraPreview cameraPreview;
    private int textureId;
    private int m_nNativeHandle;
    /**
     * Result of the native configuration step; -1 keeps drawing in state 2, and any other value is
     * passed to cameraPreview.onDrawFrame with every rendered frame.
     */
    private int filterId;
    /**
     * Camera preview size from setPreviewSize, set to -1 by clearPreviewSize; configuration waits
     * while either value is not positive.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * GL surface size from onSurfaceChanged; it becomes the VideoConfig size, while the preview
     * size is set separately.
     */
    private int frameWidth;
    private int frameHeight;
    private boolean frontFacing;
    private int orientation;

    public GL2Renderer(CameraPreview surface)
    {
        this.cameraPreview = surface;

        // frameInfo shares the attribs array only when RecorderManager.isExtraOutput() is true;
        // otherwise it stays null and getFrameId returns 0.
        frameInfo = RecorderManager.isExtraOutput() ? attribs : null;
    }

    /**
     * Replaces the array that getFrameId reads and that each rendered frame passes to native code
     * and to the preview; null makes getFrameId return 0.
     */
    public void setFrameInfo(int[] info)
    {
        frameInfo = info;
    }

    public int getFrameId()
    {
        return frameInfo != null ? frameInfo[0] : 0;
    }

    /**
     * Drawing state: 0 before the surface exists (onDrawFrame does nothing), 1 right after
     * creation, 2 waiting to configure, 3 rendering. Setters only lower 3 to 2, so a pending
     * creation sequence is never skipped.
     */
    private int renderState;

    public SurfaceTexture getSurfaceTexture()
    {
        return surfaceTexture;
    }

    /**
     * The flag goes to native code at once with the handle from cameraPreview.recorder(); it
     * reaches VideoConfig only at the next configuration, since this setter leaves renderState as
     * it is.
     */
    public void setFrontFacing(boolean isFrontFacing)
    {
        this.frontFacing = isFrontFacing;
        setFacingFrontCamera(frontFacing, cameraPreview.recorder());
    }

    public void setPreviewSize(int width, int height)
    {
        // onDrawFrame reads these sizes under the same lock while configuring, so both values are
        // seen together.
        synchronized (this)
        {
            this.previewWidth = width;
            this.previewHeight = height;

            if (renderState > 2)
            {
                renderState = 2;
            }
        }
        notifyRecorder(1);
    }

    /**
     * Forwards a color-space code to the object returned by cameraPreview.startRecorder(); the
     * renderer sends 1 after setup, resize and teardown events and 0 on every frame drawn in state
     * 3.
     */
    private void notifyRecorder(int colorSpace)
    {
        cameraPreview.startRecorder().setColorSpace(colorSpace);
    }

    /**
     * A new orientation rebuilds the configuration, as a new size does.
     */
    public void setOrientation(int orientation)
    {
        synchronized (this)
        {
            this.orientation = orientation;
            if (renderState > 2)
            {
                renderState = 2;
            }
        }
    }

    public void setFirstFrame(boolean firstFrame)
    {
        this.firstFrame = firstFrame;
    }

    public int getTextureId()
    {
        return textureId;
    }

    /**
     * Drops pending overlay updates and the last overlay bitmap.
     */
    void releaseResources()
    {
        // A null token removes every queued bitmapTask run and every SET/CLEAR message, so no
        // queued message hands the bitmap recycled below to native code.
        handler.removeCallbacksAndMessages(null);
        if (lastBitmap != null && !lastBitmap.isRecycled())
        {
            lastBitmap.recycle();
        }
        lastBitmap = null;
    }

    void reset()
    {
        // Passes 0 both to the stored pausing state and to native code.
        setPausingState(0);
    }

    public void clearPreviewSize()
    {
        synchronized (this)
        {
            // -1 fails the positive-size test in state 2, so a later configuration waits for
            // setPreviewSize; an already configured renderer keeps drawing.
            this.previewHeight = this.previewWidth = -1;
        }

    }

    @Override
    public void onResume(GL10 gl)
    {

    }

    @Override
    public void onPause(GL10 gl)
    {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // The native call returns the texture id that the SurfaceTexture wraps, so it has to run
        // before the SurfaceTexture is built.
        textureId = initilize();
        surfaceTexture = new SurfaceTexture(textureId);

        // State 1 makes the next onDrawFrame only advance to 2, so configuration starts one frame
        // later.
        renderState = 1;

        // Filters are loaded here, on the thread that has just created the surface, before the
        // preview is told it is ready.
        initFilters();

        // The context passed is the one current on this thread when the surface is created, the
        // same one the texture belongs to.
        cameraPreview.setCameraTexture(surfaceTexture, EGL14.eglGetCurrentContext(), textureId);
        notifyRecorder(1);
        cameraPreview.previewReady = true;
        cameraPreview.resumeLive();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        this.frameWidth = width;
        this.frameHeight = height;

        // A surface size change rebuilds the configuration on the next frame, as setPreviewSize
        // does.
        if (renderState > 2)
        {
            renderState = 2;
        }

        notifyRecorder(1);
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl)
    {
        // Teardown runs in this order: preview marked not ready, recording stopped, the
        // SurfaceTexture detached and released, the recorder notified, then the native renderer
        // released.
        cameraPreview.previewReady = false;
        cameraPreview.stopRecording();

        cameraPreview.updateWhat();

        if (surfaceTexture != null)
        {
            // The frame listener is detached before release; the field is nulled so
            // getSurfaceTexture returns null afterwards.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        notifyRecorder(1);
        release();
    }

    /**
     * When true, the next frame in state 3 only latches the camera image and clears the flag, so
     * one frame skips rendering, the overlay post and the hand-off to the preview.
     */
    public boolean frameSkip;

    public void setFrameSkip(boolean isSkip)
    {
        this.frameSkip = isSkip;
    }

    private int pausingState;

    /**
     * Stores the state and forwards it to native code right away.
     */
    public void setPausingState(int state)
    {
        this.pausingState = state;
        initilizeBackPausingState(this.pausingState);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        switch (renderState)
        {
            // The first frame after surface creation only advances the state; nothing is drawn.
            case 1:
                renderState = 2;
                break;
            case 2:
                synchronized (this)
                {
                    // All four sizes must be positive; unset zeros or clearPreviewSize's -1 keep
                    // the renderer in state 2, retrying on every frame.
                    if ((previewWidth > 0 && previewHeight > 0) && (frameWidth > 0 && frameHeight > 0))
                    {
                        VideoConfig vf = new VideoConfig();
                        vf.setSize(frameWidth, frameHeight);
                        vf.setPreviewSize(this.previewWidth, this.previewHeight);
                        vf.setFrontFacing(this.frontFacing);
                        vf.setOrientation(this.orientation);
                        filterId = initilizeConfiguration(vf.toInts(), cameraPreview.recorder());

                        // A -1 from native configuration leaves the state at 2, so the next frame
                        // tries again with the then-current sizes.
                        if (-1 != filterId)
                        {
                            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                            renderState = 3;
                        }
                    }
                }
                break;
            case 3:
                // Counted for every frame in state 3, skipped ones included.
                frameCount++;

                notifyRecorder(0);
                synchronized (this)
                {
                    if (!frameSkip)
                    {
                        synchronized (this)
                        {
                            // bitmapTask runs later on the handler's looper; the overlay it
                            // fetches reaches native code only inside a block holding this
                            // renderer's lock, so it never overlaps the rendering below.
                            handler.post(bitmapTask);
                            // updateTexImage latches the newest camera image into the texture;
                            // getTransformMatrix must follow it, because the matrix belongs to the
                            // latched image.
                            surfaceTexture.updateTexImage();
                            surfaceTexture.getTransformMatrix(transformMatrix);
                            // frameInfo is null unless extra output was on at construction or
                            // setFrameInfo supplied an array.
                            renderPreivewData(frameInfo, transformMatrix, RecorderManager.getMaxRetry());
                            cameraPreview.onDrawFrame(EGL14.eglGetCurrentContext(), surfaceTexture, filterId, transformMatrix, frameInfo, textureId);
                        }
                    }
                    else
                    {
                        // The camera image is still consumed so the next frame starts from a new
                        // one, but nothing is rendered or handed on.
                        surfaceTexture.updateTexImage();
                        setFrameSkip(false);
                    }
                }

                break;
        }
    }

    /**
     * Each asset in "filter" is named with a numeric id before the first '-'. For example,
     * "3-warm" gives id 3, and a name with no '-' must be all digits. The first name that parses
     * and loads becomes the default filter; names that do not parse or load are skipped.
     */
    private void initFilters()
    {
        try
        {
            // If listing the asset folder throws, the catch below leaves the renderer with no
            // filters and no default page.
            String[] filters = this.cameraPreview.getResources().getAssets().list("filter");
            boolean setDefault = true;

            if (filters != null)
            {
                for (int i = 0; i < filters.length; i++)
                {
                    try
                    {
                        String filter = filters[i];
                        String[] desc = filter.split("-");
                        if ((desc != null) && (desc.length > 0))
                        {
                            int id = Integer.parseInt(desc[0]);
                            // loadFilter returns false on success, so only loaded filters get a
                            // page, and only the first of them gets setDefault true.
                            if (!loadFilter(id, "filter/" + filter))
                            {
                                this.cameraPreview.buildPages(id, setDefault);
                                setDefault = false;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        catch (IOException e)
        {

        }
    }

    // Returns false once the filter was loaded, true if reading or initializing it failed
    private boolean loadFilter(int filterId, String assetName)
    {
        InputStream in = null;
        try
        {
            in = this.cameraPreview.getResources().getAssets().open(assetName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            // filterId here is the parameter taken from the asset name, not the field set by
            // configuration.
            int code = initilizeFilter(filterId, buffer);
            // A negative native result is logged and reported as a failure.
            if (code < 0)
            {
                Log.e(TAG, "Initilize camera filter failed!");
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            //Ignore
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return true;
    }

    private native int initilize();

    private native void release();

    private native void setFacingFrontCamera(boolean front, int handle);

    private native int initilizeConfiguration(int[] params, int handle);

    private native int initilizeFilter(int id, byte[] buffer);

    private native int renderPreivewData(int[] frameInfo, float[] matrix, int maxReport);

    /**
     * Message codes for the overlay handler: SET carries a bitmap in obj, CLEAR carries none.
     */
    private final int MSG_BITMAP_SET = 56;
    private final int MSG_BITMAP_CLEAR = 57;
    int frameCount = 0;
    private long lastFrameTime;
    public native void initilizeBackPausingState(int state);
    public native void initilizeCustomFrameBmp(Bitmap bitmap);

    public native void initilizeBackPasuing(byte[] data, int width, int height);

    /**
     * Filled by getTransformMatrix on every rendered frame; the same array goes to native
     * rendering and to the preview each time.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * The overlay last passed on; it is recycled when a different bitmap replaces it or when
     * releaseResources runs.
     */
    private Bitmap lastBitmap = null;
    private boolean bitmapReady = false;
    private int pendingCount = 0;
    private long timestamp = 0L;
    private boolean enabled = true;
    private SurfaceTexture surfaceTexture;
    private int[] frameInfo;
    /**
     * Posted once per rendered frame; it fetches the overlay on the handler's looper and queues a
     * SET or CLEAR message.
     */
    private Runnable bitmapTask = new Runnable()
    {
        @Override
        public void run()
        {
            // With no source set, every run clears the overlay.
            if (bitmapSource != null)
            {
                lastFrameTime = System.currentTimeMillis();
                Bitmap bitmap = bitmapSource.getBitmap();
                if ((bitmap == null) || (bitmap.isRecycled()))
                {
                    handler.obtainMessage(MSG_BITMAP_CLEAR).sendToTarget();
                }
                else
                {
                    // The old bitmap is recycled only when a different, live one replaces it, so a
                    // source that returns the same object each time keeps it alive.
                    if (lastBitmap != null && lastBitmap != bitmap && !lastBitmap.isRecycled())
                    {
                        lastBitmap.recycle();
                    }

                    handler.obtainMessage(MSG_BITMAP_SET, bitmap).sendToTarget();
                    lastBitmap = bitmap;
                }
            }
            else
            {
                handler.obtainMessage(MSG_BITMAP_CLEAR).sendToTarget();
            }
        }
    };
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * renderer; both message cases call native code under the renderer lock.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_BITMAP_SET:
                    synchronized (GL2Renderer.this)
                    {
                        initilizeCustomFrameBmp((Bitmap) msg.obj);
                    }

                    break;
                case MSG_BITMAP_CLEAR:
                    synchronized (GL2Renderer.this)
                    {
                        initilizeCustomFrameBmp(null);
                    }
                    break;
            }
            // Drops bitmapTask runs still queued, so a backlog of frame posts collapses to those
            // made after this message.
            handler.removeCallbacks(bitmapTask);
        }
    };
    /**
     * Default frame-info array shared when extra output is on; its element 0 is what getFrameId
     * returns.
     */
    private final int[] attribs = new int[]{0, 259};
    private BitmapSource bitmapSource;
    private boolean firstFrame = true;

}
