package com.rd.recorder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * Stand-in for the camera device under Robolectric: a back (0) and a front (1) camera; while the
 * preview runs it delivers a grey NV21 frame of the preview size every 33 ms on the main looper.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (isPreviewing() && !isReleased()) {
                Camera.Size size = getParameters().getPreviewSize();
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                invokePreviewCallback(frame);
                handler.postDelayed(this, 33);
            }
        }
    };

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id;
        info.orientation = id == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        handler.postDelayed(frameTick, 33);
    }
}
