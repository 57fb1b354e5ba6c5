/*
 * Feeds the QR scanner synthetic camera frames on Robolectric. The surface callbacks are fired by
 * hand so that the activity opens its camera. A flat grey frame is sent first and must be decoded
 * without a result. A second frame has a QR code drawn into it and must make the activity finish
 * with RESULT_OK and the text in the "barcode" extra. The activity's "camera" and "decoding"
 * fields are read by reflection.
 */
package com.pelrotia.recruit.zxing.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Scanning a PC's QR code (EditedResumeActivity's request 1001): the camera's frames are decoded until one holds the code. */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Test
    public void givesBackTheCodeOfTheFirstFrameThatHoldsOne() throws Exception {
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
        // Robolectric's fake holder does not report a surface by itself, so each registered
        // callback gets surfaceCreated here before the camera field is read.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized as YUV 4:2:0: width × height luminance bytes followed by half as many
        // chroma bytes. For 640×480 that is 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte gives flat mid-grey with neutral chroma, which holds no code.
        Arrays.fill(frame, (byte) 128);

        // A clone is passed, so drawing into frame later cannot change the bytes this first
        // callback received.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        // decoding turning false means the first frame has been processed, and the activity must
        // still be open.
        Server.await(() -> !ReflectionHelpers.<Boolean>getField(scanner, "decoding"));
        assertEquals(false, scanner.isFinishing());

        // The code is a square as large as the shorter preview side, so it fits inside the frame.
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode("qr-4711", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < size.height; y++) {
            // Only the first width × height luminance bytes are rewritten: 0 for dark modules
            // inside the top-left square and 255 everywhere else. The chroma bytes stay at 128.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = x < side && y < side && code.get(x, y) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Server.await(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("qr-4711", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
    }
}
