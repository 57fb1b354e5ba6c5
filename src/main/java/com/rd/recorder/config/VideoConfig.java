package com.rd.recorder.config;

/**
 * Video settings: the output size, the camera preview size, frame rate, bitrate, encode mode,
 * orientation, facing and whether sound is recorded with the picture.
 */
public class VideoConfig {
    private int width = 640, height = 480;
    private int previewWidth = 640, previewHeight = 480;
    private int frameRate = 30;
    private int bitrate = 1228800;
    private int encodeMode = 1;
    private int orientation = 0;
    private boolean frontFacing;
    private boolean audioEnabled = true;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setResolution(int width, int height) {
        setSize(width, height);
    }

    /**
     * With withPreview the preview takes the same size.
     */
    public void setSizeWithFlag(int width, int height, boolean withPreview) {
        setSize(width, height);
        if (withPreview) {
            setPreviewSize(width, height);
        }
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFps(int fps) {
        setFrameRate(fps);
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setEncodeMode(int encodeMode) {
        this.encodeMode = encodeMode;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * In the order the native side reads them: width, height, preview width, preview height, frame
     * rate, bitrate, encode mode, orientation, front facing (1/0), audio (1/0).
     */
    public int[] toInts() {
        return new int[]{width, height, previewWidth, previewHeight, frameRate, bitrate, encodeMode,
                orientation, frontFacing ? 1 : 0, audioEnabled ? 1 : 0};
    }

    /**
     * The same values as toInts, comma separated, as the native path string carries them.
     */
    public String toParamString() {
        StringBuilder sb = new StringBuilder();
        for (int v : toInts()) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    void copyFrom(VideoConfig o) {
        width = o.width;
        height = o.height;
        previewWidth = o.previewWidth;
        previewHeight = o.previewHeight;
        frameRate = o.frameRate;
        bitrate = o.bitrate;
        encodeMode = o.encodeMode;
        orientation = o.orientation;
        frontFacing = o.frontFacing;
        audioEnabled = o.audioEnabled;
    }
}
