/*
 * Hosts a GL preview surface and its renderer, opens the camera onto the renderer's texture, and
 * passes each drawn frame to the record helper and to a one-shot FrameWriter. setCameraTexture
 * opens the camera and starts the preview on the view's queue. Each available frame asks the
 * surface to render, and onDrawFrame then receives the GL context and texture for that frame.
 * prepareRecording builds a FrameWriter and arms it after 300 ms, so that the next drawn frame is
 * written once. switchCamera moves to the next camera id, and the switchingCamera flag makes the
 * first frame after a switch be marked as first to the renderer.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rd.recorder.util.HardwareSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CameraPreview extends CameraBase implements SurfaceTexture.OnFrameAvailableListener {
    private GlViews.PreviewSurface preview;
    private GL2Renderer            renderer;
    private ArrayList<String> pages;
    private FrameWriter           recorder;
    /**
     * What code of the message that refreshRunnable sends to the main-thread handler.
     */
    private final int updateWhat = 3;
    private Handler        uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Removing this runnable first drops any copies still queued, so a burst of updateWhat calls
     * leads to one message per run.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            uiHandler.removeCallbacks(this);
            uiHandler.obtainMessage(updateWhat).sendToTarget();
        }
    };



    /**
     * Returns the GL preview surface made in the constructor; no recording is started here.
     */
    GlViews.PreviewSurface startRecorder() {

        return preview;
    }

    /**
     * The recorder's handle, which the renderer's native calls take.
     */
    int recorder() {
        return renderHelper.getRecordId();
    }

    /**
     * Posting to the main looper lets this be called from any thread, the GL thread included.
     */
    void updateWhat() {
        uiHandler.post(refreshRunnable);
    }

    /**
     * Set by switchCamera and cleared by the next available frame or by a failed switch; while
     * set, further switches are refused.
     */
    private boolean switchingCamera;
    private boolean hardwareEnabled;

    @Override
    protected void initCodec() {
        // Hardware encoding is enabled only when HardwareSupport reports support.
        setHardwareEncode(checkEncoder());
    }

    @Override
    public List<String> getSupportedCodecs() {
        return HardwareSupport.getEncoders();
    }

    @Override
    protected void setHardwareEncode(boolean enabled) {
        hardwareEnabled = enabled;
    }

    @Override
    protected boolean isHardwareEnabled() {
        return hardwareEnabled;
    }

    /**
     * The renderer gets the camera's preview size and facing.
     */
    @Override
    protected void prepareOutput() {
        renderer.setPreviewSize(getVideoConfig().getWidth(), getVideoConfig().getHeight());
        renderer.setFrontFacing(isFrontFacing());
    }

    @Override
    protected boolean checkEncoder() {
        return HardwareSupport.isSupported();
    }

    @Override
    protected void onCameraClosed() {

    }

    @Override
    protected void onConfigChanged() {
        super.onConfigChanged();
        updateViewSize();
        renderer.setOrientation(getVideoConfig().getOrientation());
    }
    private void updateViewSize() {

        // At 90 or 270 degrees the configured width and height are passed as they are; at 0 or 180
        // they are swapped, so a 1280x720 config at rotation 0 gives setPreviewSize(720, 1280).
        if (getRotation() % 180 != 0) {

            renderer.setPreviewSize(getVideoConfig().getWidth(), getVideoConfig().getHeight());


        } else {

            renderer.setPreviewSize(getVideoConfig().getHeight(), getVideoConfig().getWidth());

        }

    }
    @Override
    protected boolean isLive() {
        return liveStarted;
    }
    public CameraPreview(Context context) {
        super(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        preview = new GlViews.PreviewSurface(context);
        renderer = new GL2Renderer(this);
        // The render mode is set before setRenderer, and the renderer keeps this view so it can
        // reach it.
        preview.setRenderMode(2);
        preview.setRenderer(renderer);
        addView(preview, lp);
        renderer.initilizeBackPausingState(0);

    }
    @Override
    public List<String> getPages() {
        return pages;
    }
    @Override
    public void resumeLive() {
        // The base resumeLive runs 300 ms later on the main thread, not right away.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraPreview.super.resumeLive();
            }
        }, 300);
    }

    /**
     * 首次创建或rebuild时先填入默认项0~4，再追加dot
     */
    public List<String> buildPages(int dot, boolean rebuild){
        // When the list already exists and rebuild is false, only dot is appended, so values pile
        // up: buildPages(7,false) on a new view gives [0,1,2,3,4,7], and a later
        // buildPages(8,false) gives [0,1,2,3,4,7,8].
        if(pages==null){
            pages=new ArrayList<String>();
        }else if(rebuild){
            pages.clear();
        }else{
            pages.add(""+dot);
            return pages;
        }
        pages.add("0");
        pages.add("1");
        pages.add("2");
        pages.add("3");
        pages.add("4");
        pages.add(""+dot);
        return pages;
    }

    @Override
    public void setFilterValue(String filterValue){
        // An empty value leaves the frame info unchanged; a value that isn't numeric stays at 0
        // because the parse error is swallowed, so "abc" gives [0], or [0,259] with extra output.
        if(!TextUtils.isEmpty(filterValue)){

            int parseInt=0;
            try{
                parseInt=Integer.parseInt(filterValue);
            }catch(Exception e){
            }
            int[] attribs;
            if(RecorderManager.isExtraOutput()){
                attribs=new int[]{parseInt,259};
            }else{
                attribs=new int[]{parseInt};
            }
            if(renderer!=null){
                renderer.setFrameInfo(attribs);
            }

        }

    }
    @Override
    public void release() {
        // The base release runs first, then the renderer's GL resources are freed.
        super.release();
        renderer.releaseResources();

    }
    @SuppressLint("NewApi")
    void setCameraTexture(final SurfaceTexture texture, final EGLContext eglContext, int textureUnit) {
        // Runs on the view's message queue. The color space and EGL context go to renderHelper
        // only after the preview has started; any failure sends a CameraError with code -2 and
        // releases the view.
        post(new Runnable() {
            @Override
            public void run() {
                openCamera();
                if (camera != null) {
                    texture.setOnFrameAvailableListener(CameraPreview.this);
                    try {
                        camera.setPreviewTexture(texture);
                        int rotation = getPreviewOrientation();
                        camera.setDisplayOrientation(rotation);
                        camera.startPreview();
                        RecorderManager.postStatus(1, "打开预览成功");

                        renderHelper.setColorSpace(-1);
                        renderHelper.setEglContext(eglContext);

                    } catch (Exception e) {
                        Log.e("textureview", "onSetCameraTexture->-2-msg:->" + e.getMessage());
                        CameraError error = new CameraError(-2, e.getMessage());
                        RecorderManager.sendErrorBroadcast(getContext(), 0, error);
                        release();

                    }
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // The first frame from a newly switched camera is flagged to the renderer, and clearing
        // the flag here allows the next switch.
        if (switchingCamera) {
            renderer.setFirstFrame(true);
            switchingCamera = false;
        }
        preview.requestRender();

    }

    @Override
    protected void prepareRecording() {

        // A writer is built only when the preview is ready and output is enabled. Its callback
        // sends at most one broadcast per pending request, since broadcastPending is cleared after
        // sending, then sets status 80 and reports through onCaptured.
        if (previewReady&& isOutputEnabled()) {
            recorder = new FrameWriter(new FrameWriter.FrameWriterListener() {


                @Override
                public void onFinished(boolean succsss, String videoPath) {
                    if (succsss) {
                        if (outputConfig.broadcastPending) {
                            getContext().sendBroadcast(BroadcastFactory.createBroadcast(1, videoPath));
                            outputConfig.broadcastPending = false;
                        }
                    } else {
                        if (outputConfig.broadcastPending) {
                            getContext().sendBroadcast(BroadcastFactory.createBroadcast(-1, null));
                            outputConfig.broadcastPending = false;
                        }
                    }
                    outputConfig.status = 80;
                    onCaptured(succsss, videoPath);
                }
            });
            // recordArmed is set only after 300 ms, so the write happens on the first frame drawn
            // after that delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordArmed = true;
                }

            }, 300);

        }
    }
    private boolean recordArmed = false;
    public void onDrawFrame(EGLContext context, SurfaceTexture surfaceTexture, int operation, float[] matrix, int[] mapping, int textureId) {
        if (renderHelper.isRecording()) {

            // When the surface texture reports a timestamp of 0, System.nanoTime stands in so the
            // pushed frame still has a time.
            long  timestamp =surfaceTexture.getTimestamp()==0?System.nanoTime():surfaceTexture.getTimestamp();
            renderHelper.setEncodeMode(operation);
            renderHelper.pushFrame(timestamp, matrix, mapping);
        }
        if (recordArmed) {
            // The flag is cleared before writing, so each prepareRecording leads to at most one
            // write call.
            recordArmed = false;
            recorder.write(context, outputConfig.videoWidth, outputConfig.videoHeight, textureId, surfaceTexture, outputConfig.bitrate, outputConfig.status);

        }

    }

    @Override
    public boolean switchCamera() {

        // The old camera is stopped and released before the next one is opened. The id wraps
        // around: with 2 cameras, id 1 becomes (1+1)%2 = 0.
        if (!switchingCamera) {
            switchingCamera = true;
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
            int cameraCount = getCameraCount();
            cameraId = (cameraId + 1) % cameraCount;
            try {
                if (HardwareSupport.hasMultipleCameras()) {
                    camera = Camera.open(cameraId);
                } else {
                    camera = Camera.open();
                }
                if (camera != null) {
                    if (cameraListener != null) {
                        cameraListener.onCameraOpened(camera);
                    }
                    // Order matters: the listener sees the open camera, the preview is configured,
                    // the renderer learns the facing, then parameters are applied before the
                    // switch callback, orientation, texture and preview start.
                    configurePreview();
                    renderer.setFrontFacing(isFrontFacing());
                    applyCameraParameters();
                    if (cameraListener != null) {
                        cameraListener.onCameraSwitched();
                    }

                    renderer.setOrientation(getVideoConfig().getOrientation());

                    camera.setDisplayOrientation(getPreviewOrientation());

                    try {
                        // The new camera renders into the renderer's existing surface texture, so
                        // the GL side keeps its texture across switches.
                        camera.setPreviewTexture(renderer.getSurfaceTexture());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                    focusAtCenter();
                    // A running live session is restarted so that it uses the new camera.
                    if (liveStarted) {
                        restartLive();
                    }
                    return true;
                }
            } catch (Exception e) {
                // A camera that was only partly set up is released, and the flag is cleared so
                // that a later switch can run.
                Log.e("textureview", "switchCamera->msg:->" + e.getMessage());
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                switchingCamera = false;
            }
        }
        return false;
    }

    @Override
    protected void updateAttribs(boolean start) {
        // The frame info carries the renderer's texture id, with 259 added as a second element
        // when extra output is on.
        final int[] attribs;
        if(RecorderManager.isExtraOutput()){
            attribs=new int[]{renderer.getTextureId(),259};
        }else{
            attribs=new int[]{renderer.getTextureId()};
        }
        if(renderer!=null){
            renderer.setFrameInfo(attribs);
        }

    }
    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first. Code 1 also resets the renderer and returns
        // true; every other code returns false, even after the base class has handled it.
        super.handleMessage(msg);
        if(msg.what==1){
            if(renderer!=null){
                renderer.reset();
            }
        }else{
            return false;
        }
        return true;
    }

}
