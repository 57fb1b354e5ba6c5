/*
 * Shows a camera preview, configures an android.hardware.Camera and drives a Recorder that records
 * or streams the picture, with a nested thread that feeds microphone PCM into the same Recorder.
 * The constructor builds the Handler and Recorder and picks the camera. openCamera then runs
 * configurePreview and applyCameraParameters before the subclass's prepareOutput, and sets
 * startOnPrepare. startLive checks its input and copies the preview settings into the shared
 * record config. It starts at once when startOnPrepare is set and otherwise leaves the start to
 * resumeLive. A successful start launches audio capture and an overlay updater reposted every 100
 * ms. outputConfig holds frame-capture settings that subclasses read, and release tears all of
 * this down.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.util.HardwareSupport;
import com.rd.recorder.util.Logger;
import com.rd.recorder.util.PathUtils;

import java.io.IOException;
import java.util.List;

/**
 * base class of camera view components
 */
abstract class CameraBase extends FrameLayout implements Handler.Callback {

    /**
     * Created in the constructor and never replaced; recording, muting, pausing, OSD and fps calls
     * all go through it, and the audio thread pushes PCM into it.
     */
    protected Recorder recorder;
    /**
     * Optional; openCamera hands it the opened camera, and applyCameraParameters restores its zoom
     * level.
     */
    protected ZoomController zoomController;
    protected Camera camera;
    /**
     * Loaded lazily from RecorderManager's shared config; configurePreview overwrites its size
     * with the chosen preview size, and release sets it to null, which also ends the overlay
     * updater's reposting.
     */
    private VideoConfig videoConfig;
    /**
     * Remembered even with no camera open, so applyCameraParameters applies the same torch state
     * again after a reopen.
     */
    private boolean flashOn;
    /**
     * Front camera when the device has more than one, else back; used by Camera.open,
     * getCameraInfo and the orientation maths.
     */
    protected int cameraId;
    protected boolean ready;
    /**
     * Becomes true only at the end of a successful startRecorder; stopRecording clears it.
     */
    protected boolean liveStarted;
    /**
     * Non-null only while microphone capture runs; stopRecording, release and handleMessage stop
     * it and set it to null.
     */
    private AudioRecordThread audioThread;
    /**
     * Remembered so applyCameraParameters sets the same effect again whenever parameters are
     * rebuilt.
     */
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    /**
     * Added to the display orientation to get the output rotation; setRotationOffset ignores
     * changes while recording.
     */
    protected int rotationOffset = 0;

    /**
     * Fallback preview size used when supported sizes are not consulted or configuration fails.
     */
    private int[] defaultPreviewSize = null;

    /**
     * isPreviewRunning reports true only when this is set and a camera is open.
     */
    protected boolean previewReady = true;
    /**
     * Set by openCamera once output is prepared; from then on startLive starts the recorder itself
     * instead of leaving it to resumeLive.
     */
    protected boolean startOnPrepare = false;
    /**
     * Pending take: set by every accepted startLive and cleared by startRecorder, so resumeLive
     * starts at most one deferred take.
     */
    private boolean liveRequested = false;
    private Handler handler;
    private boolean released = false;
    /**
     * Overlay helper from RecorderManager; may be null, in which case no overlay view exists and
     * no OSD frames are produced.
     */
    protected ViewOverlay viewHelper;
    private View overlayView;
    /**
     * Stored by setDisplayRotation; the orientation maths ignore it and query the WindowManager
     * instead.
     */
    int displayRotation = 0;
    /**
     * Frame-capture settings shared with subclasses; captureScreenshot and setOutputConfig fill it
     * in.
     */
    protected OutputConfig outputConfig = new OutputConfig();

    public CameraBase(Context context) {
        super(context);

        liveRequested = false;
        // High-end hardware defaults to 1280x720, everything else to 640x480.
        if (HardwareSupport.isHighEnd()) {
            defaultPreviewSize = new int[] {1280, 720};
        } else {
            defaultPreviewSize = new int[] {640, 480};
        }

        // The Handler uses the constructing thread's looper with this class as its callback, so
        // the Recorder's messages arrive in handleMessage on that thread.
        this.handler = new Handler(this);
        recorder = new Recorder(context, 0, this.handler);
        // Same object as recorder, exposed under a second name.
        renderHelper = recorder;
        viewHelper = RecorderManager.createOverlay(getContext());
        if (viewHelper != null) {
            // The overlay view is attached as a child of this layout; osdUpdater later captures it
            // as a bitmap.
            overlayView = viewHelper.attachView(this, true);
        }

        // use the front camera when more than one is available
        if (getCameraCount() > 1) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    public boolean isRecording() {
        // Null-safe: reports false when no recorder exists.
        return recorder == null ? false : recorder.isRecording();
    }

    public boolean isConnected() {
        return recorder == null ? false : recorder.isConnected();
    }

    protected VideoConfig getVideoConfig() {
        // Lazy load; once set, the same instance is reused until release nulls it.
        if (videoConfig == null) {
            videoConfig = RecorderManager.getRecorderConfig().getVideoConfig();
        }
        return videoConfig;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public int getCameraCount() {
        // Camera.getNumberOfCameras exists only after Froyo, so older devices are assumed to have
        // exactly one camera.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            return Camera.getNumberOfCameras();
        } else {
            return 1;
        }
    }

    protected void openCamera() {
        try {
            // Only newer API levels can open a specific camera; older ones open the default
            // camera, whatever cameraId says.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            // Configuration runs before prepareOutput, so the preview size written into
            // videoConfig is final when the subclass builds its output.
            configureCamera();
            prepareOutput();
            // From here a requested take starts at once instead of waiting for resumeLive.
            startOnPrepare = true;
            // The zoom controller gets the camera only after its parameters are applied, so its
            // init sees the configured camera.
            if (zoomController != null) {
                zoomController.setCamera(camera);
                zoomController.init();
            }
        } catch (Exception e) {
            RecorderManager.sendErrorBroadcast(getContext(), 0, new CameraError(-2, e.getMessage()));
        }
    }

    /**
     * Order matters: the preview size is fixed first, then the recorder gets the audio config,
     * then applyCameraParameters sets focus, exposure, zoom, effect and flash on top.
     */
    protected void configureCamera() {
        configurePreview();

        recorder.setAudioConfig(RecorderManager.getRecorderConfig().getAudioConfig());
        applyCameraParameters();
    }

    protected void configurePreview() {
        // Forces the lazy load so the size calls below never act on a null config.
        videoConfig = getVideoConfig();

        int previewWidth = defaultPreviewSize[0];
        int previewHeight = defaultPreviewSize[1];
        try {
            Camera.Parameters camParams = camera.getParameters();

            // With supported sizes enabled, the size comes from pickPreviewSize; otherwise the
            // default size is used. Either way videoConfig is kept equal to the preview size.
            if (RecorderManager.useSupportedSizes()) {
                Camera.Size previewSize = pickPreviewSize(camParams.getSupportedPreviewSizes());
                if (previewSize != null) {
                    camParams.setPreviewSize(previewSize.width, previewSize.height);

                    videoConfig.setSize(previewSize.width, previewSize.height);
                } else {
                    camParams.setPreviewSize(previewWidth, previewHeight);
                    videoConfig.setSize(previewWidth, previewHeight);
                }
            } else {
                camParams.setPreviewSize(previewWidth, previewHeight);
                videoConfig.setSize(previewWidth, previewHeight);
            }

            // The device may reject the size here; the catch block retries with freshly read
            // parameters.
            camera.setParameters(camParams);
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("CameraCoderBaseView", "preparePreview->" + e.getMessage() + "..");
            // Fallback path: the default size is snapped to a supported size by matchPreviewSize
            // before it is applied; for example, 1280x720 stays 1280x720 if listed.
            Camera.Size previewSize = camera.new Size(previewWidth, previewHeight);
            Camera.Parameters camParams = camera.getParameters();

            if (RecorderManager.useSupportedSizes()) {
                Camera.Size cSize = pickPreviewSize(camParams.getSupportedPreviewSizes());
                if (cSize != null) {
                    camParams.setPreviewSize(cSize.width, cSize.height);
                    videoConfig.setSize(cSize.width, cSize.height);
                } else {
                    matchPreviewSize(previewSize, camParams.getSupportedPreviewSizes());
                    camParams.setPreviewSize(previewSize.width, previewSize.height);
                    videoConfig.setSize(previewSize.width, previewSize.height);
                }
            } else {
                matchPreviewSize(previewSize, camParams.getSupportedPreviewSizes());
                camParams.setPreviewSize(previewSize.width, previewSize.height);
                videoConfig.setSize(previewSize.width, previewSize.height);
            }

            camera.setParameters(camParams);
        }

        // Audio is marked enabled only when CameraInfo reports a front-facing camera; without
        // camera info it is always disabled.
        if (HardwareSupport.usesCameraInfo()) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            videoConfig.setAudioEnabled(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            videoConfig.setAudioEnabled(false);
        }

        // Lets RecorderManager lay things out again now that the preview size may have changed.
        RecorderManager.refreshLayout();
    }

    /**
     * Starts from 640x480 and switches the height to 360 only if the device lists exactly 640x360,
     * so the result is 640x360 or 640x480 and never null.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> supported) {
        int sz = supported.size();
        Camera.Size pre = camera.new Size(640, 480);
        for (int i = 0; i < sz; i++) {
            Camera.Size s = supported.get(i);

            if (s.width == 640 && s.height == 360) {
                pre.height = s.height;
            }
        }
        return pre;
    }

    /**
     * Snaps pre in place to a supported size with the same aspect ratio. Pass one takes a listed
     * size with the same ratio and the same width. Pass two takes the first same-ratio size that
     * is at least as wide. Otherwise pre falls back to 640x480. Example: pre 1280x720 against a
     * list of 1920x1080 and 640x480 gives 1920x1080.
     */
    public static void matchPreviewSize(Camera.Size pre, List<Camera.Size> supported) {
        // Ratios are compared as exact floats; sizes that reduce to the same fraction, such as
        // 1280x720 and 1920x1080, divide to the same float.
        float rate = (float) pre.width / pre.height;
        int supportedMinWidth = pre.width;
        boolean supportedSizeReached = false;
        for (int i = 0; i < supported.size(); i++) {
            Camera.Size s = supported.get(i);
            float supportedRate = (float) s.width / s.height;
            if (supportedRate == rate) {
                if (s.width == supportedMinWidth) {
                    pre.width = s.width;
                    pre.height = s.height;

                    supportedSizeReached = true;
                    break;
                }
            }
        }

        if (!supportedSizeReached) {
            for (int i = 0; i < supported.size(); i++) {
                Camera.Size s = supported.get(i);
                float supportedRate = (float) s.width / s.height;
                if (s.width >= supportedMinWidth && supportedRate == rate) {
                    pre.width = s.width;
                    pre.height = s.height;

                    supportedSizeReached = true;
                    break;
                }
            }
        }

        if (!supportedSizeReached) {
            pre.width = 640;
            pre.height = 480;
        }
    }

    /**
     * Returns -1 without a recorder, -2 when not recording, -3 when recording and connected, and
     * otherwise the recorder's last error code.
     */
    public int getRecordState() {
        int state = -1;
        if (recorder == null) {
            state = -1;
        } else if (!recorder.isRecording()) {
            state = -2;
        } else if (recorder.isConnected()) {
            state = -3;
        } else {
            state = recorder.getLastError();
        }

        return state;
    }

    /**
     * Returns -1 without a recorder, -2 when not recording, -3 when recording but not connected,
     * and otherwise the recorder's last error code.
     */
    public int getStreamState() {
        if (recorder == null) {
            return -1;
        } else if (!recorder.isRecording()) {
            return -2;
        } else if (!recorder.isConnected()) {
            return -3;
        } else {
            return recorder.getLastError();
        }
    }

    /**
     * Checks run in this order: an already running take throws -4, type 1 needs a non-empty url
     * starting with "rtmp" (else -9), and type 1 needs a network (else -6). The url is stored
     * before the network check.
     */
    public void startLive(int recordType, String url) throws CameraError {
        recorder.setRecordType(recordType);
        // The type is read back from the recorder, so the checks below use whatever value the
        // recorder kept.
        recordType = recorder.getRecordType();

        if (recorder.isRecording()) {
            throw new CameraError(-4, "录制进行中...");
        } else if (recordType == 1
                && (TextUtils.isEmpty(url) || !url.startsWith("rtmp"))) {
            throw new CameraError(-9, "直播地址无效!");
        } else {
            recorder.setOutputUrl(url);
        }

        if (!liveStarted) {
            // The encoder check runs only while no take has started.
            if (!checkEncoder()) {
                liveStarted = false;
            }
        }

        if (recordType == 1) {
            int netState = HardwareSupport.getNetworkState(getContext());
            if (netState == 0) {
                throw new CameraError(-6, "无网络连接!");
            }
        }

        VideoConfig config = getVideoConfig();
        VideoConfig recordVideoConfig = RecorderManager.getRecorderConfig().getVideoConfig();
        // The record config gets the current preview size and audio flag, so the take matches what
        // the camera delivers.
        recordVideoConfig.setSizeWithFlag(config.getWidth(), config.getHeight(), true);
        recordVideoConfig.setAudioEnabled(config.isAudioEnabled());
        // Frame rate is capped at 30: a configured 25 stays 25, a configured 60 becomes 30.
        recordVideoConfig.setFrameRate(Math.min(30, recordVideoConfig.getFrameRate()));
        recorder.setVideoConfig(recordVideoConfig);
        recorder.setRecordConfig(RecorderManager.getRecorderConfig().getRecordConfig());
        // The rotation is fixed now; restartLive is the way to update it during a take.
        recorder.setRotation(getOutputRotation());

        liveRequested = true;
        // Before the camera is prepared, the request only stays pending in liveRequested until
        // resumeLive.
        if (startOnPrepare) {
            startRecorder();
        }
    }

    /**
     * Errors from a deferred start are only printed, never passed to the caller.
     */
    public void resumeLive() {
        if (liveRequested) {
            try {
                startRecorder();
            } catch (CameraError e) {
                e.printStackTrace();
            }
        }
    }

    private void startRecorder() throws CameraError {
        int result = recorder.startRecord();
        // Cleared before the result is checked, so resumeLive never retries a failed start.
        liveRequested = false;
        if (result != 0) {
            throw new CameraError(result, "Start live failed result:" + result);
        }

        // Audio capture starts only when an audio config exists and no capture thread is already
        // running.
        if (RecorderManager.getRecorderConfig().getAudioConfig() != null &&
                audioThread == null) {
            try {
                audioThread = new AudioRecordThread();
                audioThread.init(RecorderManager.getRecorderConfig().getAudioConfig());
                audioThread.startCapture();
            } catch (Exception e) {
                Logger.log("audioRecorder.start() error!" + e.getMessage());
                audioThread.setRunning(false);
                if (audioThread.audioRecord != null) {
                    audioThread.audioRecord.release();
                }
                audioThread = null;
                recorder.stopRecord();
                throw new CameraError(-3, "Audio recorder start failed!", e);
            }
        }

        liveStarted = true;
        // The overlay updater starts only after a successful start, once per call.
        attachOsdUpdater();
    }

    private void attachOsdUpdater() {
        if (viewHelper != null) {
            viewHelper.postRunnable(overlayView, osdUpdater);
        }
    }

    /**
     * Runs on the overlay view's queue. It captures the overlay into a rect the size of the video,
     * pushes the bitmap as OSD only while recording, and reposts itself every 100 ms. It stops
     * once viewHelper or videoConfig is null.
     */
    private Runnable osdUpdater = new Runnable() {
        private android.graphics.Rect rect = new android.graphics.Rect();

        @Override
        public void run() {
            if (viewHelper != null && videoConfig != null) {
                rect.set(0, 0, videoConfig.getWidth(), videoConfig.getHeight());
                Bitmap bitmap = viewHelper.captureBitmap(overlayView, recorder.isRecording(), rect);
                // Holding the recorder's monitor keeps the recording check and the OSD update
                // together as one step against other code locking the recorder.
                synchronized (recorder) {
                    if (recorder.isRecording() && bitmap != null) {
                        recorder.updateOSD(bitmap, rect.left, rect.top);
                    }

                    viewHelper.postRunnableDelayed(overlayView, osdUpdater, 100L);
                }
            }
        }
    };

    public boolean isAudioEnabled() {
        if (videoConfig == null) {
            videoConfig = RecorderManager.getRecorderConfig().getVideoConfig();
        }

        return videoConfig.isAudioEnabled();
    }

    /**
     * Ignored while recording, so a running take keeps one rotation.
     */
    public void setRotationOffset(int rotation) {
        if (!recorder.isRecording()) {
            this.rotationOffset = rotation;
        }
    }

    public int getPreviewOrientation() {
        int displayRotation = getDisplayOrientation();
        // computeCameraOrientation already yields 0 to 359, so the modulo keeps that range.
        return displayRotation % 360;
    }

    public int getOutputRotation() {
        // Example: offset 90 on a display orientation of 270 gives 360, which wraps to 0.
        int rotation = rotationOffset + getDisplayOrientation();
        rotation = rotation % 360;

        return rotation;
    }

    /**
     * Returns the recorder's stop result, or false when nothing was recording.
     */
    public boolean stopRecording() {
        boolean result = false;
        if (recorder.isRecording()) {
            // Audio stops first so no PCM is pushed after the recorder stops.
            if (audioThread != null) {
                audioThread.stopCapture();
                audioThread = null;
            }

            if (camera != null) {
                camera.addCallbackBuffer(null);
            }

            liveStarted = false;
            result = recorder.stopRecord();
        }

        return result;
    }

    /**
     * Returns true when there is no controller or setZoom succeeds, and false only if setZoom
     * throws.
     */
    protected boolean resetZoom() {
        boolean result = false;
        try {
            if (zoomController != null) {
                zoomController.setZoom(0);
            }

            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Rebuilds the camera parameters from the current fields and returns false if no camera is
     * open or any step throws; on a throw none of the changes reach the camera.
     */
    @SuppressLint("NewApi")
    protected boolean applyCameraParameters() {
        boolean result = false;
        if (camera == null) {
            Log.i("CameraCoderBaseView", "The Camera is closed the time!");
        } else {
            try {
                Camera.Parameters camParams = camera.getParameters();

                if (RecorderManager.useSupportedSizes()) {
                    Camera.Size previewSize = pickPreviewSize(camParams.getSupportedPreviewSizes());
                    if (previewSize != null) {
                        camParams.setPreviewSize(previewSize.width, previewSize.height);
                        videoConfig.setSize(previewSize.width, previewSize.height);
                    } else {
                        camParams.setPreviewSize(videoConfig.getWidth(), videoConfig.getHeight());
                    }
                } else {
                    // Without supported sizes the default size is forced again, and a preview fps
                    // range with a 30000 maximum (30 fps in the API's thousandths) is requested.
                    camParams.setPreviewSize(defaultPreviewSize[0], defaultPreviewSize[1]);
                    videoConfig.setSize(defaultPreviewSize[0], defaultPreviewSize[1]);
                    applyFpsRange(camParams, 30000);
                }

                List<String> supportFocuses = camParams.getSupportedFocusModes();
                // Auto focus is preferred, then continuous video; if neither is supported, the
                // device default stays.
                if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO, supportFocuses)) {
                    camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, supportFocuses)) {
                    camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                //设置白平衡模式
                camParams.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

                // Spot metering is set only when audio is enabled and the "auto-exposure-values"
                // string contains "spot-metering".
                if (isAudioEnabled()) {
                    //设置曝光
                    String exposureValues = camParams.get("auto-exposure-values");
                    if (exposureValues != null && exposureValues.indexOf("spot-metering") >= 0) {
                        camParams.set("auto-exposure", "spot-metering");
                    }
                }

                // Restores the controller's zoom so rebuilt parameters keep the current zoom.
                if (camParams.isZoomSupported() && zoomController != null) {
                    camParams.setZoom(zoomController.getZoom());
                }

                List<String> supportEffects = camParams.getSupportedColorEffects();
                //当前支持特效效果
                if (isSupported(colorEffect, supportEffects)) {
                    camParams.setColorEffect(colorEffect);
                }

                // Flash is only touched on devices that list torch mode.
                if (isSupported(Camera.Parameters.FLASH_MODE_TORCH, camParams.getSupportedFlashModes())) {
                    camParams.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(camParams);
                camera.getParameters();
                result = true;
            } catch (Exception e) {
                Logger.log("setCameraParameters->" + e.getMessage() + "..");
            }
        }

        return result;
    }

    /**
     * Walks the supported ranges and applies each one whose maximum equals fpsRang and whose
     * minimum is at or below the lowest seen so far. Example with target 30000: [15000,30000] then
     * [30000,30000] applies 15000-30000 and keeps it. The target is returned unchanged.
     */
    private int applyFpsRange(Camera.Parameters camParams, int fpsRang) {
        int fpsPicked = -1;

        List<int[]> fpsRanges = camParams.getSupportedPreviewFpsRange();
        for (int[] range : fpsRanges) {
            if (fpsPicked == -1) {
                fpsPicked = range[0];
            }

            if (range[0] <= fpsPicked && range[1] == fpsRang) {
                fpsPicked = range[0];
                camParams.setPreviewFpsRange(range[0], range[1]);
            }
        }
        return fpsRang;
    }

    /**
     * Stores the state even with no camera, so the next parameter rebuild applies it; always
     * returns true, even when the device has no torch or setParameters throws.
     */
    public boolean setFlashOn(boolean on) {
        flashOn = on;
        Camera cam = camera;
        try {
            if (cam != null) {
                Camera.Parameters param = camera.getParameters();
                if (isSupported(Camera.Parameters.FLASH_MODE_TORCH, param.getSupportedFlashModes())) {
                    param.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
            }
        } catch (Exception e) {
            Log.e("CameraCoderBaseView", "setFlashMode->" + e.getMessage() + "..");
            e.printStackTrace();
        }

        return true;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    private boolean isSupported(String value, List<String> supportedValues) {
        // A null list counts as unsupported.
        return supportedValues != null && supportedValues.indexOf(value) >= 0;
    }

    /**
     * The effect is kept even when the device rejects it, and applyCameraParameters tries it again
     * later.
     */
    public void setColorEffect(String colorEffect) {
        this.colorEffect = colorEffect;
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                List<String> supportEffects = param.getSupportedColorEffects();
            //当前支持的特效
                if (isSupported(this.colorEffect, supportEffects)) {
                    Log.i("CameraCoderBaseView", "setColorEffect:" + this.colorEffect);
                    param.setColorEffect(this.colorEffect);
                }
                // Runs even when the effect is unsupported, writing back the unchanged parameters.
                camera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void focusAtCenter() {
        focusAt(getWidth() / 2, getHeight() / 2);
    }

    public void focusAt(int x, int y) {
        // Points on or outside the view's edges fall back to the center; for example, x = 0 on a
        // 1080-wide view becomes 540.
        if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }

        final int finalX = x;
        final int finalY = y;
        // Posted to the view's message queue, so the focus call runs on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                focusAtPoint(finalX, finalY);
            }
        });
    }

    protected void focusAtPoint(float x, float y) {
        if (camera != null) {
            // Auto focus runs only when audio is disabled and the current mode is auto. In every
            // other case with an open camera, including a swallowed exception, frame output is
            // switched off.
            if (!videoConfig.isAudioEnabled()) {
                try {
                    Camera.Parameters param = camera.getParameters();
                    if (param.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                }
            }
            outputConfig.enabled = false;
        }
    }

    public void setAudioMuted(boolean muted) {
        recorder.setAudioMute(muted);
    }

    /**
     * The audio thread stops before the recorder is released so no PCM reaches a released
     * recorder. The camera and child views go next. The overlay updater is then cancelled, and
     * nulling viewHelper stops any repost that is still queued.
     */
    public void release() {
        released = true;
        if (audioThread != null) {
            audioThread.stopCapture();
            audioThread = null;
        }

        if (recorder != null) {
            recorder.release();
        }

        releaseCamera();

        removeAllViews();

        videoConfig = null;
        if (viewHelper != null) {
            viewHelper.cancelRunnable(overlayView, osdUpdater);
            viewHelper.release();
            overlayView = null;
            viewHelper = null;
        }

    }

    public void releaseCamera() {
        if (camera != null) {
            // Preview stops and the buffer callback is cleared before release; nulling the field
            // makes a repeated call a no-op, so onCameraClosed runs once per opened camera.
            camera.stopPreview();
            camera.setPreviewCallbackWithBuffer(null);
            camera.release();
            camera = null;
            onCameraClosed();
        }
    }

    protected boolean isReleased() {
        return released;
    }

    protected abstract void initCodec();

    public abstract List<String> getSupportedCodecs();

    protected abstract void setHardwareEncode(boolean enabled);

    protected abstract boolean isHardwareEnabled();

    /**
     * Called by openCamera after configuration; an exception here is reported through openCamera's
     * error broadcast.
     */
    protected abstract void prepareOutput() throws IOException;

    /**
     * Called by startLive when no take has started yet.
     */
    protected abstract boolean checkEncoder();

    public abstract boolean switchCamera();

    /**
     * The names of the filters a take can use; setFilterValue applies one of them.
     */
    public abstract List<String> getPages();

    public abstract void setFilterValue(String filterValue);

    /**
     * Arms the capture of the next frame into the output set by setScreenshotPath.
     */
    protected abstract void prepareRecording();

    /**
     * Hook called by releaseCamera after the camera is released.
     */
    protected void onCameraClosed() {
    }

    /**
     * Applies the current preview orientation to an open camera; setDisplayRotation calls it.
     */
    protected void onConfigChanged() {
        if (camera != null) {
            camera.setDisplayOrientation(getPreviewOrientation());
        }
    }

    protected boolean isLive() {
        return liveStarted;
    }

    /**
     * Empty hook.
     */
    protected void updateAttribs(boolean start) {
    }

    /**
     * Assigned the same Recorder as recorder in the constructor.
     */
    protected Recorder renderHelper;
    protected CameraListener cameraListener;
    /**
     * Mirrors the last value setMuted accepted.
     */
    private boolean muted;
    /**
     * Receives onCaptured results; null means results are dropped.
     */
    private CaptureCallback captureCallback;

    interface CameraListener {
        void onCameraOpened(Camera camera);

        void onCameraSwitched();
    }

    /**
     * Queries CameraInfo on each call, so it follows the current cameraId.
     */
    boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * A take running while the camera changes goes on with the new camera's rotation.
     */
    protected void restartLive() {
        recorder.setRotation(getOutputRotation());
    }

    /**
     * Stores the rotation and copies it into the video config, then re-applies the preview
     * orientation, which is computed from the window's rotation.
     */
    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
        getVideoConfig().setOrientation(rotation);
        onConfigChanged();
    }

    public int getDisplayRotation() {
        return displayRotation;
    }

    public boolean isOpened() {
        return camera != null;
    }

    public boolean isPreviewRunning() {
        // True only when a camera is open and previewReady is set.
        return camera != null && previewReady;
    }

    public boolean isEncoding() {
        return liveStarted;
    }

    public int getCurrentFps() {
        return recorder.getCurrentFps();
    }

    public void setPreviewVisible(boolean visible) {
        // INVISIBLE hides the children but keeps their layout space.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only takes with sound can be muted; returns whether the new state was taken.
     */
    public boolean setMuted(boolean muted) {
        if (!isAudioEnabled()) {
            return false;
        }
        this.muted = muted;
        setAudioMuted(muted);
        return true;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Pauses a running take or resumes a paused one; returns whether it is paused now.
     */
    public boolean togglePause() {
        // The state is read back from the recorder after the call, so the caller gets what the
        // recorder reports.
        if (recorder.isPaused()) {
            recorder.resumeStream();
        } else {
            recorder.pauseLive();
        }
        return recorder.isPaused();
    }

    /**
     * Draws the text in white into the picture of the take, at its top left.
     */
    public void setWatermark(String text) {
        // Text size 24 is drawn on its baseline at y = 24 in a 32-pixel-tall bitmap. The width is
        // the measured text width, truncated, but at least 1 so empty text still gives a valid
        // bitmap; for example, 57.6 px of text gives a 57x32 bitmap.
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextSize(24);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) paint.measureText(text)), 32, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(bitmap).drawText(text, 0, 24, paint);
        recorder.updateOSD(bitmap, 0, 0);
    }

    public void setCaptureListener(CaptureCallback callback) {
        captureCallback = callback;
    }

    public boolean isScreenshotting() {
        // Reports the capture lock, which stays set from captureScreenshot until finishScreenshot.
        return outputConfig.isLocked();
    }

    /**
     * In screenshot mode the result is also broadcast.
     */
    public void setScreenshotPending(boolean pending) {
        outputConfig.broadcastPending = pending;
    }

    public void setScreenshotPath(String path) {
        // An empty path gets a generated file name with the jpg extension.
        setOutputFormat(path);
    }

    /**
     * Arms the capture of the next frame at width x height with the given JPEG quality.
     */
    public void captureScreenshot(int width, int height, int quality, boolean synchronous) {
        // The lock is set first so isScreenshotting is true before the subclass is armed; the
        // quality goes into the status field, and enabled is set before prepareRecording reads it.
        outputConfig.setLocked(true);
        outputConfig.videoWidth = width;
        outputConfig.videoHeight = height;
        outputConfig.status = quality;
        outputConfig.enabled = true;
        prepareRecording();
    }

    public void finishScreenshot() {
        // Releases only the lock; enabled keeps whatever value it has.
        outputConfig.setLocked(false);
    }

    /**
     * Tells the capture listener where the frame went (null when it failed).
     */
    protected void onCaptured(boolean success, String path) {
        if (captureCallback != null) {
            captureCallback.onCaptured(success, path);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;

        // Message 1 stops audio capture only when the recorder has stopped recording; other
        // messages return false, which leaves them to the Handler's own handleMessage.
        switch (msg.what) {
            case 1:
                Logger.log(this.toString() + "..handleMessage." + 1);
                Log.e(toString(), "handler.Recorder.CALLBACK_MSG_WHAT_ERROR...");
                if (!recorder.isRecording() && audioThread != null) {
                    Logger.log(this.toString() + "..handleMessage--》m_audioRecorder.stopRecord()." + msg.what);
                    audioThread.stopCapture();
                    audioThread = null;
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    int getDisplayOrientation() {
        int rotation = getScreenRotation(getContext());
        // The window rotation combined with the camera's sensor orientation and facing.
        return computeCameraOrientation(rotation, cameraId);
    }

    private int getScreenRotation(Context context) {
        int rotation = 0;
        int orientation = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation();
        // Surface constants map to degrees; an unknown value stays 0.
        switch (orientation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        return rotation;
    }

    /**
     * Front cameras: (sensor + rotation) % 360, then mirrored as (360 - x) % 360; for example,
     * sensor 270 at rotation 0 gives 90. Back cameras: (sensor - rotation + 360) % 360; for
     * example, sensor 90 at rotation 90 gives 0. Old API levels assume a 90-degree sensor.
     */
    private static int computeCameraOrientation(int rotation, int cameraId) {
        int degrees = -1;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);

            degrees = camInfo.orientation;
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (degrees + rotation) % 360;
                degrees = (360 - degrees) % 360;
            } else {
                int angle = degrees - rotation + 360;
                degrees = angle % 360;
            }
        } else {
            degrees = 90 - rotation + 360;
            degrees = degrees % 360;
        }

        return degrees;
    }

    public String getOutputFormat() {
        synchronized (this) {
            return this.outputConfig.outputFormat;
        }
    }

    public void setOutputFormat(String outputFormat) {
        // An empty or null path is replaced by a generated file name with the jpg extension.
        if (TextUtils.isEmpty(outputFormat)) {
            this.outputConfig.outputFormat = PathUtils.getFileName("jpg");
        } else {
            this.outputConfig.outputFormat = outputFormat;
        }
    }

    public void setOutputConfig(int width, int height, int quality, boolean mirrored) {
        outputConfig.width = width;
        outputConfig.height = height;
        outputConfig.quality = quality;
        outputConfig.mirrored = mirrored;
    }

    public boolean isOutputEnabled() {
        return outputConfig.enabled;
    }

    public void setOutputEnabled(boolean outputEnabled) {
        outputConfig.enabled = outputEnabled;
    }

    public boolean isOutputReady() {
        return outputConfig.outputReady;
    }

    public void setOutputReady(boolean outputReady) {
        outputConfig.outputReady = outputReady;
    }

    public boolean isOutputLocked() {
        return outputConfig.isLocked();
    }

    /**
     * Plain settings holder that subclasses read when they capture output. Only the lock is
     * guarded by its monitor; every other field is written directly.
     */
    protected static class OutputConfig {
        public boolean enabled;
        public boolean outputReady;
        public String outputFormat;
        public int width = 0;
        public int height = 0;
        public int quality = 80;
        public boolean mirrored = false;
        public boolean broadcastPending;
        public int status;
        public int videoWidth, videoHeight;
        public int bitrate;

        private boolean locked = false;

        public void setLocked(boolean locked) {
            synchronized (this) {
                this.locked = locked;
            }
        }

        public boolean isLocked() {
            synchronized (this) {
                return locked;
            }
        }

    }

    /**
     * Uses a wait/notify handshake on the AudioRecord. startCapture starts the thread while
     * holding the monitor and waits, and run can notify only after that wait releases the monitor,
     * so the signal is not lost. stopCapture clears running inside the same monitor and waits
     * until the loop exits and notifies. Only then are the AudioRecord stopped and released.
     */
    protected class AudioRecordThread extends Thread {
        private AudioRecord audioRecord = null;
        /**
         * Read and written only through setRunning and isRunning; the capture loop runs while it
         * is true.
         */
        private Boolean running = false;
        /**
         * Taken from AudioRecord.getMinBufferSize; also used as the length of the read buffer and
         * the read count.
         */
        private int bufferSize = 0;

        private void setRunning(Boolean run) {
            synchronized (running) {
                running = run;
            }
        }

        private boolean isRunning() {
            synchronized (running) {
                return running;
            }
        }

        /**
         * Defaults to 16-bit stereo and switches to 8-bit or mono only when the config asks for 8
         * bits or 1 channel; recording uses the camcorder audio source.
         */
        public void init(AudioConfig audioConfig) {
            int bits = AudioFormat.ENCODING_PCM_16BIT;
            int channels = AudioFormat.CHANNEL_IN_STEREO;

            if (audioConfig.getBitsPerSample() == 8) {
                bits = AudioFormat.ENCODING_PCM_8BIT;
            }

            if (audioConfig.getChannels() == 1) {
                channels = AudioFormat.CHANNEL_IN_MONO;
            }

            bufferSize = AudioRecord.getMinBufferSize(audioConfig.getSampleRate(), channels, bits);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, audioConfig.getSampleRate(), channels, bits, bufferSize);
        }

        public void startCapture() {
            // Set before the thread starts so its loop does not exit at once.
            setRunning(true);

            audioRecord.startRecording();

            synchronized (audioRecord) {
                start();
                try {
                    audioRecord.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Waits for the loop only when it is running; the AudioRecord is then stopped, released
         * and nulled, so capture cannot restart on this instance.
         */
        public void stopCapture() {
            if (isRunning()) {
                synchronized (audioRecord) {
                    setRunning(false);
                    try {
                        audioRecord.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        }

        @Override
        public void run() {
            short[] buffer = new short[bufferSize];

            int readBytes = 0;
            // Urgent audio priority keeps reads from falling behind the microphone.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Wakes startCapture, which is blocked until the thread is actually running.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }

            while (isRunning()) {

                try {
                    readBytes = audioRecord.read(buffer, 0, bufferSize);
                    // A read of zero or less is logged, and the loop skips the push.
                    if (readBytes <= 0) {
                        Log.e("AudioRecordThread", "Read PCM data failed! result = " + Integer.toString(readBytes));
                        Logger.log(this.toString() + ".." + "audio." + "Read PCM data failed! result = " + Integer.toString(readBytes));

                        continue;
                    }
                } catch (Exception e) {
                    Logger.log(this.toString() + ".exception.audio." + "Read PCM data failed! result = " + Integer.toString(readBytes));
                }


                // PCM is pushed only while the recorder is recording; otherwise it is read and
                // dropped.
                if (recorder.isRecording()) {
                    recorder.audioEncodeAndTransmit(buffer, readBytes);
                }
            }

            // Wakes stopCapture once the loop has ended, so the AudioRecord is released only after
            // the last read.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }
        }
    }
}
