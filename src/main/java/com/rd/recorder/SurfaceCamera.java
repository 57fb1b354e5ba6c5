/*
 * The surface's lifecycle drives the camera: when the surface is created the camera opens and its
 * preview starts on it, and when the surface is destroyed recording stops and the camera is
 * released. After prepareOutput registers two callback buffers, each preview frame goes to the
 * recorder and is then handed back to the camera for reuse. prepareRecording flags the next frame
 * to be saved as a JPEG first. The hardware-codec hooks inherited from CameraBase are stubbed to
 * report software-only encoding.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera view of the software path: the preview shows on a SurfaceView and each preview frame
 * (NV21) goes to the recorder's encoder. Its filters are the camera's colour effects.
 */
class SurfaceCamera extends CameraBase implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Kept from surfaceCreated so that startPreview, including the call after a camera switch, can
     * attach the preview to it.
     */
    private SurfaceHolder holder;
    private boolean captureNext;

    SurfaceCamera(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The SurfaceView fills this frame, and its holder callback, registered above, starts the
        // camera once the surface exists.
        addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // The camera is opened first because startPreview returns quietly while camera is null.
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording is stopped while the camera that feeds it still exists, and only then is the
        // camera released.
        stopRecording();
        releaseCamera();
    }

    /**
     * A preview that cannot start is reported as -2 and the camera released.
     */
    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(getPreviewOrientation());
            camera.startPreview();
            RecorderManager.postStatus(1, "打开预览成功");
        } catch (Exception e) {
            RecorderManager.sendErrorBroadcast(getContext(), 0, new CameraError(-2, e.getMessage()));
            releaseCamera();
        }
    }

    /**
     * Two NV21 buffers of the preview size go round between the camera and the encoder.
     */
    @Override
    protected void prepareOutput() {
        // NV21 takes 12 bits per pixel, a full-size Y plane plus interleaved VU at half size, so
        // 640×480 gives 460,800 bytes.
        int size = getVideoConfig().getWidth() * getVideoConfig().getHeight() * 3 / 2;
        camera.addCallbackBuffer(new byte[size]);
        camera.addCallbackBuffer(new byte[size]);
        // With buffers, the camera fills only queued buffers, so with two it can fill one while
        // the other is out.
        camera.setPreviewCallbackWithBuffer(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (captureNext) {
            // Cleared before saving, so one request writes exactly one frame.
            captureNext = false;
            // The frame is saved before it goes to the recorder and back to the camera, so its
            // data is untouched while it is compressed.
            saveFrame(data);
        }
        recorder.onPreviewFrame(data);
        // Returning the buffer lets the camera fill it again; without this the callbacks stop once
        // both buffers are out.
        camera.addCallbackBuffer(data);
    }

    private void saveFrame(byte[] data) {
        int width = getVideoConfig().getWidth(), height = getVideoConfig().getHeight();
        String path = getOutputFormat();
        boolean ok;
        // YuvImage with null strides assumes tightly packed rows of the configured width, and the
        // Rect compresses the whole frame, with outputConfig.status as the JPEG quality.
        try (OutputStream out = new FileOutputStream(path)) {
            ok = new YuvImage(data, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), outputConfig.status, out);
        } catch (Exception e) {
            ok = false;
        }
        // The broadcast goes out only while the pending flag is set, but onCaptured runs for every
        // saved frame.
        if (outputConfig.broadcastPending) {
            getContext().sendBroadcast(BroadcastFactory.createBroadcast(ok ? 1 : -1, ok ? path : null));
            outputConfig.broadcastPending = false;
        }
        onCaptured(ok, ok ? path : null);
    }

    @Override
    protected void prepareRecording() {
        captureNext = true;
    }

    /**
     * Moves to the next camera; a running take goes on with it.
     */
    @Override
    public boolean switchCamera() {
        if (getCameraCount() < 2) {
            return false;
        }
        releaseCamera();
        // Cycles through the cameras: with two cameras, id 1 goes back to 0.
        cameraId = (cameraId + 1) % getCameraCount();
        openCamera();
        startPreview();
        if (liveStarted) {
            // When liveStarted is set, restartLive runs after the new camera's preview has
            // started.
            restartLive();
        }
        // Reports whether camera is non-null once the switch is done.
        return camera != null;
    }

    @Override
    public List<String> getPages() {
        // Without a camera, or when the camera lists no colour effects, the only page is
        // EFFECT_NONE.
        List<String> effects = camera == null ? null : camera.getParameters().getSupportedColorEffects();
        List<String> pages = new ArrayList<String>();
        if (effects == null) {
            pages.add(Camera.Parameters.EFFECT_NONE);
        } else {
            pages.addAll(effects);
        }
        return pages;
    }

    @Override
    public void setFilterValue(String filterValue) {
        setColorEffect(filterValue);
    }

    @Override
    protected void initCodec() {
    }

    /**
     * This path encodes in software only.
     */
    @Override
    public List<String> getSupportedCodecs() {
        return new ArrayList<String>();
    }

    @Override
    protected void setHardwareEncode(boolean enabled) {
    }

    @Override
    protected boolean isHardwareEnabled() {
        return false;
    }

    /**
     * Always passes, since this path needs no hardware encoder.
     */
    @Override
    protected boolean checkEncoder() {
        return true;
    }
}
