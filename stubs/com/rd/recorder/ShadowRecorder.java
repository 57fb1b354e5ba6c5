/*
 * startPreview-style setup happens in startStreamTransmission, which opens the file and resets the
 * frame count. Each encode call then writes the last frame that setCameraPreviewData stored, again
 * until a new one is set, unless the take is paused or no frame is held. stopStreamTransmission
 * closes the file and records the metadata. The rotation comes from an initialize call of type 1,
 * and fps comes from the path's fifth field. For example, 45 frames at 30 fps give 45 * 1000 / 30
 * = 1500 ms.
 */
package com.rd.recorder;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the device's native encoder (libLiveRecorder) under Robolectric. A file take is
 * written as a line "NV21 width height fps" followed by the camera frames it was given, raw; the
 * time recorded is frames / fps. Once stopped, the take's duration, size and rotation are what
 * MediaMetadataRetriever reads for the file. Sound is not kept. There is no live server: nothing
 * streams.
 */
@Implements(Recorder.class)
public class ShadowRecorder {
    private OutputStream out;
    private String file, width, height;
    private byte[] frame;
    private int frames, fps = 30, rotation;
    private boolean paused;

    @Implementation
    protected int initialize(int type, int[] params) {
        if (type == 1) {
            rotation = params[0];
        }
        return 0;
    }

    /**
     * path is "index|width,height,previewWidth,previewHeight,fps,...|file|0".
     */
    @Implementation
    protected int startStreamTransmission(String path, int colorSpace, long context, long parent, int encoder) {
        String[] parts = path.split("\\|");
        String[] params = parts[1].split(",");
        fps = Integer.parseInt(params[4]);
        width = params[0];
        height = params[1];
        file = parts[2];
        frames = 0;
        try {
            out = new FileOutputStream(file);
            out.write(("NV21 " + width + " " + height + " " + fps + "\n").getBytes());
            return 0;
        } catch (IOException e) {
            return -((1 << 16) | 4);
        }
    }

    @Implementation
    protected void setCameraPreviewData(byte[] data) {
        frame = data;
    }

    @Implementation
    protected int videoEncodeAndTransmit() {
        if (out != null && !paused && frame != null) {
            try {
                out.write(frame);
                frames++;
            } catch (IOException e) {
                return -((1 << 16) | 8);
            }
        }
        return 1;
    }

    @Implementation
    protected int videoTextureEncodeAndTransmit(boolean mirror, int mode, long when, float[] matrix, int[] info) {
        return videoEncodeAndTransmit();
    }

    @Implementation
    protected int audioEncodeAndTransmit(short[] pcm, int length) {
        return 1;
    }

    @Implementation
    protected int stopStreamTransmission() {
        try {
            if (out != null) {
                out.close();
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(getRecordUploadedTime()));
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
                ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "no");
            }
        } catch (IOException ignored) {
        }
        out = null;
        return 0;
    }

    @Implementation
    protected int pauseStreamTransmission() {
        paused = true;
        return 0;
    }

    @Implementation
    protected int continueStreamTransmission() {
        paused = false;
        return 0;
    }

    @Implementation
    protected int getRecordUploadedTime() {
        return frames * 1000 / fps;
    }

    @Implementation
    protected int getRecordFps() {
        return fps;
    }

    @Implementation
    protected int setAudioMute(boolean state) {
        return 0;
    }

    @Implementation
    protected int updateOSD(android.graphics.Bitmap bmp, int x, int y) {
        return 0;
    }

    @Implementation
    protected int setCountdownTime(long seconds) {
        return 0;
    }

    @Implementation
    protected void setCustomData(android.graphics.Bitmap bmp, byte[] yuv) {
    }

    @Implementation
    protected static void check(String liveId, String key, String recordTime, String version) {
    }

    @Implementation
    protected static void getLiveRtmp(String name) {
    }
}
