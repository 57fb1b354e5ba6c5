/*
 * Opens the camera once the preview surface exists, passes preview frames to one background decode
 * thread, and returns the first QR text it reads. onCreate starts that thread before it registers
 * the surface callback, surfaceCreated opens and starts the camera, surfaceDestroyed releases it
 * and onDestroy stops the thread. The decoding flag is shared by the camera callback and the
 * decode thread, and it keeps at most one frame queued or in work.
 */
package com.pelrotia.recruit.zxing.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.io.IOException;

/**
 * Scans a QR code with the back camera: each preview frame is decoded off the main thread until one
 * holds a code, whose text goes back as the result extra "barcode".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * Set by the camera callback when a frame is handed off and cleared by the decode thread after
     * a miss, so it is volatile.
     */
    private volatile boolean decoding;

    @Override
    protected int getContentView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_scan_title));
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Decoding runs on this thread's looper, so the camera callback returns at once.
        decodeHandler = new Handler(decodeThread.getLooper());
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only what is shown on screen; frames keep the sensor's orientation, which QR
            // decoding does not depend on.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // If open succeeded before the throw, camera stays set, so surfaceDestroyed still
            // releases it.
            showToast(getString(R.string.personal_scan_no_camera));
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is removed first, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding) return;
        // While one frame is being decoded, later frames are dropped rather than queued.
        decoding = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the luminance plane at the front of the frame is read, over the full width
                // and height, not mirrored.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                try {
                    final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, new Intent().putExtra("barcode", result.getText()));
                            finish();
                        }
                    });
                } catch (ReaderException e) {
                    // No code in this frame, so clearing the flag lets the next frame through. On
                    // success the flag stays set, so no more frames are decoded before finish.
                    decoding = false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }
}
