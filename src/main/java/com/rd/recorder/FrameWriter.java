/*
 * Reads the GL framebuffer that is current on this thread back into memory, turns it into an
 * upright bitmap and writes it as a JPEG to a new path from FileHelper. It then reports the
 * outcome and path to the listener.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.rd.recorder.util.FileHelper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Saves the frame just drawn on the GL thread as a JPEG in the recorder's directory and tells the
 * listener where it went.
 */
class FrameWriter {
    interface FrameWriterListener {
        void onFinished(boolean success, String path);
    }

    private final FrameWriterListener listener;

    FrameWriter(FrameWriterListener listener) {
        this.listener = listener;
    }

    /**
     * Runs with the frame's context current; quality is the JPEG quality (0-100).
     */
    void write(EGLContext context, int width, int height, int textureId, SurfaceTexture texture, int bitrate, int quality) {
        String path = FileHelper.generateFilePath("jpg");
        boolean ok = false;
        try (OutputStream out = new FileOutputStream(path)) {
            // Four bytes per RGBA pixel, so a 1280×720 frame needs 3,686,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
            // Reads whatever framebuffer is bound on the calling thread, so write must run on the
            // GL thread while the frame is still there.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // RGBA bytes match ARGB_8888's in-memory layout, so they copy without conversion.
            bitmap.copyPixelsFromBuffer(pixels);
            Matrix flip = new Matrix();
            // GL rows start at the bottom of the image, so a vertical flip makes it upright.
            flip.preScale(1f, -1f);
            Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
            ok = flipped.compress(Bitmap.CompressFormat.JPEG, quality, out);
            flipped.recycle();
            bitmap.recycle();
        } catch (Exception e) {
            ok = false;
        }
        // Any exception, including one while opening the file, reports false with a null path.
        listener.onFinished(ok, ok ? path : null);
    }
}
